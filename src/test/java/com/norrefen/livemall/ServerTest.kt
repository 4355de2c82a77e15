package com.norrefen.livemall

import com.norrefen.livemall.server.Server
import org.junit.Before
import org.junit.BeforeClass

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

    @Before
    fun resetServer() {
        Server.reset()
    }
}
