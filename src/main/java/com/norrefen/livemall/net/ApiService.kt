/*
 * Declares the app's HTTP surface as one Retrofit interface. Nearly every method names a POST path
 * relative to HOST, and Retrofit builds the request from the annotations on its parameters: @Field
 * pairs go into a form-encoded body, @Path values replace a {placeholder} in the path, and @Query
 * values are appended to the URL. Methods that are not suspend return a LiveData of ApiResponse,
 * while suspend methods return the parsed body directly and must be called from a coroutine. Paged
 * lists default to PAGESIZE. Several endpoints are declared more than once, so one path can be
 * read with different parameters or result types.
 */
package com.norrefen.livemall.net

import androidx.lifecycle.LiveData

import com.google.gson.JsonObject
import com.norrefen.livemall.entity.Address
import com.norrefen.livemall.entity.Carousel
import com.norrefen.livemall.entity.Category
import com.norrefen.livemall.entity.CompanyList
import com.norrefen.livemall.entity.GenerOrder
import com.norrefen.livemall.entity.Good
import com.norrefen.livemall.entity.Growth
import com.norrefen.livemall.entity.Help
import com.norrefen.livemall.entity.IMResp
import com.norrefen.livemall.entity.JointDetail
import com.norrefen.livemall.entity.Latest
import com.norrefen.livemall.entity.LiveCategory
import com.norrefen.livemall.entity.LiveRoom
import com.norrefen.livemall.entity.Material
import com.norrefen.livemall.entity.MerchBusiness
import com.norrefen.livemall.entity.MerchCategory
import com.norrefen.livemall.entity.MerchSellcate
import com.norrefen.livemall.entity.MerchVoucher
import com.norrefen.livemall.entity.Message
import com.norrefen.livemall.entity.OpenInfo
import com.norrefen.livemall.entity.OrderDetail
import com.norrefen.livemall.entity.OrderDict
import com.norrefen.livemall.entity.PayRequest
import com.norrefen.livemall.entity.PayResult
import com.norrefen.livemall.entity.Policy
import com.norrefen.livemall.entity.ReturnDetail
import com.norrefen.livemall.entity.Shop
import com.norrefen.livemall.entity.Step
import com.norrefen.livemall.entity.User
import com.norrefen.livemall.entity.Version
import com.norrefen.livemall.entity.WXRequest
import com.norrefen.livemall.entity.shop.Account
import com.norrefen.livemall.entity.shop.Auction
import com.norrefen.livemall.entity.shop.ChippedDetail
import com.norrefen.livemall.entity.shop.ChippedOrder
import com.norrefen.livemall.entity.shop.Company
import com.norrefen.livemall.entity.shop.Coupon
import com.norrefen.livemall.entity.shop.Customer
import com.norrefen.livemall.entity.shop.Draw
import com.norrefen.livemall.entity.shop.Duration
import com.norrefen.livemall.entity.shop.Finance
import com.norrefen.livemall.entity.shop.ListData
import com.norrefen.livemall.entity.shop.Live
import com.norrefen.livemall.entity.shop.Lots
import com.norrefen.livemall.entity.shop.Main
import com.norrefen.livemall.entity.shop.Order
import com.norrefen.livemall.entity.shop.Page
import com.norrefen.livemall.entity.shop.Record
import com.norrefen.livemall.entity.shop.Refund
import com.norrefen.livemall.entity.shop.Status
import com.norrefen.livemall.entity.shop.Video
import com.norrefen.livemall.entity.shop.Warehouse
import com.norrefen.livemall.entity.shop.WarehouseInfo

import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

/**
 * Unqualified Category, Good, Material and Message resolve through the imports to
 * com.norrefen.livemall.entity, and unqualified Order resolves to entity.shop.Order. A signature
 * that needs the same simple name from the other package spells out the full name, so changing an
 * import silently changes the JSON shape a method is parsed into. Names such as getLatestPrice,
 * getLiveList, getVideoList and searchGood are overloaded; Kotlin picks among them by parameter
 * types, not by path.
 */
interface ApiService {

    /**
     * Both values are const, so Kotlin inlines them at each use, including the default arguments
     * of the methods below.
     */
    companion object {
        /**
         * When this is the base URL, paths written without a leading slash resolve beneath the
         * api/ segment, so "live/list" becomes HOST followed by live/list. A path that began with
         * "/" would resolve from the host root and lose api/.
         */
        const val HOST = "https://api.shop.example/api/"

        /**
         * Callers that omit pagesize send 10. getShopGood, getOrderList and getMerchQualityList
         * default to 1000 instead.
         */
        const val PAGESIZE = 10
    }

    /*
    首页相关
     */
    @POST("live/topcategory")
    fun getLiveCategory(): LiveData<ApiResponse<ArrayList<Category>>>

    /**
     * Kotlin fills in the default pagesize before Retrofit sees the call, so the key is always
     * sent. These older buyer endpoints name the page "page", while most merchant endpoints
     * further down use "pageindex". This overload takes a String category id; the merchant
     * getLiveList takes a Long merchid and parses a Page.
     */
    @FormUrlEncoded
    @POST("live/list")
    fun getLiveList(@Field("categoryid") id: String,
                    @Field("type") type: Int,
                    @Field("page") page: Int,
                    @Field("pagesize") pagesize: Int = PAGESIZE):
            LiveData<ApiResponse<LiveCategory>>

    @POST("good/topcategory")
    fun getTopCategory(): LiveData<ApiResponse<ArrayList<Category>>>

    @FormUrlEncoded
    @POST("good/list/{categoryid}")
    fun getFilterGoodList(@Path("categoryid") categoryid: Int,
                    @Field("goodname") goodname: String,
                    @Field("lowprice") lowprice: String,
                    @Field("topprice") topprice: String,
                    @Field("pid") pid: Int,
                    @Field("material") material: String,
                    @Field("sorttype") sorttype: Int,
                    @Field("sortway") sortway: String, //排序方式
                    @Field("type") type: String, //拍卖类型
                    @Field("isauction") isauction: String, //是否拍卖中
                    @Field("refund") refund: String, //质保
                    @Field("isquality") isquality: String, //品质拍
                    @Field("postage") postage: String, //包邮
                    @Field("isdirect") isdirect: String, //工厂直销
                    @Field("isoem") isoem: String, //代工
                    @Field("page") page: Int,
                    @Field("pagesize") pagesize: Int = PAGESIZE
    ): LiveData<ApiResponse<ArrayList<Good>>>

    @POST("index/hot")
    fun getHot(): LiveData<ApiResponse<ArrayList<Good>>>

    @FormUrlEncoded
    @POST("index/lideshow")
    fun getBanner(@Field("type") type: Int): LiveData<ApiResponse<ArrayList<Carousel>>>

    @FormUrlEncoded
    @POST("index/recommend")
    fun getRecommend(@Field("mobile") mobile: String,
                     @Field("page") page: Int,
                     @Field("pagesize") pagesize: Int = PAGESIZE
    ): LiveData<ApiResponse<ArrayList<Good>>>

    /*
    视频页相关
     */
    @POST("video/category")
    fun getVideoCategory(): LiveData<ApiResponse<ArrayList<Category>>>

    /**
     * Overloaded with the merchant getVideoList further down, which takes (Long, String, Int,
     * Int), posts to merchvideo/get_video_list and parses a Page of shop Video. This one puts an
     * Int category into the path and sends page and pagesize.
     */
    @FormUrlEncoded
    @POST("video/list/{categoryid}")
    fun getVideoList(@Path("categoryid") categoryid: Int,
                     @Field("page") page: Int,
                     @Field("pagesize") pagesize: Int = PAGESIZE
    ): LiveData<ApiResponse<ArrayList<Good>>>

    /**
     * Unlike getBanner, this parses data as one Carousel rather than a list.
     */
    @FormUrlEncoded
    @POST("topimg")
    fun getTopImg(@Field("type") type: Int): LiveData<ApiResponse<Carousel>>

    @POST("video/top")
    fun getTopVideo(): LiveData<ApiResponse<Good>>

    /**
     * When the caller passes nothing, the form still carries categoryid=1, because Kotlin supplies
     * the default.
     */
    @FormUrlEncoded
    @POST("video/fav")
    fun getFavVideo(@Field("categoryid") categoryid: String="1"): LiveData<ApiResponse<ArrayList<Good>>>

    @POST("user/like")
    fun getUserLike(): LiveData<ApiResponse<ArrayList<Good>>>

    /**
     * The video id travels twice, once as the path segment and once as the videoid form field.
     * They come from two separate arguments, so the path and the body can disagree if a caller
     * passes different values.
     */
    @FormUrlEncoded
    @POST("video/detail/{videoid}")
    fun getVideoDetail(@Path("videoid") videoid: Long,
                       @Field("videoid") vid: Long,
                       @Field("userid") userid: Long): LiveData<ApiResponse<Good>>

    @POST("good/detail/{goodid}")
    fun getGoodDetail(@Path("goodid") goodid: Long): LiveData<ApiResponse<Good>>

    /**
     * Parses into entity.Merch. getMerchInfo parses a different endpoint into entity.shop.Merch,
     * and the two classes are not interchangeable.
     */
    @FormUrlEncoded
    @POST("merch/detail")
    fun getShopDetail(@Field("id") id: Long): LiveData<ApiResponse<com.norrefen.livemall.entity.Merch>>

    /**
     * Defaults to 1000 items per page rather than PAGESIZE, so a caller that omits pagesize asks
     * for one large page.
     */
    @FormUrlEncoded
    @POST("merch/merchgood")
    fun getShopGood(@Field("id") id: Long,
                    @Field("type") type: Int,
                    @Field("page") page: Int,
                    @Field("pagesize") pagesize: Int = 1000
    ): LiveData<ApiResponse<ArrayList<Good>>>

    /**
     * categoryid fills the path segment. getPYShopList posts to the fixed path merch/list/0 with
     * no page fields at all.
     */
    @FormUrlEncoded
    @POST("merch/list/{categoryid}")
    fun getShopList(@Path("categoryid") categoryid: Int,
                    @Field("page") page: Int,
                    @Field("pagesize") pagesize: Int = PAGESIZE
    ): LiveData<ApiResponse<ArrayList<Shop>>>

