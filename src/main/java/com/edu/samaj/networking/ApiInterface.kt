/*
 * Declares the server's API for Retrofit. Each method maps to one POST on a relative path from
 * ApiConstants and returns a Call whose body the Gson converter from ApiClient parses into the
 * named model. Methods marked FormUrlEncoded send their Field arguments as a URL-encoded form, and
 * methods with no parameters post an empty body. The Multipart methods send each argument as a
 * separate part. Nothing goes over the network until the caller executes or enqueues the returned
 * Call, and each Call can run only once.
 */
package com.edu.samaj.networking

import com.edu.samaj.model.CheckUserExistsResponseModel
import com.edu.samaj.model.GetCategoryNewsListResponseModel
import com.edu.samaj.model.GetCategorySubCategoryResponseModel
import com.edu.samaj.model.GetEPaperCategoryResponseModel
import com.edu.samaj.model.GetEPaperResponseModel
import com.edu.samaj.model.GetHomePageNewsListResponseModel
import com.edu.samaj.model.GetImportantNewsListResponseModel
import com.edu.samaj.model.GetLiveTVUrlResponseModel
import com.edu.samaj.model.GetLogoResponseModel
import com.edu.samaj.model.GetMiniSliderListResponseModel
import com.edu.samaj.model.GetNewsDetailAdsResponseModel
import com.edu.samaj.model.GetNewsDetailResponseModel
import com.edu.samaj.model.MainPopupResponseModel
import com.edu.samaj.model.NewsDetailPopupResponseModel
import com.edu.samaj.model.NewsSuggestionResponseModel
import com.edu.samaj.model.NotificationListResponseModel
import com.edu.samaj.model.PrivacyPolicyResponseModel
import com.edu.samaj.model.RegisterUserResponseModel
import com.edu.samaj.model.SendFCMTokenResponseModel
import com.edu.samaj.model.SendOTPResponseModel
import com.edu.samaj.model.TagsListResponseModel
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

interface ApiInterface {


    /**
     * Retrofit URL-encodes each field value, so a plus sign in the number goes out as %2B.
     */
    @FormUrlEncoded
    @POST(ApiConstants.sendOTP)
    fun sendOTPonGivenNumber(
        @Field(ApiConstants.ParaPhone) phoneNumber: String): Call<SendOTPResponseModel>

    /**
     * The token argument goes out under usertoken, and the form fields follow the parameter order.
     */
    @FormUrlEncoded
    @POST(ApiConstants.RegisterUser)
    fun registerUserLogin(
        @Field(ApiConstants.ParaPhone) phoneNumber: String,
        @Field(ApiConstants.ParaEmailId) emailId: String,
        @Field(ApiConstants.ParaName) name: String,
        @Field(ApiConstants.ParaGender) gender: String,
        @Field(ApiConstants.ParaUserToken) token: String): Call<RegisterUserResponseModel>

    /**
     * This token goes under the key token, paired with android_id.
     */
    @FormUrlEncoded
    @POST(ApiConstants.SendFCMToken)
    fun sendFCMTokenToServer(
        @Field(ApiConstants.ParaToken) token: String,
        @Field(ApiConstants.ParaAndroidId) androidId: String): Call<SendFCMTokenResponseModel>

    @POST(ApiConstants.PrivacyPolicy)
    fun privacyPolicy(): Call<PrivacyPolicyResponseModel>


    /**
     * Sends the same phone and usertoken keys as registerUserLogin.
     */
    @FormUrlEncoded
    @POST(ApiConstants.checkUserExists)
    fun checkUserExists(
        @Field(ApiConstants.ParaPhone) phone: String,
        @Field(ApiConstants.ParaUserToken) token: String): Call<CheckUserExistsResponseModel>


    @POST(ApiConstants.GetHomePageNews)
    fun getHomePageNews(): Call<GetHomePageNewsListResponseModel>

    @POST(ApiConstants.GetMiniSlider)
    fun getMiniSlider(): Call<GetMiniSliderListResponseModel>

    @POST(ApiConstants.GetCategorySubcategory)
    fun getCategorySubcategory(): Call<GetCategorySubCategoryResponseModel>


    @POST(ApiConstants.GetEPaperCategory)
    fun getEPaperCategory(): Call<GetEPaperCategoryResponseModel>


    /**
     * The category goes under the key category, not cat_id. The date string is sent exactly as
     * given, with no formatting here.
     */
    @FormUrlEncoded
    @POST(ApiConstants.GetEPaper)
    fun getEPaper(@Field(ApiConstants.ParaCategory) category: String,
                  @Field(ApiConstants.ParaDate) date: String): Call<GetEPaperResponseModel>


