/*
 * Builds one Retrofit ApiService over an OkHttp client and rewrites some responses before Gson
 * parses them. init must run first, because it stores the Context and baseUrl that the cookie jar,
 * the disk cache and the interceptor read, and service throws until it has run. Calls to the host
 * taken from baseUrl get extra headers, and their JSON bodies have an empty-string data field
 * turned into null. The cookie jar and the timeout flag share state: a still-valid cookie loaded
 * from disk stops new cookies from being written back.
 */
package com.norrefen.livemall.net

import android.annotation.SuppressLint
import android.content.Context

import com.norrefen.livemall.AppData

import java.io.File
import java.io.IOException
import java.nio.charset.Charset
import java.nio.charset.StandardCharsets
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

import okhttp3.Cache
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import okhttp3.logging.HttpLoggingInterceptor

import okio.Buffer
import okio.GzipSource

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The object holds the Context passed to init for as long as the process lives, which this lint
 * check would otherwise flag.
 */
@SuppressLint("StaticFieldLeak")
object RetrofitHelper {

    private lateinit var context : Context
    private lateinit var baseUrl : String
    /**
     * Stays true unless the cookie jar loads an unexpired cookie from disk at creation;
     * saveFromResponse persists cookies only while it is true.
     */
    private var timeout = true
    /**
     * 1024 * 1024 * 10 = 10,485,760 bytes.
     */
    private const val HTTP_RESPONSE_DISK_CACHE_MAX_SIZE : Long = 1024 * 1024 * 10

    private lateinit var apiService : ApiService

    private val logging :HttpLoggingInterceptor
        get() = HttpLoggingInterceptor().apply {
            level = HttpLoggingInterceptor.Level.BODY
        }

    private val cache : Cache
        get(){
            val cacheFile = File(this.context.cacheDir,"HttpCache")
            return Cache(cacheFile, HTTP_RESPONSE_DISK_CACHE_MAX_SIZE)
        }


    private val cookieJar : CookieJar
        get(){
            return object : CookieJar {
                /**
                 * Keyed by host only, so every path and port on a host shares one list, and each
                 * response replaces the earlier list.
                 */
                private val cookieStore = ConcurrentHashMap<String,List<Cookie>>()

                private val cookieCache = this@RetrofitHelper.context.getSharedPreferences("CookieCache",Context.MODE_PRIVATE)

                /**
                 * Restores the one cookie saved under cookieStr, parsed as if baseUrl had set it;
                 * an empty entry, a bad URL or an unparsable cookie leaves timeout true and the
                 * store empty.
                 */
                init {
                    val cookieStr = cookieCache.getString("cookieStr","")
                    if(!cookieStr.isNullOrBlank()){
                        val httpUrl = baseUrl.toHttpUrlOrNull()
                        if(httpUrl != null){
                            val cookie = Cookie.Companion.parse(httpUrl,cookieStr)
                            if(cookie != null){
                                // A cookie expiring an hour from now sets timeout false and is
                                // loaded; one already past sets it true and is dropped.
                                this@RetrofitHelper.timeout = cookie.expiresAt <= System.currentTimeMillis()
                                //将当前地址对应的cookie缓存到内存中
                                if(!timeout){
                                    cookieStore[httpUrl.host] = listOf(cookie)
                                }
                            }
                        }
                    }
                }
                override fun loadForRequest(url: HttpUrl): List<Cookie> {
                    val cookies = cookieStore[url.host]
                    return cookies ?: listOf()
                }

                override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
                    //保存cookie到内存
                    cookieStore[url.host] = cookies
                    //保存cookie到本地(单cookie键值对)
                    if(timeout){
                        // Saves only the first cookie, in the toString form that Cookie.parse
                        // reads back at start; after a valid cookie was loaded, new cookies live
                        // in memory for this process only.
                        cookieCache.edit().putString("cookieStr",cookies[0].toString()).apply()
                    }
                }
            }
        }

    fun init(context: Context, baseUrl: String, clazz: Class<ApiService>){
        this.context = context
        this.baseUrl = baseUrl
        val builder = OkHttpClient.Builder()
                .cookieJar(cookieJar)
                .cache(cache)
                .retryOnConnectionFailure(true)
                .readTimeout(15000, TimeUnit.MILLISECONDS)
                .writeTimeout(0, TimeUnit.SECONDS)
                .connectTimeout(15000, TimeUnit.MILLISECONDS)
        builder.addInterceptor(fix)


        val retrofit = Retrofit.Builder()
                .client(builder.build())
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(LiveDataCallAdapterFactory())
                .build()

        apiService = retrofit.create(clazz)
    }

    val service: ApiService
        get() = apiService

    private val fix = object : Interceptor{
        @Throws(IOException::class)
        override fun intercept(chain: Interceptor.Chain): Response {
            var request = chain.request()
            // Matches the host against characters 7 through 21 of baseUrl, so baseUrl must be at
            // least 22 characters or substring throws. With no user or token, Authorization is
            // sent empty.
            if(request.url.host == baseUrl.substring(7,22)){
                request = request.newBuilder()
                        .addHeader("version", "1.0")
                        .addHeader("Authorization", AppData.user?.accessToken?:"")
                        .build()
            }
            var response: Response
            // The first failure is retried once on the same chain; if the retry throws too, the
            // exception leaves intercept.
            try {
                response = chain.proceed(request)
            } catch (e: Exception) {
                //请求失败时重试一次
                response = chain.proceed(request)
            }

            val responseBody = response.body


            if (responseBody != null) {
                if(request.url.host == baseUrl.substring(7,22)){
                    val contentLength = responseBody.contentLength()
                    val source = responseBody.source()
                    // Buffering the whole body lets it be read here through clones while the
                    // original bytes stay for responseBody.string() below.
                    source.request(Long.MAX_VALUE) // Buffer the entire body.

                    var buffer = source.buffer
                    if ("gzip" == response.headers["Content-Encoding"]) {
                        val gzippedResponseBody = GzipSource(buffer.clone())
                        buffer = Buffer()
                        buffer.writeAll(gzippedResponseBody)
                    }

                    val contentType = responseBody.contentType()
                    val charset: Charset = contentType?.charset(StandardCharsets.UTF_8) ?: StandardCharsets.UTF_8

                    var result :JSONObject? = null
                    // Length 0 skips the check, but -1 (unknown length) still parses. A body that
                    // is not a JSON object leaves result null and the response unchanged.
                    if (contentLength != 0L) {
                        val bufferStr = buffer.clone().readString(charset)
                        try {
                            result = JSONObject(bufferStr)
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    }
                    if(result != null){
                        try {
                            var resp = responseBody.string()
                            // Plain text replace over the whole body: {"code":0,"data":""} becomes
                            // {"code":0,"data":null}, nested exact matches change too, and "data":
                            // "" with a space is left alone.
                            resp = resp.replace("\"data\":\"\"", "\"data\":null")
                            val mediaType: MediaType? = responseBody.contentType()
                            // The consumed body is swapped for the rewritten text with the
                            // original media type; if reading fails, the original response is
                            // returned.
                            response = response.newBuilder().body(resp.toResponseBody(mediaType)).build()
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }
                    }
                }
            }
            return response
        }
    }
}
