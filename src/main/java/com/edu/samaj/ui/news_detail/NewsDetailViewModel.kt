/*
 * Keeps a news id in private LiveData; setId assigns value directly, so it must run on the main
 * thread.
 */
package com.edu.samaj.ui.news_detail

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class NewsDetailViewModel : ViewModel() {

    private val _newsId = MutableLiveData<String>()

    fun setId(id: String) {
        _newsId.value = id
    }

}
