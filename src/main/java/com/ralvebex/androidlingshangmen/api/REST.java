/*
 * Declares the server's HTTP API for Retrofit; APIManager.buildAPI turns it into a client whose
 * void methods run asynchronously and report through their Callback. Every call is a POST to a
 * path under /api/v1. Most send either form fields, with one @Field per parameter, or a JSON body
 * built from a map when they carry the JSON content-type header. Gson decodes replies into
 * RequestResult for single objects or RequestListResult for lists, with the payload type taken
 * from the callback's type argument. No call declares the Authorization header; APIManager's
 * interceptor adds it whenever a login session is stored.
 */
package com.ralvebex.androidlingshangmen.api;

import com.ralvebex.androidlingshangmen.pojo.Ad;
import com.ralvebex.androidlingshangmen.pojo.Address;
import com.ralvebex.androidlingshangmen.pojo.Auth;
import com.ralvebex.androidlingshangmen.pojo.BaseModel;
import com.ralvebex.androidlingshangmen.pojo.CollectionList;
import com.ralvebex.androidlingshangmen.pojo.Comment;
import com.ralvebex.androidlingshangmen.pojo.CommentList;
import com.ralvebex.androidlingshangmen.pojo.Configures;
import com.ralvebex.androidlingshangmen.pojo.Coupon;
import com.ralvebex.androidlingshangmen.pojo.FortunesList;
import com.ralvebex.androidlingshangmen.pojo.HomeCategory;
import com.ralvebex.androidlingshangmen.pojo.HotBrand;
import com.ralvebex.androidlingshangmen.pojo.NewList;
import com.ralvebex.androidlingshangmen.pojo.Order;
import com.ralvebex.androidlingshangmen.pojo.OrderList;
import com.ralvebex.androidlingshangmen.pojo.PayOrder;
import com.ralvebex.androidlingshangmen.pojo.Product;
import com.ralvebex.androidlingshangmen.pojo.ProductList;
import com.ralvebex.androidlingshangmen.pojo.Profile;
import com.ralvebex.androidlingshangmen.pojo.ServiceDate;
import com.ralvebex.androidlingshangmen.pojo.ShopList;
import com.ralvebex.androidlingshangmen.pojo.ShopModel;
import com.ralvebex.androidlingshangmen.pojo.User;

import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.Headers;
import retrofit.http.POST;

/**
 * Retrofit方式注入的API
 */
public interface REST
{
    /**
     * 用于登录验证码
     */
    @FormUrlEncoded
    @POST("/api/v1/captchas")
    void userRegisterSms(@Field("mobile") String num ,@Field("type") String type, Callback<RequestResult<?>> callback);


    /**
     * 使用账号密码登录
     *
     * @param num      手机号码
     * @param password 密码
     * @param result   回调函数
     */
    @FormUrlEncoded
    @POST("/api/v1/users/login/password")
    void userLogin(@Field("mobile") String num, @Field("password") String password, Callback<RequestResult<Auth>> result);

    /**
     * 验证验证码登录
     *
     * @param num      手机号码
     * @param code     验证码
     * @param result   回调函数
     */
    @FormUrlEncoded
    @POST("/api/v1/users/login/captcha")
    void userCaptchaLogin(@Field("mobile") String num, @Field("code") String code, Callback<RequestResult<Auth>> result);

    /**
     * 用户注册
     *
     * @param num         手机号码
     * @param captchaCode 验证码
     * @param password    密码
     * @param result      回调函数
     */
    @FormUrlEncoded
    @POST("/api/v1/users/register")
    void register(@Field("mobile") String num, @Field("code") String captchaCode, @Field("password") String password, Callback<RequestResult<Auth>> result);

    /**
     * 重新设置密码
     *
     * @param num      手机号码
     * @param code     验证码
     * @param password 密码
     * @param result   回调函数
     */
    @FormUrlEncoded
    @POST("/api/v1/users/password/reset")
    void resetPassword(@Field("mobile") String num, @Field("code") String code, @Field("password") String password,  Callback<RequestResult<?>> result);

