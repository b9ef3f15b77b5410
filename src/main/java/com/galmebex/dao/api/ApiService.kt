/*
 * Declares the app's HTTP endpoints as a Retrofit interface: each method maps to one path and
 * returns a Call that sends nothing until the caller runs execute or enqueue on it. Most POSTs
 * send one request model as the body, a few GETs send query parameters, and each reply is parsed
 * into the named response model. Paths that start with a slash resolve from the host root of the
 * base URL, dropping any path the base URL has, while the rest are appended to the base URL's
 * path.
 */
package com.galmebex.dao.api

import com.galmebex.dao.model.GenericResponse
import com.galmebex.dao.model.HomeDealRequest
import com.galmebex.dao.model.HomeDealResponse
import com.galmebex.dao.model.RefreshTokenResponse
import com.galmebex.dao.model.category.CategoryResponse
import com.galmebex.dao.model.company.Companies
import com.galmebex.dao.model.company.CompanyDetail
import com.galmebex.dao.model.company.CompanyRequest
import com.galmebex.dao.model.favorite.FavoriteBrandRequest
import com.galmebex.dao.model.favorite.FavoriteCompanies
import com.galmebex.dao.model.favorite.FavoriteDealRequest
import com.galmebex.dao.model.favorite.FavoriteOfferResponse
import com.galmebex.dao.model.favorite.FavoriteOffers
import com.galmebex.dao.model.favorite.PostFavCompanyRequest
import com.galmebex.dao.model.favorite.PostFavOfferRequest
import com.galmebex.dao.model.gift.BgGifts
import com.galmebex.dao.model.gift.GiftRequest
import com.galmebex.dao.model.gift.StandardGifts
import com.galmebex.dao.model.gift.UpdateGiftRequest
import com.galmebex.dao.model.heart.AssignHeartRequest
import com.galmebex.dao.model.heart.AssignPreparedHeartRequest
import com.galmebex.dao.model.heart.AssignedPointResponse
import com.galmebex.dao.model.heart.Hearts
import com.galmebex.dao.model.heart.OfferHeartRequest
import com.galmebex.dao.model.heart.UpdateHeartRequest
import com.galmebex.dao.model.master.CountryResponse
import com.galmebex.dao.model.notification.NotificationDetailRequest
import com.galmebex.dao.model.notification.NotificationDetailResponse
import com.galmebex.dao.model.notification.NotificationRequest
import com.galmebex.dao.model.notification.NotificationResponse
import com.galmebex.dao.model.notification.Notifications
import com.galmebex.dao.model.offer.BGOffers
import com.galmebex.dao.model.offer.BgOfferDetail
import com.galmebex.dao.model.offer.OfferRequest
import com.galmebex.dao.model.offer.SearchOffers
import com.galmebex.dao.model.offer.ShareEmailResponse
import com.galmebex.dao.model.offer.StandardOfferDetail
import com.galmebex.dao.model.offer.StandardOffers
import com.galmebex.dao.model.search.SearchRequest
import com.galmebex.dao.model.setting.AppSettingRequest
import com.galmebex.dao.model.setting.AppSettingResponse
import com.galmebex.dao.model.sponsor.SponsorDetailResponse
import com.galmebex.dao.model.sponsor.SponsorResponse
import com.galmebex.dao.model.support.PostAppSupportRequest
import com.galmebex.dao.model.support.PostAppSupportResponse
import com.galmebex.dao.model.user.AnalyticRequest
import com.galmebex.dao.model.user.CheckUserRequest
import com.galmebex.dao.model.user.CodeVerificationRequest
import com.galmebex.dao.model.user.FPRequest
import com.galmebex.dao.model.user.GetProfileResponse
import com.galmebex.dao.model.user.GuestRequest
import com.galmebex.dao.model.user.GuestResponse
import com.galmebex.dao.model.user.RegisterRequest
import com.galmebex.dao.model.user.RegisterResponse
import com.galmebex.dao.model.user.SendVerificationRequest
import com.galmebex.dao.model.user.UpdatePasswordRequest
import com.galmebex.dao.model.user.UpdateProfileRequest
import com.galmebex.dao.model.user.UpdateProfileResponse
import com.galmebex.dao.model.user.UserLoginRequest
import com.galmebex.dao.model.user.UserLoginResponse
import com.galmebex.ui.outlet.search.SearchBrandModel
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap
import retrofit2.http.Url

