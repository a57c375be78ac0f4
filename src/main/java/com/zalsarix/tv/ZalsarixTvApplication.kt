/*
 * Keeps the objects every component reads from the Application: a background coroutine scope and
 * one API client, which is built on first use with a Keystore-backed session cookie jar and a
 * device-specific user agent.
 */
package com.zalsarix.tv

import android.app.Application
import android.os.Build
import com.zalsarix.tv.data.ZalsarixApi
import com.zalsarix.tv.data.KeystoreCookieStorage
import com.zalsarix.tv.data.SessionCookieJar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import okhttp3.HttpUrl.Companion.toHttpUrl

/**
 * Application singletons. One in-process [ZalsarixApi] shared by every component,
 * plus an app-wide coroutine scope.
 */
class ZalsarixTvApplication : Application() {

    /**
     * SupervisorJob lets one failed child coroutine end without cancelling its siblings or the
     * scope.
     */
    val appScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Rebuilt on every read from the OS release and the device model.
     */
    val userAgent: String
        get() = "MEDIABOX-TV/1.0.0 " +
            "(Android ${Build.VERSION.RELEASE}; ${Build.MODEL})"

    /**
     * Lazily built so the Keystore storage is only touched once a component asks. The system
     * property zalsarix.api.url, when set, points it at another server.
     */
    val api: ZalsarixApi by lazy {
        ZalsarixApi(
            baseUrl = (System.getProperty("zalsarix.api.url") ?: "https://streaming.example/api/").toHttpUrl(),
            cookieJar = SessionCookieJar(KeystoreCookieStorage(this)),
            userAgent = userAgent,
        )
    }
}