    /**
     * searchGood, searchShop and searchLive all post to "search" and differ only in the default
     * type they send: 1 here, 2 for shops and 3 for live. If a caller overrides type, the response
     * is still parsed into this method's declared element type. Another searchGood overload takes
     * a Long merchid and posts to merchgoods/ser_goods.
     */
    @FormUrlEncoded
    @POST("search")
    fun searchGood(@Field("name") name: String,
                   @Field("page") page: Int,
                   @Field("pagesize") pagesize: Int = PAGESIZE,
                   @Field("type") type: Int = 1): LiveData<ApiResponse<ArrayList<Good>>>

    @FormUrlEncoded
    @POST("search")
    fun searchLive(@Field("name") name: String,
                   @Field("page") page: Int,
                   @Field("pagesize") pagesize: Int = PAGESIZE,
                   @Field("type") type: Int = 3): LiveData<ApiResponse<ArrayList<Good>>>

    @FormUrlEncoded
    @POST("search")
    fun searchShop(@Field("name") name: String,
                   @Field("page") page: Int,
                   @Field("pagesize") pagesize: Int = PAGESIZE,
                   @Field("type") type: Int = 2): LiveData<ApiResponse<ArrayList<Shop>>>

    /**
     * Same endpoint as getSecondaryCategory. As a suspend function, Retrofit throws HttpException
     * on a non-2xx status and IOException on a network failure, rather than delivering them
     * through a LiveData. Callers need a try/catch inside their coroutine.
     */
    @POST("good/childcategory/{pid}")
    suspend fun getChildCategory(@Path("pid") pid: Int): ApiResponse<ArrayList<Category>>

    /**
     * The LiveData twin of getChildCategory, for callers that observe instead of suspending.
     */
    @POST("good/childcategory/{pid}")
    fun getSecondaryCategory(@Path("pid") pid: Int): LiveData<ApiResponse<ArrayList<Category>>>

    @POST("good/material")
    fun getFilterMaterial(): LiveData<ApiResponse<ArrayList<Material>>>


    /**
     * price is a String, so the caller fixes the decimal formatting that reaches the server.
     */
    @FormUrlEncoded
    @POST("good/offer")
    fun offer(@Field("userid") userid: Long,
              @Field("goodid") goodid: Long,
              @Field("price") price: String): LiveData<ApiResponse<Any>>

    /**
     * data is 1 when the signed-in user has already bought this good, else 0.
     */
    @FormUrlEncoded
    @POST("good/isbuy")
    fun isBuy(@Field("goodid") goodid: Long): LiveData<ApiResponse<Any>>

    /**
     * 新人活动商品
     */
    @FormUrlEncoded
    @POST("good/eventlist")
    fun getEventGoods(@Field("page") page: Int,
                      @Field("pagesize") pagesize: Int = PAGESIZE): LiveData<ApiResponse<ArrayList<com.norrefen.livemall.entity.Goods>>>

    /**
     * 领取新人券; code 501 when it was already claimed.
     */
    @FormUrlEncoded
    @POST("coupon/newuser")
    fun getNewCoupon(@Field("userid") userid: Long): LiveData<ApiResponse<Any>>

    /**
     * The new-user coupon's price, and status 1 while this user may still claim it.
     */
    @FormUrlEncoded
    @POST("coupon/newuserinfo")
    fun isEjectCoupon(@Field("userid") userid: Long): LiveData<ApiResponse<com.norrefen.livemall.entity.NewCoupon>>

    /*
    直播相关
     */
    @FormUrlEncoded
    @POST("live/detail")
    fun getLiveDetail(@Field("liveid") id: Long,
                      @Field("userid") userid: Long): LiveData<ApiResponse<LiveRoom>>

    /**
     * Same endpoint and fields as getLiveDetail, but suspend. A failure throws instead of
     * producing an ApiResponse.
     */
    @FormUrlEncoded
    @POST("live/detail")
    suspend fun getPushInfo(@Field("liveid") id: Long,
                      @Field("userid") userid: Long): ApiResponse<LiveRoom>

    /**
     * data is a single String rather than an object. getPushUrl below has the same shape.
     */
    @FormUrlEncoded
    @POST("live/getrtmpreadurl")
    fun getPlayUrl(@Field("liveid") id: Long): LiveData<ApiResponse<String>>

    @FormUrlEncoded
    @POST("live/getpushurl")
    fun getPushUrl(@Field("liveid") id: Long): LiveData<ApiResponse<String>>


    /**
     * The count comes back as a String inside ApiResponse, so callers convert it before doing
     * arithmetic. A non-2xx status throws, because this is a suspend call.
     */
    @FormUrlEncoded
    @POST("live/getlivenum")
    suspend fun getWatchnum(@Field("liveid") id: Long): ApiResponse<String>

    /**
     * Posts to live/getlivegood. getLiveGoods below takes the same two fields but posts to
     * live/livegoodlist.
     */
    @FormUrlEncoded
    @POST("live/getlivegood")
    fun getLiveGood(@Field("liveid") id: Long,
                    @Field("type") type: Int): LiveData<ApiResponse<ArrayList<Good>>>

    @FormUrlEncoded
    @POST("live/livegoodlist")
    fun getLiveGoods(@Field("liveid") id: Long,
                    @Field("type") type: Int): LiveData<ApiResponse<ArrayList<Good>>>

    /**
     * Overloaded: this version sends only goodid to live/nowgoodprice and leaves data untyped. The
     * suspend version below sends userid and goodid to good/newprice and parses a Latest.
     */
    @FormUrlEncoded
    @POST("live/nowgoodprice")
    fun getLatestPrice(@Field("goodid") id: Long): LiveData<ApiResponse<Any>>

    @FormUrlEncoded
    @POST("good/newprice")
    suspend fun getLatestPrice(@Field("userid") userid: Long,
                       @Field("goodid") id: Long): ApiResponse<Latest>

    /**
     * generOrder2 posts to a separate path, also sends the buyer as memberid (the Kotlin parameter
     * is named userid), and parses data into GenerOrder instead of Any.
     */
    @FormUrlEncoded
    @POST("live/generorder")
    fun generOrder(@Field("liveid") id: Long,
                   @Field("goodid") goodid: Long): LiveData<ApiResponse<Any>>

    @FormUrlEncoded
    @POST("live/generorder2")
    fun generOrder2(@Field("liveid") id: Long,
                    @Field("goodid") goodid: Long,
                    @Field("memberid") userid: Long): LiveData<ApiResponse<GenerOrder>>

    /**
     * Returns List rather than ArrayList. Callers that need to mutate the result must copy it.
     */
    @FormUrlEncoded
    @POST("share/sharelist")
    fun getSharingList(@Field("liveid") id: Long,
                       @Field("merchid") merch: Long,
                       @Field("status") status: Int): LiveData<ApiResponse<List<Good>>>

    @FormUrlEncoded
    @POST("live/offer")
    fun offerLive(@Field("goodid") id: Long,
                  @Field("price") price: String): LiveData<ApiResponse<Any>>

    /**
     * memberid and times are Strings, so the caller decides their exact text, for example a list
     * of several members.
     */
    @FormUrlEncoded
    @POST("live/setlivesend")
    fun setLiveSend(@Field("liveid") liveid: Long,
                    @Field("memberid") memberid: String,
                    @Field("times") times: String): LiveData<ApiResponse<Any>>


    /*
    登录注册相关
     */
    @FormUrlEncoded
    @POST("login")
    fun login(@Field("mobile") mobile: String,
              @Field("password") password: String): LiveData<ApiResponse<User>>

    @FormUrlEncoded
    @POST("register")
    fun register(@Field("mobile") mobile: String,
                 @Field("password") password: String,
                 @Field("vcode") code: String): LiveData<ApiResponse<Any>>

    /**
     * Same three keys as register, posted to forgotpassword.
     */
    @FormUrlEncoded
    @POST("forgotpassword")
    fun forgot(@Field("mobile") mobile: String,
               @Field("password") password: String,
               @Field("vcode") vcode: String): LiveData<ApiResponse<Any>>

    @FormUrlEncoded
    @POST("sms/send")
    fun sendSms(@Field("mobile") mobile: String): LiveData<ApiResponse<Any>>

    /*
    用户收藏，关注取关，消息通知相关
     */

    @FormUrlEncoded
    @POST("user/fav/{userid}")
    fun getFavList(@Path("userid") userid: Long,
                   @Field("type") type: Int,
                   @Field("page") page: Int,
                   @Field("pagesize") pagesize: Int = PAGESIZE
    ): LiveData<ApiResponse<ArrayList<Good>>>

    /**
     * Same shape as getFavList: userid in the path, and type, page and pagesize in the form.
     */
    @FormUrlEncoded
    @POST("user/trace/{userid}")
    fun getTraceList(@Path("userid") userid: Long,
                     @Field("type") type: Int,
                     @Field("page") page: Int,
                     @Field("pagesize") pagesize: Int = PAGESIZE
    ): LiveData<ApiResponse<ArrayList<Good>>>

    /**
     * Not paged: every record for this userid and type comes back in one list.
     */
    @FormUrlEncoded
    @POST("user/auctionlog")
    fun getAuctionList(@Field("userid") userid: Long,
                       @Field("type") type: Int): LiveData<ApiResponse<ArrayList<Good>>>

    /**
     * Elements are parsed as Any, so each item has no fixed type and callers must read its fields
     * dynamically.
     */
    @FormUrlEncoded
    @POST("user/follow/{userid}")
    fun getFollowList(@Path("userid") userid: Long,
                      @Field("type") type: Int,
                      @Field("page") page: Int,
                      @Field("pagesize") pagesize: Int = PAGESIZE
    ): LiveData<ApiResponse<ArrayList<Any>>>

