/*
 * Holds category screen state as LiveData: a text value preset to "Notifications", plus private
 * slots for the category id, subcategory id, category title and where the screen was opened from.
 * The setters write through value, so they must be called on the main thread, and only text is
 * exposed to observers.
 */
package com.edu.samaj.ui.category_news

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class CategoryNewsViewModel : ViewModel() {

    private val _text = MutableLiveData<String>().apply {
        value = "Notifications"
    }
    val text: LiveData<String> = _text

    private val _categoryId = MutableLiveData<String>()
    private val _SubcategoryId = MutableLiveData<String>()
    private val _categoryTitle = MutableLiveData<String>()
    private val _ComingFrom = MutableLiveData<String>()


    fun setCategoryTitle(categoryTitle: String) {
        _categoryTitle.value = categoryTitle
    }

    fun setSubCategoryId(subCategoryId: String) {
        _SubcategoryId.value = subCategoryId
    }

    fun setCategoryId(categoryId: String) {
        _categoryId.value = categoryId
    }

    fun setComingFrom(comingFrom: String) {
        _ComingFrom.value = comingFrom
    }
}
