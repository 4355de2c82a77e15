package com.norrefen.livemall

import androidx.lifecycle.LiveData
import com.norrefen.livemall.entity.User
import com.norrefen.livemall.net.ApiResponse
import com.norrefen.livemall.net.RetrofitHelper
import com.norrefen.livemall.server.Server
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import java.net.HttpURLConnection
import java.net.URL

/**
 * Base of the tests that reach the replacement server: it runs on loopback for the whole test JVM,
 * the app is pointed at it, and each test starts from the seed data.
 */
abstract class ServerTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() {
            if (Server.port() < 0) Server.start(0)
            System.setProperty("livemall.server", Server.baseUrl())
        }
    }

    /** A new app process: the seed data, and no user left signed in by an earlier test. */
    @Before
    fun resetServer() {
        Server.reset()
        AppData.user = null
    }
}

/** The answer of a request the app's service makes, once it has arrived. */
fun <T> await(data: LiveData<ApiResponse<T>>): ApiResponse<T> {
    var answer: ApiResponse<T>? = null
    data.observeForever { answer = it }
    assertTrue(Screens.waitFor { answer != null })
    return answer!!
}

/** Signs in through the app's service (the session cookie is kept), with shop [shopId] picked. */
fun login(mobile: String = "13800000000", shopId: Long = 0): User =
    await(RetrofitHelper.service.login(mobile, "123456")).data!!.also {
        it.myShopId = shopId
        AppData.user = it
    }

/** Another user calls the server directly (the caller is named by the userid field). */
fun post(path: String, form: String): String =
    (URL(Server.baseUrl() + path).openConnection() as HttpURLConnection).run {
        requestMethod = "POST"
        doOutput = true
        setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
        outputStream.use { it.write(form.toByteArray()) }
        inputStream.bufferedReader().readText()
    }