    /**
     * doFav and doFollow send the same three keys (userid, type, id) to different paths. type
     * tells the server what kind of thing id refers to.
     */
    @FormUrlEncoded
    @POST("user/fav/operate")
    fun doFav(@Field("userid") userid: Long,
              @Field("type") type: Int,
              @Field("id") id: Long): LiveData<ApiResponse<Any>>

    @FormUrlEncoded
    @POST("user/follow/operate")
    fun doFollow(@Field("userid") userid: Long,
                 @Field("type") type: Int,
                 @Field("id") id: Long): LiveData<ApiResponse<Any>>

    /**
     * Messages are addressed by receiver here. getMessageDetail and deleteMessage below identify
     * one conversation by the sendid and receiveid pair.
     */
    @FormUrlEncoded
    @POST("pushmsg/list")
    fun getMessageList(@Field("receiveid") id: Long): LiveData<ApiResponse<List<Message>>>

    @FormUrlEncoded
    @POST("pushmsg/detail")
    fun getMessageDetail(@Field("sendid") sendid: Long,
                         @Field("receiveid") receiveid: Long): LiveData<ApiResponse<List<Message>>>

    @FormUrlEncoded
    @POST("pushmsg/deletethis")
    fun deleteMessage(@Field("sendid") sendid: Long,
                      @Field("receiveid") receiveid: Long): LiveData<ApiResponse<Any>>

    /**
     * Sends only the id; data is untyped.
     */
    @FormUrlEncoded
    @POST("pushmsg/remindsend")
    fun remindSend(@Field("id") id: Long): LiveData<ApiResponse<Any>>

    @POST
    suspend fun downloadApk(@Url url: String): ResponseBody

    @POST("getversion")
    fun checkUpdate(): LiveData<ApiResponse<Version>>

    /**
     * userid goes into the path; the POST has an empty body.
     */
    @POST("user/detail/{userid}")
    fun getUserInfo(@Path("userid") userid: Long): LiveData<ApiResponse<User>>

    /**
     * Every field is required and sent together. The Kotlin parameter userid travels under the key
     * id.
     */
    @FormUrlEncoded
    @POST("user/edit")
    fun editUserInfo(
            @Field("id") userid: Long,
            @Field("avatar") avatar: String,
            @Field("mobile") mobile: String,
            @Field("gender") gender: String,
            @Field("nickname") nickname: String
    ): LiveData<ApiResponse<Any>>

    /**
     * Sends the old password under "password" and the new one under "newpassword", alongside
     * mobile.
     */
    @FormUrlEncoded
    @POST("user/editpassword")
    fun editPassword(
            @Field("mobile") mobile: String,
            @Field("newpassword") newPassword: String,
            @Field("password") password: String
    ): LiveData<ApiResponse<Any>>

    /**
     * userid fills the path, while idcard, name and paypassword go in the form.
     */
    @FormUrlEncoded
    @POST("user/pay/{userid}")
    fun setPayPassword(
            @Path("userid") userid: Long,
            @Field("idcard") idcard: String,
            @Field("name") name: String,
            @Field("paypassword") paypassword: String
    ): LiveData<ApiResponse<Any>>

    /**
     * Parses the level list into Growth objects; no input is sent.
     */
    @POST("level/list")
    fun getGrowthRule(): LiveData<ApiResponse<ArrayList<Growth>>>

    @FormUrlEncoded
    @POST("address/add/{userid}")
    fun addAddress(
            @Path("userid") userid: Long,
            @Field("address") address: String,
            @Field("city") city: String,
            @Field("district") district: String,
            @Field("mobile") mobile: String,
            @Field("province") province: String,
            @Field("realname") realname: String,
            @Field("is_deafult") is_default: String
    ): LiveData<ApiResponse<Any>>

    /**
     * The address id is the only input, carried in the path.
     */
    @POST("address/delete/{id}")
    fun deleteAddress(@Path("id") id: Long): LiveData<ApiResponse<Any>>

    /**
     * Returns List rather than ArrayList, with the usual page and pagesize keys.
     */
    @FormUrlEncoded
    @POST("address/list/{userid}")
    fun getAddressList(
            @Path("userid") userid: Long,
            @Field("page") page: Int,
            @Field("pagesize") pagesize: Int = PAGESIZE
    ): LiveData<ApiResponse<List<Address>>>

    /**
     * Like addAddress but also sends the address's own id, and uses the same "is_deafult" key.
     */
    @FormUrlEncoded
    @POST("address/edit/{userid}")
    fun editAddress(
            @Path("userid") userid: Long,
            @Field("id") id: Long,
            @Field("address") address: String,
            @Field("city") city: String,
            @Field("district") district: String,
            @Field("mobile") mobile: String,
            @Field("province") province: String,
            @Field("realname") realname: String,
            @Field("is_deafult") is_default: String
    ): LiveData<ApiResponse<Any>>

    //报名开店
    @FormUrlEncoded
    @POST("register/step1")
    fun openShopStep1(
            @Field("avatar") avatar: String,
            @Field("store_name") store_name: String,
            @Field("description") description: String,
            @Field("weixin") weixin: String,
            @Field("mobile") mobile: String,
            @Field("bg_image") bg_image: String,
            @Field("memberid") memberid: Long
    ): LiveData<ApiResponse<Step>>

    /**
     * Image and flag fields default to "", so a caller that omits them still sends those keys with
     * empty values. id is a String here, while openShopStep1 parses its answer into a Step.
     */
    @FormUrlEncoded
    @POST("register/step2")
    fun openShopStep2(
            @Field("id") id: String,
            @Field("categoryid") categoryid: String,
            @Field("businessid") businessid: String,
            @Field("sellid") sellid: String,
            @Field("realname") realname: String,
            @Field("idcard") idcard: String,
            @Field("idcard_front") idcard_front: String = "",
            @Field("idcard_back") idcard_back: String = "",
            @Field("idcard_hold") idcard_hold: String = "",
            @Field("business_license") business_license: String = "",
            @Field("bank_account") bank_account: String = "",
            @Field("isauction") isauction: String = "", //是否拍卖中心
            @Field("isdirect") isdirect: String = "", //是否工厂直销
            @Field("isquality") isquality: String = "", //是否品质商家
            @Field("postage") postage: String = "", //是否包邮
            @Field("refund") refund: String = "", //是否七天无理由
            @Field("isoem") isoem: String = "" //是否oem
    ): LiveData<ApiResponse<Any>>

    /**
     * No input; the POST body is empty.
     */
    @POST("register/get_info")
    fun getOpenShopInfo(): LiveData<ApiResponse<OpenInfo>>

    @Multipart
    @POST("uploadfile")
    fun uploadFile(
            @Part file: MultipartBody.Part,
            @Query("type") type: String
    ): LiveData<ApiResponse<String>>

    /**
     * Each list element becomes one part, in list order, and data lists one String per upload. An
     * empty list leaves the multipart body with no parts, and OkHttp refuses to build such a body
     * with IllegalStateException.
     */
    @Multipart
    @POST("uploadfiles")
    fun uploadFiles(
            @Part files: List<MultipartBody.Part>,
            @Query("type") type: String
    ): LiveData<ApiResponse<ArrayList<String>>>

    @POST("help/detail/{helpid}")
    fun getHelpDetail(@Path("helpid") helpid: Int): LiveData<ApiResponse<Help>>

    /**
     * The Kotlin parameter topic fills the {categoryid} path segment.
     */
    @POST("help/list/{categoryid}")
    fun getHelpList(@Path("categoryid") topic: Int): LiveData<ApiResponse<ArrayList<Category>>>

    @POST("help/top")
    fun getHelpTop(): LiveData<ApiResponse<ArrayList<Category>>>

    /**
     * data is a single String; nothing is sent.
     */
    @POST("getimid")
    fun getOffical(): LiveData<ApiResponse<String>>

    /**
     * getMerchCategory, getMerchSellcate and getMerchBusiness take no input and each parse a
     * single wrapper object.
     */
    @POST("merch/category")
    fun getMerchCategory(): LiveData<ApiResponse<MerchCategory>>

    @POST("merch/sellcate")
    fun getMerchSellcate(): LiveData<ApiResponse<MerchSellcate>>

    @POST("merch/businessentity")
    fun getMerchBusiness(): LiveData<ApiResponse<MerchBusiness>>

    /**
     * data is left as a raw JsonObject, so callers read its keys by name.
     */
    @FormUrlEncoded
    @POST("merch/impression")
    fun getShopImpression(@Field("merchid") merchid: Long,
                    @Field("type") type: Int): LiveData<ApiResponse<JsonObject>>

    /**
     * price is a Float, which Retrofit turns into text with its string conversion, by default
     * toString. 12.5f goes as "12.5", but values of 10,000,000 or more go in exponent form, for
     * example "1.0E7". couponid is a String while the other ids are Longs.
     */
    @FormUrlEncoded
    @POST("order/submit")
    fun submitOrder(@Field("addressid") addressid: Long,
                    @Field("couponid") couponid: String,
                    @Field("merchid") merchid: Long,
                    @Field("goodid") goodid: Long,
                    @Field("userid") userid: Long,
                    @Field("num") num: Int,
                    @Field("price") price: Float
    ): LiveData<ApiResponse<Any>>

    /**
     * Defaults to 1000 items per page. Parses entity.Order, written out in full because the
     * unqualified Order in this interface is the shop one.
     */
    @FormUrlEncoded
    @POST("order/list")
    fun getOrderList(
            @Field("status") status: Int,
            @Field("userid") userid: Long,
            @Field("page") page: Int,
            @Field("pagesize") pagesize: Int = 1000
    ): LiveData<ApiResponse<ArrayList<com.norrefen.livemall.entity.Order>>>

    /**
     * The order is identified by its order number String, not by a numeric id.
     */
    @FormUrlEncoded
    @POST("order/detail")
    fun getOrderDetail(@Field("orderno") orderno: String): LiveData<ApiResponse<OrderDetail>>

    @POST("order/dict")
    fun getOrderDict(): LiveData<ApiResponse<ArrayList<OrderDict>>>

