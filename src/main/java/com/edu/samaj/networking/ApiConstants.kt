/*
 * Holds the base URL, the relative endpoint paths and the request field names that ApiInterface
 * uses. They are compile-time constants so they can sit inside Retrofit annotations. Each path is
 * resolved against BaseUrl, so sendOTP posts to BaseUrl followed by sendOtp.
 */
package com.edu.samaj.networking

object ApiConstants {

    const val ShowLogs: Boolean = true
    const val ShowAds: Boolean = true


    /**
     * Retrofit requires the trailing slash, and it keeps the apiclass segment when relative paths
     * are resolved against this URL.
     */
    const val BaseUrl: String = "https://app.newsportal.example/apiclass/"


    //Home
    const val sendOTP: String = "sendOtp"
    const val RegisterUser: String = "registerUser"
    const val SendFCMToken: String = "SendFCMToken"
    const val PrivacyPolicy: String = "PrivacyPolicy"
    const val checkUserExists: String = "checkUserExists"
    const val GetMainPopUpAd: String = "getpopupad"
    const val GetNewsDetailPopUpAd: String = "getnewsdetailpopup"
    const val FourAds: String = "fourads"
    const val GetLogo: String = "getlogo"
    const val GetLiveTvURL: String = "liveTvURL"

    //Dashboard
    const val GetHomePageNews: String = "Gethomenews"
    const val GetCategorySubcategory: String = "getcatesubcate"
    const val GetTagsList: String = "getTagList"
    const val GetEPaper: String = "getepaper"
    const val GetMiniSlider: String = "getMiniSlider"
    const val GetEPaperCategory: String = "getepapercategory"

    //All News
    const val GetCategoryNews: String = "getcatenews"
    const val GetSubCategoryNews: String = "getsubcatenews"
    const val GetImportantNews: String = "getimportantnews"
    const val GetTagNews: String = "gettagnews"
    const val GetNewsDetail: String = "getnewsdata"

    //Other Links
    const val NotificationsList: String = "getNotificationList"
    /**
     * The form-encoded suggestion method and all three multipart suggestion methods share this
     * path.
     */
    const val NewsSuggestion: String = "newsSuggestion"

    //Parameters
    const val ParaEmailId: String = "email"
    const val ParaPhone: String = "phone"
    /**
     * The user endpoints send their token as usertoken; only the FCM call uses token.
     */
    const val ParaUserToken: String = "usertoken"
    const val ParaName: String = "name"
    const val ParaGender: String = "gender"
    const val ParaToken: String = "token"
    const val ParaAndroidId: String = "android_id"
    /**
     * Both the category and the subcategory news lists send this key, and the subcategory list
     * sends subcat_id alongside it.
     */
    const val ParaCategoryId: String = "cat_id"
    const val ParaSubCategoryId: String = "subcat_id"
    const val ParaPage: String = "page"
    const val ParaCategory: String = "category"
    const val ParaDate: String = "date"
    const val ParaNId: String = "nid"
    const val ParaTagId: String = "tag_id"
    const val ParaUserId: String = "user_id"
    const val ParaTitle: String = "title"
    const val ParaDescription: String = "description"
    /**
     * The image parts in ApiInterface take no name in their annotations, so these keys must come
     * inside each MultipartBody.Part.
     */
    const val ParaImage1: String = "image1"
    const val ParaImage2: String = "image2"
    const val ParaImage3: String = "image3"

}