    /**
     * 获取个人信息
     * @param type
     * @param result
     */
    @FormUrlEncoded
    @POST("/api/v1/profiles/stat")
    void profileStat(@Field("name") String type, Callback<RequestResult<Profile>> result);

    /**
     * 获取订单
     * @param pageIndex
     * @param status
     * @param subtype
     * @param result
     */
    @FormUrlEncoded
    @POST("/api/v1/orders/list")
    void listOrder(@Field("pageIndex") int pageIndex, @Field("status") String status, @Field("type") String subtype, Callback<RequestResult<OrderList>> result);

    /**
     * 获取店铺列表
     * @param index
     * @param result
     */
    @FormUrlEncoded
    @POST("/api/v1/shops/show")
    void show(@Field("index") String index,Callback<RequestResult<ShopModel>> result);

    /**
     * 后台图片的首页广告
     * @param page
     * @param callback
     */
    @FormUrlEncoded
    @POST("/api/v1/galleries")
    void listGalleries(@Field("page") String page, Callback<RequestListResult<Ad>> callback);

    /**
     * 获取地址列表
     * @param page
     * @param result
     */
    @FormUrlEncoded
    @POST("/api/v1/addresses/list")
    void listAddress(@Field("page") String page, Callback<RequestListResult<Address>> result);

    /**
     * 删除地址
     * @param id
     * @param result
     */
    @FormUrlEncoded
    @POST("/api/v1/addresses/del")
    void deleteAddress(@Field("id") String id,Callback<RequestResult<BaseModel>> result);

    /**
     * 添加地址
     * @param longitude
     * @param latitude
     * @param gender
     * @param name
     * @param username
     * @param mobile
     * @param city
     * @param address
     * @param result
     */
    @FormUrlEncoded
    @POST("/api/v1/addresses/add")
    void addAddress(@Field("longitude")double longitude,@Field("latitude")double latitude,
                    @Field("gender")String gender,@Field("name")String name,
                    @Field("username") String username , @Field("mobile") String mobile,
                    @Field("city") String city,@Field("detail") String address,
                    Callback<RequestResult<Address>> result);

    /**
     * 修改地址
     * @param id
     * @param longitude
     * @param latitude
     * @param gender
     * @param name
     * @param username
     * @param mobile
     * @param city
     * @param address
     * @param result
     */
    @FormUrlEncoded
    @POST("/api/v1/addresses/edit")
    void updateAddress(@Field("id")String id,@Field("longitude")double longitude,
                    @Field("latitude")double latitude,
                    @Field("gender")String gender,@Field("name")String name,
                    @Field("username") String username , @Field("mobile") String mobile,
                    @Field("city") String city,@Field("detail") String address,
                    Callback<RequestResult<Address>> result);

    /**
     * 获取收藏夹列表
     * @param pageIndex
     * @param subtype
     * @param result
     */
    @FormUrlEncoded
    @POST("/api/v1/collections/list")
    void listCollection(@Field("pageIndex") int pageIndex, @Field("type") String subtype, Callback<RequestResult<CollectionList>> result);

    /**
     * 推荐品牌
     * @param type
     * @param callback
     */
    @FormUrlEncoded
    @POST("/api/v1/shops/recommended")
    void listGalleries(@Field("type") int type, Callback<RequestListResult<HotBrand>> callback);

    /**
     * 商品列表
     * @param postBody
     */
    @Headers("Content-Type: application/json")
    @POST("/api/v1/products/list")
    void listProduct(@Body Map<String, Object> postBody, Callback<RequestResult<ProductList>> callback);