    /**
     * Images and score are sent as plain Strings, so the caller builds any list of image URLs into
     * one value.
     */
    @FormUrlEncoded
    @POST("order/comment")
    fun comment(
            @Field("id") id: Long,
            @Field("comment") comment: String,
            @Field("imgurl") imgurl: String,
            @Field("score") score: String
    ): LiveData<ApiResponse<Any>>

    /**
     * Sends only the order id to order/delivery; data is untyped.
     */
    @FormUrlEncoded
    @POST("order/delivery")
    fun receive(@Field("id") id: Long): LiveData<ApiResponse<Any>>

    /**
     * The Kotlin parameter context is sent under the key "context", and imgs is one String holding
     * whatever image list the caller builds.
     */
    @FormUrlEncoded
    @POST("order/back")
    fun refund(
            @Field("id") id: Long,
            @Field("type") type: Int,
            @Field("reason") reason: String,
            @Field("context") context: String,
            @Field("imgs") imgs: String
    ): LiveData<ApiResponse<Any>>

    @FormUrlEncoded
    @POST("order/backdetail")
    fun getReturnDetail(@Field("id") id: Long): LiveData<ApiResponse<ReturnDetail>>

    /**
     * Takes the same id as getReturnDetail and posts it to order/undo.
     */
    @FormUrlEncoded
    @POST("order/undo")
    fun cancelReturn(@Field("id") id: Long): LiveData<ApiResponse<Any>>

    @FormUrlEncoded
    @POST("order/editaddress")
    fun changeAddress(@Field("id") id: Long,
                      @Field("addressid") addressid: Long): LiveData<ApiResponse<Any>>

    /**
     * type tells the server which shipment of the order id to track; data is untyped.
     */
    @FormUrlEncoded
    @POST("express")
    fun getOrderExpress(
            @Field("id") id: Long,
            @Field("type") type: Int
    ): LiveData<ApiResponse<Any>>

    /**
     * The Kotlin parameter status is sent under the key "state".
     */
    @FormUrlEncoded
    @POST("help/commit")
    fun feedback(
            @Field("content") content: String,
            @Field("imgs") imgs: String,
            @Field("state") status: Int,
            @Field("type") type: Int,
            @Field("userid") userid: Long
    ): LiveData<ApiResponse<Any>>

    @FormUrlEncoded
    @POST("order/backaddress")
    fun getReturnAddress(@Field("id") id: Long): LiveData<ApiResponse<Address>>

    /**
     * Sends the courier number as sn, with the courier's name and code in separate keys.
     */
    @FormUrlEncoded
    @POST("order/backexpress")
    fun fillExpress(
            @Field("id") id: Long,
            @Field("sn") sn: String,
            @Field("expressname") expressname: String,
            @Field("express") express: String,
            @Field("remark") remark: String
    ): LiveData<ApiResponse<Any>>

    /**
     * The whole path is the caller's string, inserted as one segment. Retrofit percent-encodes a
     * slash in the value, so "a/b" goes as "a%2Fb" and cannot reach a deeper path.
     */
    @POST("{type}")
    fun getPolicy(@Path("type") type: String): LiveData<ApiResponse<Policy>>

    /**
     * Fixed path with no fields, so it always fetches the list for category 0 in whatever page
     * size the server chooses.
     */
    @POST("merch/list/0")
    fun getPYShopList(): LiveData<ApiResponse<ArrayList<Shop>>>

    /**
     * Wallet data is parsed into the User type.
     */
    @FormUrlEncoded
    @POST("user/mypackage")
    fun getWallet(@Field("userid") userid: Long): LiveData<ApiResponse<User>>

    /**
     * pay2, pay, payBond and payRefund return PayRequest directly, not inside ApiResponse, so the
     * response body itself is parsed into PayRequest. Amounts are Strings the caller formats. A
     * non-2xx status throws.
     */
    @FormUrlEncoded
    @POST("pay/ordertest")
    suspend fun pay2(@Field("merOrderId") id: String,
                     @Field("totalAmount") money: String,
                     @Field("type") type: String): PayRequest

    @FormUrlEncoded
    @POST("pay/paymoney")
    suspend fun payBond(@Field("totalAmount") price: String,
                        @Field("type") type: String,
                        @Field("merchid") merch: String): PayRequest

    /**
     * payWx takes an existing order id; payWx2 below identifies the merchant instead. Both wrap a
     * WXRequest in ApiResponse.
     */
    @FormUrlEncoded
    @POST("pay/wxorder")
    fun payWx(@Field("merOrderId") id: String,
              @Field("totalAmount") money: String): LiveData<ApiResponse<WXRequest>>

    @FormUrlEncoded
    @POST("pay/wxpaymoney")
    fun payWx2(@Field("merchid") merch: String,
                        @Field("totalAmount") money: String): LiveData<ApiResponse<WXRequest>>

    /**
     * Posts the order id together with a free-form message String.
     */
    @FormUrlEncoded
    @POST("pay/ordersuccess")
    fun uploadPayInfo(@Field("merOrderId") id: String,
                      @Field("message") message: String): LiveData<ApiResponse<Any>>

    /**
     * queryPayResult and queryRefundInfo both parse into PayResult but post to different paths.
     */
    @FormUrlEncoded
    @POST("pay/orderquery")
    fun queryPayResult(@Field("merOrderId") id: String): LiveData<ApiResponse<PayResult>>

    @FormUrlEncoded
    @POST("pay/order")
    suspend fun pay(@Field("merOrderId") id: String,
                     @Field("totalAmount") money: String,
                     @Field("type") type: String): PayRequest

    /**
     * Sends the order id and amount; data is untyped.
     */
    @FormUrlEncoded
    @POST("pay/getorderprice")
    fun getOrderPrice(@Field("merOrderId") id: String,
                      @Field("totalAmount") money: String): LiveData<ApiResponse<Any>>

    /**
     * The amount travels under refundAmount, not totalAmount as in the pay calls.
     */
    @FormUrlEncoded
    @POST("pay/refund")
    suspend fun payRefund(@Field("merOrderId") id: String,
                     @Field("refundAmount") money: String): PayRequest

    @FormUrlEncoded
    @POST("pay/backorderQuery")
    fun queryRefundInfo(@Field("merOrderId") id: String): LiveData<ApiResponse<PayResult>>

    /*
    新商户相关接口
     */
    @FormUrlEncoded
    @POST("merch/check_open")
    fun checkOpen(@Field("id") id: Long): LiveData<ApiResponse<Status>>

    /**
     * Posts only the merchant id; checkOpen above reads the open state into Status.
     */
    @FormUrlEncoded
    @POST("merch/do_open")
    fun doOpen(@Field("id") id: Long): LiveData<ApiResponse<Any>>

    @FormUrlEncoded
    @POST("merch/get_merchinfo")
    fun getMerchInfo(@Field("id") id: Long): LiveData<ApiResponse<com.norrefen.livemall.entity.shop.Merch>>

    /**
     * Paths under merchgoods wrap their lists in ListData or Page instead of a bare ArrayList.
     */
    @POST("merchgoods/get_warehouse_list")
    fun getWarehouse(): LiveData<ApiResponse<ListData<Warehouse>>>

    /**
     * The merchant id travels under the key merchid, while getWarehouse sends nothing.
     */
    @FormUrlEncoded
    @POST("merchgoods/get_warehouse_info")
    fun getWarehouseInfo(@Field("merchid") id: Long): LiveData<ApiResponse<WarehouseInfo>>

    /**
     * Parses shop.Category, which differs from the imported entity.Category used by the buyer-side
     * category calls.
     */
    @POST("merchgoods/get_goods_cate")
    fun getGoodCategory(): LiveData<ApiResponse<ListData<com.norrefen.livemall.entity.shop.Category>>>

    @POST("merchgoods/get_material_list")
    fun getMaterial(): LiveData<ApiResponse<ListData<com.norrefen.livemall.entity.shop.Material>>>

    /**
     * A separate endpoint and a separate type from getVideoCategory, which parses entity.Category.
     */
    @POST("merchvideo/get_video_cate")
    fun getVideoCategory2(): LiveData<ApiResponse<ListData<com.norrefen.livemall.entity.shop.Category>>>

    /**
     * pageindex has no default but follows parameters that do. A caller that skips any filter must
     * therefore pass pageindex by name. Unset filters are still sent as empty strings, and the
     * result is a Page of shop Good.
     */
    @FormUrlEncoded
    @POST("merchgoods/get_goods_list_merch")
    fun getGoodList(@Field("merchid") id: Long,
                    @Field("warehouse") warehouse: String = "",
                    @Field("type") type: String = "",
                    @Field("category_id") category: String = "",
                    @Field("sn") sn: String = "",
                    @Field("title") title: String = "",
                    @Field("price_start") start: String = "",
                    @Field("price_end") end: String = "",
                    @Field("date") date: String = "",
                    @Field("sort") sort: String = "",
                    @Field("pageindex") pageindex: Int,
                    @Field("pagesize") pagesize: Int = PAGESIZE
    ): LiveData<ApiResponse<Page<com.norrefen.livemall.entity.shop.Good>>>

    /**
     * Posts the id in the form, unlike getGoodDetail, which puts it in the path, and parses the
     * shop Good type.
     */
    @FormUrlEncoded
    @POST("merchgoods/get_goods_detail")
    fun getGoodDetail2(@Field("id") id: Long): LiveData<ApiResponse<com.norrefen.livemall.entity.shop.Good>>

    /**
     * The good id is the only field.
     */
    @FormUrlEncoded
    @POST("merchgoods/del_goods")
    fun deleteGood(@Field("id") id: Long): LiveData<ApiResponse<Any>>

    /**
     * Overloads the buyer searchGood. This one is chosen when the first argument is a Long
     * merchid, and it posts to merchgoods/ser_goods with a keyword.
     */
    @FormUrlEncoded
    @POST("merchgoods/ser_goods")
    fun searchGood(@Field("merchid") merchid: Long,
                   @Field("keyword") keyword: String,
                   @Field("type") type: String
    ): LiveData<ApiResponse<ListData<com.norrefen.livemall.entity.shop.Good>>>

