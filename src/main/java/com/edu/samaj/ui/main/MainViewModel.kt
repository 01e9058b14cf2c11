/*
 * Holds the subcategory list for MainSubCategoriesFragment. It exposes the list as read-only
 * LiveData, and only setSubCategoriesList writes it.
 */
package com.edu.samaj.ui.main

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.edu.samaj.model.GetChildCategoryListResponseModel
import java.util.ArrayList

class MainViewModel : ViewModel() {
    private val _subCategoriesList = MutableLiveData<ArrayList<GetChildCategoryListResponseModel>>()
    val subCategoriesList: LiveData<ArrayList<GetChildCategoryListResponseModel>> = _subCategoriesList

    fun setSubCategoriesList(subCategories: ArrayList<GetChildCategoryListResponseModel>) {
        // Setting value must happen on the main thread, and active observers receive the new list.
        _subCategoriesList.value = subCategories
    }
}