    /**
     * Page numbers are strings, so the caller converts them; for example, page 2 is sent as
     * page=2.
     */
    @FormUrlEncoded
    @POST(ApiConstants.GetCategoryNews)
    fun getCategoryNews(
        @Field(ApiConstants.ParaCategoryId) categoryId: String,
        @Field(ApiConstants.ParaPage) page: String): Call<GetCategoryNewsListResponseModel>


    @FormUrlEncoded
    @POST(ApiConstants.GetImportantNews)
    fun getImportantNews(
        @Field(ApiConstants.ParaPage) page: String): Call<GetImportantNewsListResponseModel>


    /**
     * Parses into the same model as the category and subcategory lists, so all three share one
     * response shape.
     */
    @FormUrlEncoded
    @POST(ApiConstants.GetTagNews)
    fun getTagNews(
        @Field(ApiConstants.ParaTagId) tagId: String,
        @Field(ApiConstants.ParaPage) page: String): Call<GetCategoryNewsListResponseModel>


    @FormUrlEncoded
    @POST(ApiConstants.GetNewsDetail)
    fun getNewsDetail(
        @Field(ApiConstants.ParaNId) newsId: String): Call<GetNewsDetailResponseModel>


    /**
     * Sends cat_id and subcat_id together with page.
     */
    @FormUrlEncoded
    @POST(ApiConstants.GetSubCategoryNews)
    fun getSubCategoryNews(
        @Field(ApiConstants.ParaCategoryId) categoryId: String,
        @Field(ApiConstants.ParaSubCategoryId) subCategoryId: String,
        @Field(ApiConstants.ParaPage) page: String): Call<GetCategoryNewsListResponseModel>


    @POST(ApiConstants.GetTagsList)
    fun tagList(): Call<TagsListResponseModel>


    @POST(ApiConstants.GetMainPopUpAd)
    fun getMainPopUpAd(): Call<MainPopupResponseModel>

    @POST(ApiConstants.GetNewsDetailPopUpAd)
    fun getNewsDetailPopUpAd(): Call<NewsDetailPopupResponseModel>

    @POST(ApiConstants.FourAds)
    fun getFourAds(): Call<GetNewsDetailAdsResponseModel>

    @POST(ApiConstants.GetLiveTvURL)
    fun getLiveTVUrl(): Call<GetLiveTVUrlResponseModel>

    @POST(ApiConstants.GetLogo)
    fun getLogo(): Call<GetLogoResponseModel>


    @POST(ApiConstants.NotificationsList)
    fun notificationsList(): Call<NotificationListResponseModel>

    /**
     * Used when there are no images. It posts to the same path as the multipart variants but sends
     * a URL-encoded form.
     */
    @FormUrlEncoded
    @POST(ApiConstants.NewsSuggestion)
    fun newsSuggestionNoImage(
        @Field(ApiConstants.ParaUserId) userId: String,
        @Field(ApiConstants.ParaTitle) title: String,
        @Field(ApiConstants.ParaDescription) description: String): Call<NewsSuggestionResponseModel>


    /**
     * The caller must wrap the text fields in RequestBody, and their annotations give them their
     * names. The image part is unnamed, as Retrofit requires for MultipartBody.Part, so it carries
     * its own field name.
     */
    @Multipart
    @POST(ApiConstants.NewsSuggestion)
    fun newsSuggestionSingleImage(
        @Part(ApiConstants.ParaUserId) userId: RequestBody,
        @Part(ApiConstants.ParaTitle) title: RequestBody,
        @Part(ApiConstants.ParaDescription) description: RequestBody,
        @Part image1: MultipartBody.Part): Call<NewsSuggestionResponseModel>

    /**
     * Adds a second image part, and each image part carries its own name inside its
     * MultipartBody.Part.
     */
    @Multipart
    @POST(ApiConstants.NewsSuggestion)
    fun newsSuggestionDoubleImage(
        @Part(ApiConstants.ParaUserId) userId: RequestBody,
        @Part(ApiConstants.ParaTitle) title: RequestBody,
        @Part(ApiConstants.ParaDescription) description: RequestBody,
        @Part image1: MultipartBody.Part,
        @Part image2: MultipartBody.Part): Call<NewsSuggestionResponseModel>

    /**
     * All three image parameters are non-null, so callers with fewer images use the single-image
     * or two-image methods.
     */
    @Multipart
    @POST(ApiConstants.NewsSuggestion)
    fun newsSuggestionAllFields(
        @Part(ApiConstants.ParaUserId) userId: RequestBody,
        @Part(ApiConstants.ParaTitle) title: RequestBody,
        @Part(ApiConstants.ParaDescription) description: RequestBody,
        @Part image1: MultipartBody.Part,
        @Part image2: MultipartBody.Part,
        @Part image3: MultipartBody.Part): Call<NewsSuggestionResponseModel>

}