    /**
     * 商品详情
     * @param productId
     * @param userId
     * @param callback
     */
    @FormUrlEncoded
    @POST("/api/v1/products/view")
    void productDetail(@Field("id")String productId,@Field("userId") String userId,@Field("city") String city,Callback<RequestResult<Product>> callback);

    /**
     * 收藏该商品
     * @param productId
     * @param callback
     */
    @FormUrlEncoded
    @POST("/api/v1/collections/add")
    void collectionProduct(@Field("productId")String productId,Callback<RequestResult<Product>> callback);

    /**
     * 将商品从收藏夹中删除
     * @param collectionId
     * @param callback
     */
    @FormUrlEncoded
    @POST("/api/v1/collections/del")
    void delCollection(@Field("id") String collectionId, Callback<RequestResult<Product>> callback);

    /**
     * 数据配置
     * @param page
     * @param callback
     */
    @FormUrlEncoded
    @POST("/api/v1/configures")
    void getConfigures(@Field("page") int page, Callback<RequestResult<Configures>> callback);

    /**
     * 品牌商家申请
     * @param user
     * @param callback
     */
    @Headers("Content-Type: application/json")
    @POST("/api/v1/shops/add")
    void addShop(@Body Map<String, Object> user,Callback<RequestResult<BaseModel>> callback);

    /**
     * 编辑商家
     * @param user
     * @param callback
     */
    @Headers("Content-Type: application/json")
    @POST("/api/v1/shops/edit")
    void editShop(@Body Map<String, Object> user,Callback<RequestResult<BaseModel>> callback);


    /**
     * Form POST of a shop id. The reply payload is decoded as User, so the shop details arrive
     * through that model's fields.
     */
    @FormUrlEncoded
    @POST("/api/v1/shops/view")
    void shopDetail(@Field("id") String id, Callback<RequestResult<User>> callback);


    /**
     * 提交订单
     * @param user
     * @param callback
     */
    @Headers("Content-Type: application/json")
    @POST("/api/v1/orders")
    void submitOrder(@Body HashMap<String, String> user, Callback<RequestResult<Order>> callback);

    /**
     * 服务商品冲值
     * @param user
     * @param callback
     */
    @Headers("Content-Type: application/json")
    @POST("/api/v1/orders")
    void rechargeOrder(@Body Map<String, Object> user, Callback<RequestResult<Order>> callback);

    /**
     * 优惠劵检查
     * @param user
     * @param callback
     */
    @Headers("Content-Type: application/json")
    @POST("/api/v1/orders/check")
    void checkOrder(@Body HashMap<String, String> user, Callback<RequestResult<ShopList>> callback);

    /**
     * 获取优惠劵
     * @param user
     * @param callback
     */
    @Headers("Content-Type: application/json")
    @POST("/api/v1/coupons/list")
    void listCoupons(@Body HashMap<String, String> user, Callback<RequestListResult<Coupon>> callback);

    /**
     * 添加或更新个人信息
     *
     * @param postBody
     * @param callback
     */
    @Headers("Content-Type: application/json")
    @POST("/api/v1/profiles/update")
    void addOrUpdateProfile(@Body HashMap<String,String> postBody, Callback<RequestResult<User>> callback);

    /**
     * Sends only the code form field; the reply payload is decoded as User.
     */
    @FormUrlEncoded
    @POST("/api/v1/users/bind/wechat/mobile")
    void bindWechat(@Field("code") String code, Callback<RequestResult<User>> callback);

    /**
     * The Java parameter is userId, but it goes out as form field "id", and the field name is what
     * the server receives.
     */
    @FormUrlEncoded
    @POST("/api/v1/users/wechat/mobile/info")
    void wechatInfo(@Field("id") String userId, Callback<RequestResult<User>> callback);

    /**
     * The JSON body comes from a string-only HashMap, so numeric values such as amounts must be
     * passed as strings; the reply payload is a BaseModel.
     */
    @Headers("Content-Type: application/json")
    @POST("/api/v1/wallets/withdraw")
    void withdraw(@Body HashMap<String, String> user, Callback<RequestResult<BaseModel>> callback);