/**
 * A Call can be run only once, so a retry of any method here needs call.clone() or a fresh call.
 */
interface ApiService {

    @POST("register")
    fun postRegisterRequest(@Body registerRequest: RegisterRequest): Call<RegisterResponse>

    @POST("login")
    fun postLogin(@Body loginRequest: UserLoginRequest): Call<UserLoginResponse>

    @POST("register_social")
    fun registerSocial(@Body socialLoginRequest: UserLoginRequest): Call<UserLoginResponse>

    @GET
    fun verifyLink(@Url verifyUrl: String): Call<UserLoginResponse>

    @POST("check_user")
    fun checkUser(@Body checkUserRequest: CheckUserRequest): Call<RegisterResponse>

    @POST("resend_verification_code")
    fun resendVerification(@Body sendVerification: SendVerificationRequest): Call<GenericResponse>

    @POST("update_profile")
    fun updateProfile(@Body updateProfileRequest: UpdateProfileRequest): Call<UpdateProfileResponse>

    /**
     * userId becomes the app_user_id query parameter, so 42 gives get_profile?app_user_id=42.
     */
    @GET("get_profile")
    fun getProfile(@Query("app_user_id") userId: Int): Call<GetProfileResponse>

    @POST("update_password")
    fun updatePassword(@Body updatePassword: UpdatePasswordRequest): Call<GenericResponse>

    @POST("send_pass_verification_code")
    fun sendPassVerificationCode(@Body forgotPasswordRequest: FPRequest): Call<GenericResponse>

    @POST("verify_pass_verification_code")
    fun verifyPassVerificationCode(@Body codeVerificationRequest: CodeVerificationRequest): Call<GenericResponse>

    @POST("post_favorite_offer")
    fun postFavoriteOffer(@Body favoriteOffer: PostFavOfferRequest): Call<FavoriteOfferResponse>

    @POST("post_favorite_company")
    fun postFavoriteCompany(@Body favoriteCompany: PostFavCompanyRequest): Call<PostFavCompanyRequest>

    @POST("get_standard_gifts")
    fun getStandardGifts(@Body standardGift: GiftRequest): Call<StandardGifts>

    @POST("get_bg_gifts")
    fun getBgGifts(@Body bgGift: GiftRequest): Call<BgGifts>

    @POST("analytics")
    fun postAnalytics(@Body analyticsRequest: AnalyticRequest): Call<GenericResponse>

    /**
     * The leading slash sends this to fetch_sponsors at the host root, even if the base URL
     * carries a path such as /api/.
     */
    @GET("/fetch_sponsors")
    fun fetchSponsors(): Call<SponsorResponse>

    @POST("trash_heart")
    fun trashHeart(@Body trashHeart: UpdateHeartRequest): Call<GenericResponse>

    @POST("assign_prepared_heart")
    fun assignPreparedHeart(@Body assignPreparedHeart: AssignPreparedHeartRequest): Call<AssignedPointResponse>

    /**
     * Also rooted at the host, with sponsorId as a query value, so 7 gives
     * /fetch_sponsor_details?sponsor_id=7.
     */
    @GET("/fetch_sponsor_details")
    fun fetchSponsorDetail(@Query("sponsor_id") sponsorId: Int): Call<SponsorDetailResponse>

    @POST("update_gift")
    fun updateGift(@Body updateGiftRequest: UpdateGiftRequest): Call<GenericResponse>

    @POST("update_bg_gift")
    fun updateBgGift(@Body updateGiftRequest: UpdateGiftRequest): Call<GenericResponse>

    @POST("assign_email_heart")
    fun assignEmailHeart(@Body assignEmailHeart: AssignHeartRequest): Call<ShareEmailResponse>