    /**
     * Order here is the imported entity.shop.Order, wrapped in Page.
     */
    @FormUrlEncoded
    @POST("merch/get_live_order_list")
    fun getLiveOrderList(@Field("merchid") id: Long,
                         @Field("pageindex") pageindex: Int,
                         @Field("pagesize") pagesize: Int = PAGESIZE
    ): LiveData<ApiResponse<Page<Order>>>

    /**
     * type defaults to "" and comes before the required pageindex, so callers that rely on the
     * default must name pageindex.
     */
    @FormUrlEncoded
    @POST("merchorder/get_order_list_merch")
    fun getMerchOrderList(@Field("merchid") id: Long,
                          @Field("type") type: String = "",
                          @Field("pageindex") pageindex: Int,
                          @Field("pagesize") pagesize: Int = PAGESIZE
    ): LiveData<ApiResponse<Page<Order>>>

    /**
     * merchid goes into the path, the page key is "page", and pagesize defaults to 1000.
     */
    @FormUrlEncoded
    @POST("good/merchants/{merchid}")
    fun getMerchQualityList(@Path("merchid") merchid: Long, @Field("page") page: Int,
                            @Field("pagesize") pagesize: Int = 1000
    ): LiveData<ApiResponse<ArrayList<Good>>>

    /**
     * status defaults to "", so an unfiltered call sends status with an empty value.
     */
    @FormUrlEncoded
    @POST("merchauction/get_goods_list")
    fun getAuctionList2(@Field("merchid") id: Long,
                        @Field("status") status: String = "",
                        @Field("pageindex") pageindex: Int,
                        @Field("pagesize") pagesize: Int = PAGESIZE
    ): LiveData<ApiResponse<Page<Auction>>>

    /**
     * Written out in full because an unqualified Number would mean kotlin.Number.
     */
    @FormUrlEncoded
    @POST("merchauction/count_auction_goods")
    fun getAuctionCount(@Field("merchid") id: Long): LiveData<ApiResponse<com.norrefen.livemall.entity.shop.Number>>

    /**
     * All the merchlots calls identify the good under the key goodsid, with the s.
     */
    @FormUrlEncoded
    @POST("merchlots/get_main_order")
    fun getMainOrder(@Field("goodsid") id: Long): LiveData<ApiResponse<Main>>

    @FormUrlEncoded
    @POST("merchlots/get_lots_result")
    fun getLotsResult(@Field("goodsid") id: Long): LiveData<ApiResponse<ArrayList<Lots>>>

    /**
     * Parses chipped orders into the same Lots type as getLotsResult.
     */
    @FormUrlEncoded
    @POST("merchlots/get_chipped_order")
    fun getChippedOrder(@Field("goodsid") goodid: Long): LiveData<ApiResponse<ArrayList<Lots>>>

    @FormUrlEncoded
    @POST("merchlots/get_lots_info")
    fun getLotsInfo(@Field("goodsid") id: Long): LiveData<ApiResponse<ArrayList<Record>>>

    /**
     * imgs and videos are single Strings, so several files travel in whatever joined form the
     * caller builds. data lists Draw records.
     */
    @FormUrlEncoded
    @POST("merchlots/draw_lots")
    fun drawLots(@Field("merchid") merchid: Long,
                 @Field("goodsid") id: Long,
                 @Field("imgs") imgs: String,
                 @Field("videos") videos: String
    ): LiveData<ApiResponse<ArrayList<Draw>>>

    /**
     * Same key set as drawLots plus an Int type, posted to add_lots_info; data is untyped.
     */
    @FormUrlEncoded
    @POST("merchlots/add_lots_info")
    fun addLotsInfo(@Field("goodsid") id: Long,
                    @Field("merchid") merchid: Long,
                    @Field("imgs") imgs: String,
                    @Field("type") type: Int,
                    @Field("videos") videos: String
    ): LiveData<ApiResponse<Any>>

    /**
     * The good id is the only field.
     */
    @FormUrlEncoded
    @POST("merchlots/send_lots")
    fun sendLots(@Field("goodsid") id: Long): LiveData<ApiResponse<Any>>

    /**
     * ids is one String, so several goods are updated in one call in whatever separated form the
     * caller builds. All five keys are always sent.
     */
    @FormUrlEncoded
    @POST("merchgoods/upd_goods_state")
    fun updGoodStateJP(@Field("ids") ids: String,
                       @Field("state") state: Int,
                       @Field("type") type: Int,
                       @Field("auction_start_time") start: String,
                       @Field("auction_end_time") end: String
    ): LiveData<ApiResponse<Any>>

    /**
     * Posts id and type to merchauction/pull_goods.
     */
    @FormUrlEncoded
    @POST("merchauction/pull_goods")
    fun shelf(@Field("id") id: Long,
              @Field("type") type: Int
    ): LiveData<ApiResponse<Any>>

    /**
     * Merchant overload of getVideoList, told apart by its (Long, String, Int, Int) parameters. It
     * sends the category as the String key "category" and pages with pageindex.
     */
    @FormUrlEncoded
    @POST("merchvideo/get_video_list")
    fun getVideoList(@Field("userid") userid: Long,
                     @Field("category") categoryid: String,
                     @Field("pageindex") pageindex: Int,
                     @Field("pagesize") pagesize: Int = PAGESIZE
    ): LiveData<ApiResponse<Page<Video>>>

    /**
     * good_id is a String while category is an Int, so the linked good is sent as text.
     */
    @FormUrlEncoded
    @POST("merchvideo/add_video")
    fun addVideo(@Field("userid") userid: Long,
                     @Field("img") img: String,
                     @Field("video") video: String,
                     @Field("name") name: String,
                     @Field("content") content: String,
                     @Field("good_id") goodid: String,
                     @Field("category") categoryid: Int
    ): LiveData<ApiResponse<Any>>

    /**
     * Same keys as addVideo, plus the video's id.
     */
    @FormUrlEncoded
    @POST("merchvideo/upd_video")
    fun editVideo(@Field("id") id: Long,
                  @Field("userid") userid: Long,
                 @Field("img") img: String,
                 @Field("video") video: String,
                 @Field("name") name: String,
                 @Field("content") content: String,
                 @Field("good_id") goodid: String,
                 @Field("category") categoryid: Int
    ): LiveData<ApiResponse<Any>>

    //删除视频
    @FormUrlEncoded
    @POST("merchvideo/del_video")
    fun addVideo(@Field("id") id: Long
    ): LiveData<ApiResponse<Any>>

    /**
     * Parses a ListData of the shop Good type for one live room.
     */
    @FormUrlEncoded
    @POST("merchlive/get_live_goods_list_merch")
    fun getLiveGoodList(@Field("liveid") id: Long): LiveData<ApiResponse<ListData<com.norrefen.livemall.entity.shop.Good>>>

    @FormUrlEncoded
    @POST("merchlive/del_live_goods")
    fun deleteLiveGood(@Field("id") id: Long): LiveData<ApiResponse<Any>>

    /**
     * Every value except liveid and type is a String, so the caller formats prices and times.
     */
    @FormUrlEncoded
    @POST("merch/publiclivedgood")
    fun publishGood(@Field("liveid") id: Long,
                    @Field("img") img: String,
                    @Field("name") name: String,
                    @Field("type") type: Int,
                    @Field("price") price: String,
                    @Field("stepprice") stepprice: String,
                    @Field("starttime") starttime: String,
                    @Field("endtime") endtime: String,
                    @Field("tomemberid") tomemberid: String,
                    @Field("delaytime") delaytime: String
    ): LiveData<ApiResponse<Any>>

    /**
     * The Kotlin id parameter is sent as mer_id. Auction, shipping and chipped fields default to
     * "" and are still sent empty when omitted.
     */
    @FormUrlEncoded
    @POST("merchgoods/add_goods")
    fun addGood(
            @Field("mer_id") id: Long,
            @Field("type") type: Int,
            @Field("category_id") catid: Int,
            @Field("place") place: String,
            @Field("spec") spec: String,
            @Field("material") material: String,
            @Field("title") title: String,
            @Field("description") description: String,
            @Field("stock") stock: Int,
            @Field("warehouse") warehouse: String,
            @Field("productprice") productprice: String,
            @Field("marketprice") marketprice: String,
            @Field("freeshipping") freeshipping: Int,
            @Field("thumb") thumb: String,
            @Field("thumbs") thumbs: String,
            @Field("weight") weight: String,
            @Field("stepprice") stepprice: String = "",
            @Field("delaytime") delaytime: String = "",
            @Field("auction_start_time") starttime: String = "",
            @Field("auction_end_time") endtime: String = "",
            @Field("expressprice") expressprice: String = "",
            @Field("ischipped") ischipped: String = "",
            @Field("chipped_num") num: String = "",
            @Field("chipped_price") chipped_price: String = ""
    ): LiveData<ApiResponse<Any>>


    /**
     * state is required but comes after several defaulted parameters, so callers that skip any of
     * those must pass state by name. Unlike addGood, this sends sn and startprice, and it has no
     * marketprice or chipped fields.
     */
    @FormUrlEncoded
    @POST("merchgoods/upd_goods")
    fun editGood(
            @Field("id") id: Long,
            @Field("mer_id") merch: Long,
            @Field("type") type: Int,
            @Field("category_id") catid: Int,
            @Field("place") place: String,
            @Field("spec") spec: String,
            @Field("material") material: String,
            @Field("title") title: String,
            @Field("description") description: String,
            @Field("sn") sn: String,
            @Field("stock") stock: Int,
            @Field("warehouse") warehouse: String,
            @Field("productprice") productprice: String,
            @Field("freeshipping") freeshipping: Int,
            @Field("thumb") thumb: String,
            @Field("thumbs") thumbs: String,
            @Field("weight") weight: String,
            @Field("stepprice") stepprice: String = "",
            @Field("delaytime") delaytime: String = "",
            @Field("auction_start_time") starttime: String = "",
            @Field("auction_end_time") endtime: String = "",
            @Field("startprice") startprice: String = "",
            @Field("state") status: Int,
            @Field("expressprice") expressprice: String = ""
    ): LiveData<ApiResponse<Any>>