    /**
     * Same request shape as withdraw, posted to the exchange path.
     */
    @Headers("Content-Type: application/json")
    @POST("/api/v1/wallets/exchange")
    void exchange(@Body HashMap<String, String> user, Callback<RequestResult<BaseModel>> callback);

    /**
     * Posts the order id as form field "id"; the outcome comes back as a BaseModel payload.
     */
    @FormUrlEncoded
    @POST("/api/v1/orders/user/cancel")
    void cancelOrder(@Field("id") String id, Callback<RequestResult<BaseModel>> result);

    /**
     * Same form shape as cancelOrder, posted to the confirm path.
     */
    @FormUrlEncoded
    @POST("/api/v1/orders/confirm")
    void confirmOrder(@Field("id") String id, Callback<RequestResult<BaseModel>> result);

    /**
     * The page number is sent as an int form field; nothing here fixes whether paging starts at
     * zero or one.
     */
    @FormUrlEncoded
    @POST("/api/v1/messages/list")
    void listMessage(@Field("pageIndex") int pageIndex, Callback<RequestResult<NewList>> callback);

    /**
     * The subtype argument is sent under key "type", as it is in listOrder and listCollection.
     */
    @FormUrlEncoded
    @POST("/api/v1/fortunes/list")
    void listFortunes(@Field("pageIndex") int pageIndex, @Field("type") String subtype, Callback<RequestResult<FortunesList>> result);

    /**
     * The callback's payload type is a wildcard, so callers can rely only on succeeded, message
     * and error.
     */
    @FormUrlEncoded
    @POST("/api/v1/feedbacks/add")
    void feedback(@Field("content") String content, @Field("userId") String userId, Callback<RequestResult<?>> result);

    /**
     * Object values let the body carry numbers or nested maps. Map keys go out exactly as given,
     * because Gson's field naming policy renames object fields, not map keys.
     */
    @Headers("Content-Type: application/json")
    @POST("/api/v1/comments/add")
    void addComments(@Body Map<String, Object> postBody, Callback<RequestResult<Comment>> callback);

    /**
     * 获取商品评论
     * @param pageIndex
     * @param productId
     * @param result
     */
    @FormUrlEncoded
    @POST("/api/v1/comments/list")
    void listComment(@Field("pageIndex") int pageIndex, @Field("productId") String productId, Callback<RequestResult<CommentList>> result);

    /**
     * Form POST of a category id; the reply payload is a HomeCategory.
     */
    @FormUrlEncoded
    @POST("/api/v1/categories")
    void listCategories(@Field("categoryId") String categoryId, Callback<RequestResult<HomeCategory>> result);

    /**
     * Form POST of an order id; the reply payload is the full Order.
     */
    @FormUrlEncoded
    @POST("/api/v1/orders/view")
    void orderDetail(@Field("id") String id, Callback<RequestResult<Order>> result);

    /**
     * Returns a list envelope of ServiceDate entries for the given package id rather than a single
     * object.
     */
    @FormUrlEncoded
    @POST("/api/v1/orders/time")
    void listOrderTime(@Field("packageId") String packageId, Callback<RequestListResult<ServiceDate>> result);

    /**
     * Posts the order id together with a code and a type field; the reply payload is a PayOrder.
     */
    @FormUrlEncoded
    @POST("/api/v1/pays/mobile")
    void payOrder(@Field("id") String id, @Field("code") String code, @Field("type") String type, Callback<RequestResult<PayOrder>> result);

    /**
     * Sends no fields or body, so only the Authorization header added by the interceptor
     * identifies the user. It therefore carries credentials only while a session is stored, and it
     * answers with a fresh Auth.
     */
    @POST("/api/v1/users/login/token")
    void refreshToken(Callback<RequestResult<Auth>> result);

}