    @POST("assign_fb_heart")
    fun assignFBHeart(@Body assignFbHeart: AssignHeartRequest): Call<ShareEmailResponse>

    @POST("update_standard_gift")
    fun updateStandardGift(@Body updateStandardGift: UpdateGiftRequest): Call<GenericResponse>

    @POST("get_favorite_companies")
    fun getFavoriteCompanies(@Body getFavoriteBrandRequest: FavoriteBrandRequest): Call<FavoriteCompanies>

    @POST("get_favorite_offers")
    fun getFavoriteOffers(@Body getFavoriteOfferRequest: FavoriteDealRequest): Call<FavoriteOffers>

    @POST("get_offer_hearts")
    fun getOfferHearts(@Body offerHeartRequest: OfferHeartRequest): Call<Hearts>

    /**
     * Sends no body and no query parameters.
     */
    @GET("fetch_notifications")
    fun fetchNotifications(): Call<Notifications>

    @POST("fetch_notification_detail")
    fun fetchNotificationDetail(@Body getNotification: NotificationDetailRequest): Call<NotificationDetailResponse>

    /**
     * This method and getBgOffers POST the same OfferRequest to get_nearby_offers; only the model
     * the reply is parsed into differs, so the caller chooses the parsing by which method it
     * calls.
     */
    @POST("get_nearby_offers")
    fun getStandardOffers(@Body offerRequest: OfferRequest): Call<StandardOffers>

    @POST("get_nearby_offers")
    fun getBgOffers(@Body offerRequest: OfferRequest): Call<BGOffers>

    /**
     * With encoded = true the map's keys and values go into the URL as given, not percent-encoded,
     * so the caller must encode reserved characters first, for example a space as %20.
     */
    @GET("get_standard_offer_detail")
    fun getStandardOfferDetail(@QueryMap(encoded = true) offerRequest: Map<String, String>): Call<StandardOfferDetail>

    /**
     * Same encoding rule as getStandardOfferDetail: values must already be URL-encoded.
     */
    @GET("get_bg_offer_detail")
    fun getBgOfferDetail(@QueryMap(encoded = true) offerRequest: Map<String, String>): Call<BgOfferDetail>

    @POST("fetch_multiple_nearby_offers")
    fun getMultipleNearbyOffers(@Body homeDealRequest: HomeDealRequest): Call<HomeDealResponse>

    @POST("search_brand")
    fun searchCompanies(@Body searchRequest: SearchRequest): Call<SearchBrandModel>

    /**
     * Rooted at the host like fetchSponsors, and takes no parameters.
     */
    @GET("/get_countries")
    fun getCountryList(): Call<CountryResponse>

    @GET("get_offer_categories")
    fun getOfferCategories(): Call<CategoryResponse>

    /**
     * The map is added as query parameters without encoding, so {"page": "2"} gives
     * get_companies?page=2.
     */
    @GET("get_companies")
    fun getCompanies(@QueryMap(encoded = true) queryMap: Map<String, String>): Call<Companies>

    @POST("fetch_app_settings")
    fun fetchAppSettings(@Body appSettingRequest: AppSettingRequest): Call<AppSettingResponse>

    @POST("get_company_detail")
    fun getCompanyDetail(@Body companyDetailRequest: CompanyRequest): Call<CompanyDetail>

    @POST("search_offer")
    fun searchOffers(@Body searchRequest: SearchRequest): Call<SearchOffers>

    @POST("register_notification_user")
    fun registerNotificationUser(@Body notificationRequest: NotificationRequest): Call<NotificationResponse>

    @POST("register_guest")
    fun registerGuest(@Body guestRequest: GuestRequest): Call<GuestResponse>

    /**
     * Rooted at the host, unlike the other POSTs.
     */
    @POST("/create_appuser_support")
    fun postAppSupport(@Body postAppSupportRequest: PostAppSupportRequest): Call<PostAppSupportResponse>

    /**
     * The POST has no body; the token goes in the query string at the host root, so "abc" gives
     * /refresh_token?token=abc.
     */
    @POST("/refresh_token")
    fun refreshToken(@Query("token") token: String): Call<RefreshTokenResponse>

}