    /**
     * Parses the room check into the shop Status type.
     */
    @FormUrlEncoded
    @POST("merchlive/check_room")
    fun checkLiveRoom(@Field("id") id: Long): LiveData<ApiResponse<Status>>

    /**
     * The live room's preview: type 0 reads it, 1 saves it (the image only when given), 2 cancels
     * it. data is the preview as stored after the call.
     */
    @FormUrlEncoded
    @POST("merchlive/upd_live_preview")
    fun updLivePreview(@Field("type") type: Int,
                       @Field("id") id: Long,
                       @Field("preview_time") time: String = "",
                       @Field("live_img") img: String = "",
                       @Field("live_theme") theme: String = ""): LiveData<ApiResponse<com.norrefen.livemall.entity.shop.LivePreview>>

    /**
     * Sends the room id and one image String.
     */
    @FormUrlEncoded
    @POST("merchlive/upd_live_img")
    fun updLiveImg(@Field("id") id: Long,
                   @Field("live_img") img: String): LiveData<ApiResponse<Any>>

    /**
     * Parses shop.Category for live rooms, a separate endpoint from getLiveCategory.
     */
    @POST("merchlive/get_live_cate")
    fun getLiveCategory2(): LiveData<ApiResponse<ListData<com.norrefen.livemall.entity.shop.Category>>>

    /**
     * A suspend call returning ApiResponse<Any>. A non-2xx status throws rather than returning a
     * wrapper, so the caller needs a try/catch inside its coroutine.
     */
    @FormUrlEncoded
    @POST("merchlive/upd_live_status")
    suspend fun optLiveRoom(@Field("id") id: Long,
                        @Field("type") type: Int,
                        @Field("livetype") livetype: Int): ApiResponse<Any>

    /**
     * Despite its name, ids is a single Long sent under good_id, so each call adds one good.
     */
    @FormUrlEncoded
    @POST("merchlive/add_live_goods")
    fun addLiveGood(@Field("good_id") ids: Long,
                    @Field("liveid") id: Long): LiveData<ApiResponse<Any>>

    /**
     * cat is a String category id, while the room's name and image are plain Strings.
     */
    @FormUrlEncoded
    @POST("merchlive/add_room_apply")
    fun applyLiveRoom(@Field("merch_id") merch: Long,
                      @Field("categoryid") cat: String,
                      @Field("name") name: String,
                      @Field("img") img: String): LiveData<ApiResponse<Any>>

    /**
     * The same endpoint as getExpressCompany, parsed into ListData of Company here and into
     * CompanyList there. Only the parsing differs.
     */
    @POST("merchorder/get_express_list")
    fun getExpressList(): LiveData<ApiResponse<ListData<Company>>>

    /**
     * The courier number goes as expresssn, and the courier's id, name and code go in three more
     * keys.
     */
    @FormUrlEncoded
    @POST("merchorder/send_order_merch")
    fun send(@Field("id") id: Long,
             @Field("expresssn") sn: String,
             @Field("expressid") eid: String,
             @Field("expressname") ename: String,
             @Field("express") express: String): LiveData<ApiResponse<Any>>

    /**
     * The parent order id goes as "id", and results use the shop Order type.
     */
    @FormUrlEncoded
    @POST("merchorder/get_children_order_list")
    fun getPorderList(@Field("id") id: Long,
                      @Field("pageindex") pageindex: Int,
                      @Field("pagesize") pagesize: Int = PAGESIZE
    ): LiveData<ApiResponse<Page<Order>>>

    @FormUrlEncoded
    @POST("merchorder/get_refund_info")
    fun getRefundInfo(@Field("orderid") id: Long): LiveData<ApiResponse<Refund>>

    /**
     * The Kotlin id2 parameter carries the decision under the key opt.
     */
    @FormUrlEncoded
    @POST("merchorder/audit_order_merch")
    fun optRefund(@Field("refundid") id: Long,
                  @Field("opt") id2: Int): LiveData<ApiResponse<Any>>

    /**
     * getMerchReport parses Duration and getFinanceReport parses Finance, each from the merchant
     * id alone.
     */
    @FormUrlEncoded
    @POST("merchreport/get_merch_report")
    fun getMerchReport(@Field("merchid") id: Long): LiveData<ApiResponse<Duration>>

    @FormUrlEncoded
    @POST("merchreport/get_finance_report")
    fun getFinanceReport(@Field("merchid") id: Long): LiveData<ApiResponse<Finance>>

    /**
     * getOkList, getRefundList, getPayList and getEarnList share one shape. The Kotlin parameter
     * id2 is the pageindex, and each returns a Page of shop Order.
     */
    @FormUrlEncoded
    @POST("merchreport/get_ok_list")
    fun getOkList(@Field("merchid") id: Long,
                  @Field("pageindex") id2: Int,
                  @Field("pagesize") pagesize: Int = PAGESIZE
    ): LiveData<ApiResponse<Page<Order>>>

    @FormUrlEncoded
    @POST("merchreport/get_refund_list")
    fun getRefundList(@Field("merchid") id: Long,
                      @Field("pageindex") id2: Int,
                      @Field("pagesize") pagesize: Int = PAGESIZE
    ): LiveData<ApiResponse<Page<Order>>>

    @FormUrlEncoded
    @POST("merchreport/get_pay_list")
    fun getPayList(@Field("merchid") id: Long,
                      @Field("pageindex") id2: Int,
                      @Field("pagesize") pagesize: Int = PAGESIZE
    ): LiveData<ApiResponse<Page<Order>>>

    @FormUrlEncoded
    @POST("merchreport/get_earn_list")
    fun getEarnList(@Field("merchid") id: Long,
                      @Field("pageindex") id2: Int,
                      @Field("pagesize") pagesize: Int = PAGESIZE
    ): LiveData<ApiResponse<Page<Order>>>

    /**
     * Merchant coupons in ListData. The buyer's getCouponList further down is a different
     * endpoint.
     */
    @FormUrlEncoded
    @POST("merchcoupon/get_coupon_list")
    fun getCouponList2(@Field("merch_id") id: Long): LiveData<ApiResponse<ListData<Coupon>>>

    /**
     * The Kotlin names differ from the wire keys: pricelim is sent as useprice and price as rate.
     */
    @FormUrlEncoded
    @POST("merchcoupon/add_coupon")
    fun addCoupon(@Field("merch_id") merchid: Long,
                      @Field("useprice") pricelim: String,
                      @Field("rate") price: String,
                      @Field("start_date") starttime: String,
                      @Field("end_date") endtime: String,
                      @Field("num") num: String): LiveData<ApiResponse<Any>>

    /**
     * Same endpoint as getExpressList, but parsed into CompanyList.
     */
    @POST("merchorder/get_express_list")
    fun getExpressCompany(): LiveData<ApiResponse<CompanyList>>

    /**
     * Parses shop.Message, unlike getMessageList, which parses the imported entity.Message.
     */
    @FormUrlEncoded
    @POST("merchmsg/get_msg_list")
    fun getMessageList2(@Field("memberid") id: Long,
                        @Field("pageindex") id2: Int, @Field("pagesize") pagesize: Int = PAGESIZE
    ): LiveData<ApiResponse<ArrayList<com.norrefen.livemall.entity.shop.Message>>>

    @POST("user/consultlist")
    fun getConsultList(): LiveData<ApiResponse<List<String>>>

    /**
     * The Kotlin parameter id carries the consult title under the key title, as returned by
     * getConsultList.
     */
    @FormUrlEncoded
    @POST("user/consult")
    fun getConsultDetail(@Field("title") id: String): LiveData<ApiResponse<String>>

    /**
     * Same keys and result type as getLiveList, posted to share/list.
     */
    @FormUrlEncoded
    @POST("share/list")
    fun getShareCategoryList(
        @Field("categoryid") id: String,
        @Field("type") type: Int,
        @Field("page") page: Int,
        @Field("pagesize") pagesize: Int = PAGESIZE
    ): LiveData<ApiResponse<LiveCategory>>

    @POST("share/topcategory")
    fun getShareCategory(): LiveData<ApiResponse<ArrayList<Category>>>

    /**
     * The order id is a Long here, while getChippedDetail sends it as a String.
     */
    @FormUrlEncoded
    @POST("share/orderdetail")
    fun getShareDetail(@Field("orderid") orderid: Long): LiveData<ApiResponse<JointDetail>>

    @FormUrlEncoded
    @POST("share/goodlist")
    fun getShareGoods(@Field("liveid") id: Long): LiveData<ApiResponse<ArrayList<Good>>>

    /**
     * price is a String, so the caller formats the amount.
     */
    @FormUrlEncoded
    @POST("share/pay")
    fun sharePay(@Field("id") id: Long, @Field("price") price: String): LiveData<ApiResponse<Any>>

    /**
     * Parses entity.Order in a List, so the result is not the shop Order type.
     */
    @FormUrlEncoded
    @POST("share/myshare")
    fun getMyShareList(@Field("userid") userid: Long,
                       @Field("status") status: Int): LiveData<ApiResponse<List<com.norrefen.livemall.entity.Order>>>

    /**
     * Like submitOrder but without a coupon and with an Int isprepay. price is still a Float.
     */
    @FormUrlEncoded
    @POST("share/submit")
    fun submitJoint(@Field("addressid") addressid: Long,
                    @Field("merchid") merchid: Long,
                    @Field("goodid") goodid: Long,
                    @Field("userid") userid: Long,
                    @Field("num") num: Int,
                    @Field("price") price: Float,
                    @Field("isprepay") isprepay: Int
    ): LiveData<ApiResponse<Any>>

