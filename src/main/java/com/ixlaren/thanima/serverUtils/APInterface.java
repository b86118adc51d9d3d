/*
 * Declares each server call as a POST with a JSON body. Retrofit builds the implementation from
 * APIClient.getClient(), and Gson turns the request object's non-null fields into the body and the
 * reply into the named response class. Each method only returns a Call, so nothing is sent until
 * the caller runs execute or enqueue. Enqueue callbacks arrive on the main looper, as APIClient
 * sets up. The paths are relative and are joined to the base URL, which therefore has to end in a
 * slash.
 */
package com.ixlaren.thanima.serverUtils;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface APInterface {

    @POST("Hotels/GetOtherCharges")
    Call<OtherChargeResponse> getOtherCharges(@Body HotelRequest request);

    @POST("Orders/SaveCustomerOrder")
    Call<CommonResponse> saveCustomerOrder(@Body OrderRequest request);

    @POST("Login/SaveUpdateFCMDeviceInfo")
    Call<CommonResponse> saveUpdateFCMDeviceInfo(@Body UserRequest request);

    /**
     * Takes the (menuId, searchData) form of SubMenuRequest. The other form, with user, item and
     * status, belongs to updateSubMenuChangeSoldOut.
     */
    @POST("Hotels/LoadSubMenuDataByMenuId")
    Call<SubMenuResponse> loadSubMenuDataByMenuId(@Body SubMenuRequest request);

    @POST("Hotels/GetFavouriteOutlets")
    Call<SearchResponse> getFavouriteOutlets(@Body SearchRequest request);

    @POST("Orders/GetCustomerPreviousOrders")
    Call<OrderResponse> getCustomerPreviousOrders(@Body CustomerRequest request);

    @POST("Orders/GetHotelPreviousOrders")
    Call<OrderResponse> getHotelPreviousOrders(@Body HotelRequest request);

    @POST("Hotels/GetMenuListForChangeSoldOut")
    Call<MenuResponse> getMenuListForChangeSoldOut(@Body HotelRequest request);

    @POST("Hotels/GetSubMenuListForChangeSoldOut")
    Call<SubMenuResponse> getSubMenuListForChangeSoldOut(@Body MenuRequest request);

    /**
     * Sends the three-string SubMenuRequest. The reply has the same SubMenuResponse shape as the
     * item-list calls.
     */
    @POST("Hotels/UpdateSubMenuChangeSoldOut")
    Call<SubMenuResponse> updateSubMenuChangeSoldOut(@Body SubMenuRequest request);

    @POST("Customer/SaveCustomerProfile")
    Call<CommonResponse> saveCustomerProfile(@Body CustomerRequest request);

    @POST("Customer/CheckCustomerMobile")
    Call<CommonResponse> checkCustomerMobile(@Body CustomerRequest request);

    @POST("Customer/CheckCustomerMobileOTPSent")
    Call<CommonResponse> checkCustomerMobileOTPSent(@Body CustomerRequest request);

    @POST("Customer/CustomerMobileChange")
    Call<CommonResponse> customerMobileChange(@Body CustomerRequest request);

    /**
     * CommonRequest has no fields, so the body goes out as an empty JSON object.
     */
    @POST("Hotels/GetServiceEnabledLocation")
    Call<LocationResponse> getServiceEnabledLocation(@Body CommonRequest request);

    @POST("Posts/GetAllPostForMob")
    Call<CustomerPostResponse> getAllPostForMob(@Body CustomerPostRequest request);

    @POST("Posts/GetAllOfferForMob")
    Call<CustomerOfferResponse> getAllOfferForMob(@Body CustomerPostRequest request);

    @POST("Posts/GetLikedPostForMob")
    Call<LikeResponse> getLikedPostForMob(@Body CustomerPostRequest request);

    @POST("Posts/SaveLikeForPostForMob")
    Call<CommonResponse> saveLikeForPostForMob(@Body CustomerPostRequest request);

    @POST("Customer/GetProfileDataByCustomerId")
    Call<CustomerResponse> getProfileDataByCustomerId(@Body CustomerRequest request);

    @POST("Customer/UpdateCustomerPassword")
    Call<CommonResponse> updateCustomerPassword(@Body CustomerRequest request);

    @POST("Orders/SendCustomerFeedback")
    Call<CommonResponse> sendCustomerFeedback(@Body RatingRequest request);

    @POST("Orders/SaveCustomerOrderStatus")
    Call<CommonResponse> saveCustomerOrderStatus(@Body OrderRequest request);

    /**
     * Both order-detail calls fill SubMenuResponse twice: the order head in mainList and its item
     * lines in oList. BasketTest reads the customer variant this way.
     */
    @POST("Orders/GetHotelPreviousOrderDetails")
    Call<SubMenuResponse> getHotelPreviousOrderDetails(@Body OrderRequest request);

    @POST("Orders/GetCustomerPreviousOrderDetails")
    Call<SubMenuResponse> getCustomerPreviousOrderDetails(@Body OrderRequest request);

    @POST("Orders/UpdatePaymentStatus")
    Call<CommonResponse> updatePaymentStatus(@Body PaymentRequest request);

    @POST("Login/SendLogOutRequest")
    Call<CommonResponse> sendLogOutRequest(@Body UserRequest request);

    @POST("Hotels/LoadMenuDataByHotelId")
    Call<HotelResponse> loadMenuDataByHotelId(@Body HotelRequest request);
}
