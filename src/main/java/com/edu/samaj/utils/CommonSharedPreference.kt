package com.edu.samaj.utils

import android.content.Context
import android.content.SharedPreferences

import com.edu.samaj.model.GetCategorySubCategoryResponseModel
import com.edu.samaj.model.LoginResponseModel
import com.google.gson.Gson

/**
 * Keeps the app's data across restarts in one private preferences file. Every instance reads and
 * writes the same file, so a fresh CommonSharedPreference() sees what another one stored.
 */
class CommonSharedPreference {

    private val PREFERENCE_NAME = "SamajSharedPreference"

    private val KEY_CATEGORY_SUB_CATEGORY = "CategorySubCategory"
    private val KEY_IS_LOGIN = "IsLogin"
    private val KEY_USER_ID = "UserId"
    private val KEY_USER_NAME = "UserName"
    private val KEY_USER_MOBILE = "UserMobile"
    private val KEY_USER_EMAIL = "UserEmail"
    private val KEY_USER_GENDER = "UserGender"
    private val KEY_DAY_LOGO = "DayLogo"
    private val KEY_NIGHT_LOGO = "NightLogo"
    private val KEY_FIREBASE_TOKEN = "FirebaseToken"
    private val KEY_IS_FCM_TOKEN_SEND = "IsFCMTokenSend"
    private val KEY_IS_DARK_MODE_USER_CHANGED = "IsDarkModeUserChanged"
    private val KEY_IS_DARK_MODE_ON = "IsDarkModeOn"

    private fun getSharedPreferences(context: Context): SharedPreferences {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE)
    }

    //region Category and subcategory list
    /**
     * Stores the whole response, data list included, as JSON.
     */
    fun setCategorySubCategorySharedPref(context: Context, model: GetCategorySubCategoryResponseModel) {
        getSharedPreferences(context).edit()
            .putString(KEY_CATEGORY_SUB_CATEGORY, Gson().toJson(model))
            .apply()
    }

    /**
     * Never returns null. With nothing stored the model has null status and data, so callers that
     * need the list fail at their own !! on data.
     */
    fun getCategorySubCategorySharedPref(context: Context): GetCategorySubCategoryResponseModel {
        val json = getSharedPreferences(context).getString(KEY_CATEGORY_SUB_CATEGORY, null)
        if (json.isNullOrBlank()) {
            return GetCategorySubCategoryResponseModel(null, "", null)
        }
        return Gson().fromJson(json, GetCategorySubCategoryResponseModel::class.java)
    }
    //endregion

    //region Login
    fun setIsLoginSharedPref(context: Context, isLogin: Boolean) {
        getSharedPreferences(context).edit()
            .putBoolean(KEY_IS_LOGIN, isLogin)
            .apply()
    }

    /**
     * False until a login or registration has stored true.
     */
    fun getIsLoginSharedPref(context: Context): Boolean {
        return getSharedPreferences(context).getBoolean(KEY_IS_LOGIN, false)
    }

    /**
     * Each field is kept under its own key. A null field removes its key.
     */
    fun setLoginDataSharedPref(context: Context, loginResponseModel: LoginResponseModel) {
        getSharedPreferences(context).edit()
            .putString(KEY_USER_ID, loginResponseModel.id)
            .putString(KEY_USER_NAME, loginResponseModel.name)
            .putString(KEY_USER_MOBILE, loginResponseModel.mobile)
            .putString(KEY_USER_EMAIL, loginResponseModel.email)
            .putString(KEY_USER_GENDER, loginResponseModel.gender)
            .apply()
    }

    /**
     * Never returns null. Fields that were never stored come back as null.
     */
    fun getLoginDataSharedPref(context: Context): LoginResponseModel {
        val sharedPreferences = getSharedPreferences(context)
        return LoginResponseModel(
            sharedPreferences.getString(KEY_USER_ID, null),
            sharedPreferences.getString(KEY_USER_NAME, null),
            sharedPreferences.getString(KEY_USER_MOBILE, null),
            sharedPreferences.getString(KEY_USER_EMAIL, null),
            sharedPreferences.getString(KEY_USER_GENDER, null)
        )
    }
    //endregion

    //region Logos
    /**
     * The night URL comes first, as MainActivity passes it.
     */
    fun setLogoSharedPref(context: Context, nightLogoURL: String, dayLogoURL: String) {
        getSharedPreferences(context).edit()
            .putString(KEY_NIGHT_LOGO, nightLogoURL)
            .putString(KEY_DAY_LOGO, dayLogoURL)
            .apply()
    }

    /**
     * An empty string when no logo has been stored.
     */
    fun getDayLogoSharedPref(context: Context): String {
        return getSharedPreferences(context).getString(KEY_DAY_LOGO, "") ?: ""
    }

    /**
     * An empty string when no logo has been stored.
     */
    fun getNightLogoSharedPref(context: Context): String {
        return getSharedPreferences(context).getString(KEY_NIGHT_LOGO, "") ?: ""
    }
    //endregion

    //region FCM token
    fun setFirebaseTokenSharedPref(context: Context, token: String) {
        getSharedPreferences(context).edit()
            .putString(KEY_FIREBASE_TOKEN, token)
            .apply()
    }

    /**
     * An empty string when no token has been stored.
     */
    fun getFirebaseTokenSharedPref(context: Context): String {
        return getSharedPreferences(context).getString(KEY_FIREBASE_TOKEN, "") ?: ""
    }

    fun setIsFCMTokenSend(context: Context, isSend: Boolean) {
        getSharedPreferences(context).edit()
            .putBoolean(KEY_IS_FCM_TOKEN_SEND, isSend)
            .apply()
    }

    /**
     * False until the server has accepted a token.
     */
    fun getIsFCMTokenSend(context: Context): Boolean {
        return getSharedPreferences(context).getBoolean(KEY_IS_FCM_TOKEN_SEND, false)
    }
    //endregion

    //region Dark mode
    /**
     * True once the user has switched dark mode on or off inside the app.
     */
    fun setIsDarkModeUserChangedSharedPref(context: Context, isChanged: Boolean) {
        getSharedPreferences(context).edit()
            .putBoolean(KEY_IS_DARK_MODE_USER_CHANGED, isChanged)
            .apply()
    }

    fun getIsDarkModeUserChangedSharedPref(context: Context): Boolean {
        return getSharedPreferences(context).getBoolean(KEY_IS_DARK_MODE_USER_CHANGED, false)
    }

    /**
     * The user's own choice. Read it only when getIsDarkModeUserChangedSharedPref is true.
     */
    fun setIsDarkModeOnSharedPref(context: Context, isOn: Boolean) {
        getSharedPreferences(context).edit()
            .putBoolean(KEY_IS_DARK_MODE_ON, isOn)
            .apply()
    }

    fun getIsDarkModeOnSharedPref(context: Context): Boolean {
        return getSharedPreferences(context).getBoolean(KEY_IS_DARK_MODE_ON, false)
    }
    //endregion
}