    /**
     * Every optional key defaults to "" and is therefore sent with an empty value, not omitted;
     * Retrofit drops only null fields, and these parameters cannot be null. The Kotlin parameter
     * userid travels as id.
     */
    @FormUrlEncoded
    @POST("merch/upd_merchinfo")
    fun updateMerchInfo(
            @Field("id") userid: Long,
            @Field("link") link: String="",
            @Field("mobile") mobile: String="",
            @Field("deposit") deposit: String = "",
            @Field("defaults_open") defaults_open: String = "",
            @Field("defaults_num") defaults_num: String = "",
            @Field("refund_open") refund_open: String = "",
            @Field("refund_num") refund_num: String = "",
            @Field("level_open") level_open: String = "",
            @Field("isstep") isstep: String = "",
            @Field("autodeduct") autodeduct: String = "",
            @Field("store_name") store_name: String= "",
            @Field("description") description: String = "",
            @Field("avatar") avatar: String = "",
            @Field("refund_address") refund_address: String = "",
            @Field("refund_mobile") refund_mobile: String = "",
            @Field("refund_link") refund_link: String = ""
    ): LiveData<ApiResponse<Any>>

    /**
     * All values except liveid are Strings, so the caller formats prices and times.
     */
    @FormUrlEncoded
    @POST("merch/publicshare")
    fun addJoint(
            @Field("liveid") id: Long,
            @Field("name") name: String,
            @Field("material") material: String,
            @Field("chipped_num") num: String,
            @Field("price") price: String,
            @Field("chipped_price") chipped_price: String,
            @Field("auction_start_time") starttime: String,
            @Field("auction_end_time") endtime: String,
            @Field("img") img: String
    ): LiveData<ApiResponse<Any>>

    /**
     * Parses ChippedOrder for the merchant, filtered by an Int type.
     */
    @FormUrlEncoded
    @POST("merch/sharelist")
    fun getChippedList(@Field("merchid") id: Long,
                    @Field("type") type: Int
    ): LiveData<ApiResponse<ArrayList<ChippedOrder>>>

    /**
     * Sends the order id as a String.
     */
    @FormUrlEncoded
    @POST("merch/sharedetail")
    fun getChippedDetail(@Field("orderid") orderid: String): LiveData<ApiResponse<ChippedDetail>>

    /**
     * day defaults to "" and comes after pagesize, so a caller setting day while keeping the
     * default page size must pass day by name.
     */
    @FormUrlEncoded
    @POST("merch/get_follow_list")
    fun getFollowList2(@Field("merchid") id: Long,
                    @Field("pageindex") pageindex: Int,
                    @Field("pagesize") pagesize: Int = PAGESIZE,
                    @Field("day") day: String = ""
    ): LiveData<ApiResponse<Page<Customer>>>

    /**
     * Blocked customers use the same Page of Customer as the follower list.
     */
    @FormUrlEncoded
    @POST("merch/get_black_list_merch")
    fun getBlackList(@Field("merchid") id: Long,
                       @Field("pageindex") pageindex: Int,
                       @Field("pagesize") pagesize: Int = PAGESIZE
    ): LiveData<ApiResponse<Page<Customer>>>

    /**
     * Adding sends the merchant and member ids. deleteBlackList below sends one id under the key
     * id, taken from its memberid parameter.
     */
    @FormUrlEncoded
    @POST("merch/add_black_merch")
    fun addBlackList(@Field("merchid") id: Long,
                     @Field("memberid") memberid: Long
    ): LiveData<ApiResponse<Any>>

    @FormUrlEncoded
    @POST("merch/del_black_merch")
    fun deleteBlackList(@Field("id") memberid: Long
    ): LiveData<ApiResponse<Any>>

    /**
     * Merchant overload of getLiveList, picked by its Long first argument. It pages with pageindex
     * via the parameter id2 and parses a Page of Live.
     */
    @FormUrlEncoded
    @POST("merch/get_live_list")
    fun getLiveList(@Field("merchid") id: Long,
                    @Field("pageindex") id2: Int,
                    @Field("pagesize") pagesize: Int = PAGESIZE
    ): LiveData<ApiResponse<Page<Live>>>

    /**
     * Identifies the new admin by mobile, while deleteAdmin identifies one by memberid.
     */
    @FormUrlEncoded
    @POST("merch/set_admin")
    fun addAdmin(@Field("merchid") id: Long,
                 @Field("mobile") mobile: String): LiveData<ApiResponse<Any>>

    @FormUrlEncoded
    @POST("merch/admin_list")
    fun getAdminList(@Field("merchid") id: Long): LiveData<ApiResponse<ArrayList<Account>>>

    @FormUrlEncoded
    @POST("merch/delete_admin")
    fun deleteAdmin(@Field("merchid") id: Long,
                 @Field("memberid") memberid: Long): LiveData<ApiResponse<Any>>

    /**
     * Every value except merchid is a String; money keeps whatever decimal text the caller gives.
     */
    @FormUrlEncoded
    @POST("merch/withdrawalapply")
    fun withdraw(@Field("merchid") id: Long,
                 @Field("name") name: String,
                 @Field("type") type: String,
                 @Field("card") card: String,
                 @Field("money") money: String
    ): LiveData<ApiResponse<Any>>

    /**
     * The caller gives the full URL and the raw body. The body is sent exactly as built, with its
     * own content type, and the answer parses into IMResp rather than ApiResponse. A non-2xx
     * status throws.
     */
    @POST
    suspend fun updateNick(@Url url: String, @Body body: RequestBody): IMResp

    /**
     * userid goes into the path; the result is a list of MerchVoucher.
     */
    @POST("user/coupon/{userid}")
    fun getCouponList(@Path("userid") id: Long): LiveData<ApiResponse<ArrayList<MerchVoucher>>>

    /*
    银行卡、提现、余额
     */
    @POST("bank/banks")
    fun bankCardList(): LiveData<ApiResponse<ArrayList<com.norrefen.livemall.entity.BankCardBean>>>

    /**
     * No userid field is sent, so the body is empty.
     */
    @POST("bank/list")
    fun bankListByUserId(): LiveData<ApiResponse<ArrayList<com.norrefen.livemall.entity.BankCardListBean>>>

    /**
     * Every bank-card value is a required String, with userid a Long.
     */
    @FormUrlEncoded
    @POST("bank/add")
    fun addBankCard(@Field("userid") userid: Long,
                    @Field("card") card: String,
                    @Field("name") name: String,
                    @Field("opening") opening: String,
                    @Field("phone") phone: String,
                    @Field("id_card") id_card: String): LiveData<ApiResponse<Any>>

    /**
     * Same keys as addBankCard, plus the card record's id as a String.
     */
    @FormUrlEncoded
    @POST("bank/edit")
    fun updBankByUserId(@Field("userid") userid: Long,
                        @Field("id") id: String,
                        @Field("card") card: String,
                        @Field("name") name: String,
                        @Field("opening") opening: String,
                        @Field("phone") phone: String,
                        @Field("id_card") id_card: String): LiveData<ApiResponse<Any>>

    /**
     * The card id is sent as a String.
     */
    @FormUrlEncoded
    @POST("bank/delete")
    fun delBankById(@Field("id") id: String): LiveData<ApiResponse<Any>>

    /**
     * Null fields are left out of the form: a personal withdrawal sends no merId.
     */
    @FormUrlEncoded
    @POST("withdraw/bank")
    fun OnlineBankingWithdrawals(@Field("merId") merId: Long?,
                                 @Field("type") type: String?,
                                 @Field("phone") phone: String?,
                                 @Field("userid") userid: Long,
                                 @Field("enc_bank_no") enc_bank_no: String?,
                                 @Field("enc_true_name") enc_true_name: String?,
                                 @Field("bank_code") bank_code: String?,
                                 @Field("amount") amount: Double?,
                                 @Field("id_card") id_card: String?): LiveData<ApiResponse<Any>>

    /**
     * A null phone or amount is left out of the form. A Double amount goes through toString by
     * default, so 150.0 is sent as "150.0", and 10,000,000 or more goes in exponent form such as
     * "1.0E7".
     */
    @FormUrlEncoded
    @POST("withdraw/wechat")
    fun userToCredit(@Field("phone") phone: String?,
                     @Field("amount") amount: Double?): LiveData<ApiResponse<Any>>

    /**
     * userCredit parses AmountBean; userListCredit and userCommissionLog return lists with no
     * input.
     */
    @POST("user/credit")
    fun userCredit(): LiveData<ApiResponse<com.norrefen.livemall.entity.AmountBean>>

    @POST("user/creditlog")
    fun userListCredit(): LiveData<ApiResponse<ArrayList<com.norrefen.livemall.entity.shop.PaymentInfo>>>

    @POST("user/commissionlog")
    fun userCommissionLog(): LiveData<ApiResponse<ArrayList<com.norrefen.livemall.entity.AmountBean>>>

    /**
     * Sends three Strings: name, phone and details.
     */
    @FormUrlEncoded
    @POST("user/agency")
    fun userAgencyInfo(@Field("name") name: String,
                       @Field("phone") phone: String,
                       @Field("details") details: String): LiveData<ApiResponse<Any>>

    /*
    拍品保证金（买家缴纳，店铺审核退还）、店铺保证金与货款
     */
    @FormUrlEncoded
    @POST("falsify/list")
    fun getFalsifyList(@Field("status") status: Int,
                       @Field("page") page: Int,
                       @Field("userid") userid: Long,
                       @Field("pagesize") pagesize: Int = PAGESIZE): LiveData<ApiResponse<ArrayList<com.norrefen.livemall.entity.Deposit>>>

    /**
     * The merchant-side counterpart of getFalsifyList: it sends merchid instead of userid and
     * parses the same Deposit type.
     */
    @FormUrlEncoded
    @POST("falsify/merchlist")
    fun getMerchList(@Field("status") status: Int,
                     @Field("page") page: Int,
                     @Field("merchid") merchid: Long,
                     @Field("pagesize") pagesize: Int = PAGESIZE): LiveData<ApiResponse<ArrayList<com.norrefen.livemall.entity.Deposit>>>

    /**
     * The id is nullable, so a null id sends a form with no id key at all.
     */
    @FormUrlEncoded
    @POST("falsify/detail")
    fun falsifyDetail(@Field("id") id: String?): LiveData<ApiResponse<com.norrefen.livemall.entity.shop.ShopDeposit>>

    /**
     * falsifyRefundNew1 and New2 post to the same falsify/apply path. New2 never sends imgs, and
     * in New1 a null imgs, id or amount is dropped from the form.
     */
    @FormUrlEncoded
    @POST("falsify/apply")
    fun falsifyRefundNew1(@Field("id") id: String?,
                          @Field("amount") amount: String?,
                          @Field("imgs") imgs: String?,
                          @Field("description") description: String): LiveData<ApiResponse<Any>>

    @FormUrlEncoded
    @POST("falsify/apply")
    fun falsifyRefundNew2(@Field("id") id: String?,
                          @Field("amount") amount: String?,
                          @Field("description") description: String): LiveData<ApiResponse<Any>>

    /**
     * status 0 agrees to refund, 1 refuses (with refusal_instructions); amount is in cents.
     */
    @FormUrlEncoded
    @POST("falsify/audit")
    fun merchRefund(@Field("status") status: Int,
                    @Field("id") id: String,
                    @Field("amount") amount: String): LiveData<ApiResponse<Any>>

    /**
     * Same endpoint as merchRefund, but it also sends refusal_instructions, the only form in which
     * a refusal reason can be given.
     */
    @FormUrlEncoded
    @POST("falsify/audit")
    fun merchRefund2(@Field("status") status: Int,
                     @Field("id") id: String,
                     @Field("amount") amount: String,
                     @Field("refusal_instructions") refusal_instructions: String): LiveData<ApiResponse<Any>>

    /**
     * Returns through LiveData. falsifyRefund3 below posts the same two keys to falsify/payrefund,
     * suspends, and parses a bare PayRequest.
     */
    @FormUrlEncoded
    @POST("falsify/refund")
    fun falsifyRefund(@Field("id") id: String,
                      @Field("amount") amount: String): LiveData<ApiResponse<Any>>

    @FormUrlEncoded
    @POST("falsify/payrefund")
    suspend fun falsifyRefund3(@Field("id") id: String,
                               @Field("amount") amount: String): PayRequest

    /**
     * falsify is nullable and dropped when null. data comes back as a raw JsonObject.
     */
    @FormUrlEncoded
    @POST("falsify/wxpay")
    fun wxPayfalsify(@Field("goodid") goodid: Long,
                     @Field("goodstype") goodstype: Int,
                     @Field("falsify") falsify: String?): LiveData<ApiResponse<JsonObject>>

    /**
     * The suspend counterpart of wxPayfalsify, with an added type String, parsing PayRequest
     * directly. A non-2xx status throws.
     */
    @FormUrlEncoded
    @POST("falsify/pay")
    suspend fun zfbFalsify(@Field("type") type: String,
                           @Field("goodid") goodid: Long,
                           @Field("goodstype") goodstype: Int,
                           @Field("falsify") falsify: String?): PayRequest

    /**
     * Answers code 200 only once the deposit is paid.
     */
    @FormUrlEncoded
    @POST("falsify/query")
    fun falsifyQuery(@Field("merOrderId") merOrderId: String): LiveData<ApiResponse<Any>>

    /**
     * type selects which margin list comes back as ShopPayment items.
     */
    @FormUrlEncoded
    @POST("merch/marginlist")
    fun marginList(@Field("merchid") merchid: Long,
                   @Field("type") type: Int): LiveData<ApiResponse<ArrayList<com.norrefen.livemall.entity.shop.ShopPayment>>>

    /**
     * merSumList parses PaymentInfo records; merSumTake parses one ShopAssert. Both take only
     * merchid.
     */
    @FormUrlEncoded
    @POST("merch/sumlist")
    fun merSumList(@Field("merchid") merchid: Long): LiveData<ApiResponse<ArrayList<com.norrefen.livemall.entity.shop.PaymentInfo>>>

    @FormUrlEncoded
    @POST("merch/sumtake")
    fun merSumTake(@Field("merchid") merchid: Long): LiveData<ApiResponse<com.norrefen.livemall.entity.shop.ShopAssert>>

    /**
     * type 1 answers WeChat's fields (with merOrderId); other types answer {errCode, respStr}.
     * falsify is the amount in yuan. marginRenew2 pays the fee of the bond record tagId.
     */
    @FormUrlEncoded
    @POST("merch/marginrenew")
    fun marginRenew(@Field("type") type: Int,
                    @Field("merchid") merchid: String,
                    @Field("falsify") falsify: String?): LiveData<ApiResponse<JsonObject>>

    /**
     * Same path and keys as marginRenew, plus tagId.
     */
    @FormUrlEncoded
    @POST("merch/marginrenew")
    fun marginRenew2(@Field("tagId") tagId: Int,
                     @Field("type") type: Int,
                     @Field("merchid") merchid: String,
                     @Field("falsify") falsify: String?): LiveData<ApiResponse<JsonObject>>

    /**
     * The live-room fee; the same answers as marginRenew.
     */
    @FormUrlEncoded
    @POST("live/payfee")
    fun payLive(@Field("type") type: Int,
                @Field("merchid") merchid: String,
                @Field("falsify") falsify: String): LiveData<ApiResponse<JsonObject>>

    /**
     * The fee order is checked by its merOrderId alone, and data is left untyped.
     */
    @FormUrlEncoded
    @POST("live/feequery")
    fun payLiveIsOrder(@Field("merOrderId") merOrderId: String): LiveData<ApiResponse<Any>>

    /*
    新版优惠券（店铺创建，买家领取）
     */
    @FormUrlEncoded
    @POST("coupon/addnew")
    fun addCouponNew(@Field("merchid") merchid: Long,
                     @Field("couponName") couponName: String,
                     @Field("couponValue") couponValue: String,
                     @Field("minAmount") minAmount: String,
                     @Field("useStartTime") useStartTime: String,
                     @Field("useEndTime") useEndTime: String,
                     @Field("personLimitNum") personLimitNum: String,
                     @Field("totalLimitNum") totalLimitNum: String,
                     @Field("productType") productType: Int,
                     @Field("goodsType") goodsType: Int,
                     @Field("couponType") couponType: Int): LiveData<ApiResponse<Any>>

    /**
     * The buyer's coupons; type is the couponStatus wanted (0 unused, 1 used, 2 expired).
     */
    @FormUrlEncoded
    @POST("coupon/member")
    fun memberCouponList(@Field("userid") userid: Long,
                         @Field("type") type: Int,
                         @Field("page") page: Int,
                         @Field("pagesize") pagesize: Int = PAGESIZE): LiveData<ApiResponse<ArrayList<Coupon>>>

    /**
     * A shop's own coupons, paged with page and pagesize.
     */
    @FormUrlEncoded
    @POST("coupon/shoplist")
    fun getShopCouponList(@Field("merchid") merchid: Long,
                          @Field("page") page: Int,
                          @Field("pagesize") pagesize: Int = PAGESIZE): LiveData<ApiResponse<ArrayList<Coupon>>>

    /**
     * Sends both merchid and the coupon id.
     */
    @FormUrlEncoded
    @POST("coupon/delete")
    fun deleteCoupon(@Field("merchid") merchid: Long,
                     @Field("id") id: Long): LiveData<ApiResponse<Any>>

    /**
     * Coupons a buyer can still take (isSlow 1) or has taken; merchid 0 means every shop.
     */
    @FormUrlEncoded
    @POST("coupon/center")
    fun getCouponCenter(@Field("userid") userid: Long,
                        @Field("merchid") merchid: Long,
                        @Field("page") page: Int,
                        @Field("pagesize") pagesize: Int = PAGESIZE): LiveData<ApiResponse<ArrayList<Coupon>>>

    /**
     * The buyer's userid and the coupon id are the only fields.
     */
    @FormUrlEncoded
    @POST("coupon/receive")
    fun receiveCoupon(@Field("userid") userid: Long,
                      @Field("id") id: Long): LiveData<ApiResponse<Any>>

    /**
     * The buyer's unused coupons that fit an order of price from merchid.
     */
    @FormUrlEncoded
    @POST("coupon/usable")
    fun getUsableCoupons(@Field("userid") userid: Long,
                         @Field("merchid") merchid: Long,
                         @Field("productType") productType: Int,
                         @Field("goodsType") goodsType: Int,
                         @Field("price") price: String?,
                         @Field("page") page: Int,
                         @Field("pagesize") pagesize: Int = PAGESIZE): LiveData<ApiResponse<ArrayList<Coupon>>>

    /*
    直播报表（按时间段，时间为 yyyy-MM-dd HH:mm:ss）
     */
    @FormUrlEncoded
    @POST("merchreport/live_num_list")
    fun staticLiveNumList(@Field("merchid") merchid: Long,
                          @Field("timeStart") timeStart: String,
                          @Field("timeEnd") timeEnd: String): LiveData<ApiResponse<com.norrefen.livemall.entity.shop.ReportLive>>

    /**
     * Unlike staticLiveNumList, the times are nullable. A null timeStart or timeEnd is left out of
     * the form.
     */
    @FormUrlEncoded
    @POST("merchreport/live_day")
    fun dayLiveNumList(@Field("merchid") merchid: Long,
                       @Field("timeStart") timeStart: String?,
                       @Field("timeEnd") timeEnd: String?): LiveData<ApiResponse<com.norrefen.livemall.entity.shop.ReportDay>>

    /**
     * data is {max, total, list}: per day amounts of paid (type 2), refunded (3) or received
     * orders (other types).
     */
    @FormUrlEncoded
    @POST("merchreport/money_list")
    fun getMerLiveReportList(@Field("merchid") merchid: Long,
                             @Field("type") type: Int,
                             @Field("timeStart") timeStart: String,
                             @Field("timeEnd") timeEnd: String): LiveData<ApiResponse<Any?>>

    /**
     * Like getMerLiveReportList, but for type 1 the list is live hours per day (times in seconds).
     */
    @FormUrlEncoded
    @POST("merchreport/live_time_list")
    fun getAuditLiveList(@Field("merchid") merchid: Long,
                         @Field("type") type: Int,
                         @Field("timeStart") timeStart: String,
                         @Field("timeEnd") timeEnd: String): LiveData<ApiResponse<Any?>>

}
