/*
 * Client of the streaming API. Every call runs on the IO dispatcher through one OkHttp client that
 * sends the app's user agent and keeps the session cookie in the given jar. JSON answers are turned
 * into models by CatalogParser (the auth payloads here); a non-2xx answer becomes an ApiException
 * with the server's error code, and a server that can't be reached becomes "network_error".
 */
package com.zalsarix.tv.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException
import java.util.concurrent.TimeUnit

class ZalsarixApi(
    private val baseUrl: HttpUrl,
    private val cookieJar: SessionCookieJar,
    private val userAgent: String,
) {
    private val client = OkHttpClient.Builder()
        .cookieJar(cookieJar)
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build()

    /** A session cookie is kept from an earlier login; no network call. */
    fun hasStoredSession(): Boolean = cookieJar.hasCookies()

    /** The signed-in account, or null when the server no longer knows the session. */
    suspend fun session(): AuthSession? = try {
        authSession(get("auth/session"))
    } catch (e: ApiException) {
        if (e.code != "unauthenticated") throw e
        cookieJar.clear()
        null
    }

    suspend fun login(email: String, password: String): AuthSession =
        authSession(send("POST", url("auth/login"), JSONObject().put("email", email).put("password", password)))

    /** Ends the session on the server when it can be reached; the local cookies go either way. */
    suspend fun logout() {
        try {
            send("POST", url("auth/logout"), JSONObject())
        } catch (_: ApiException) {
        } finally {
            cookieJar.clear()
        }
    }

    suspend fun home() = CatalogParser.home(get("home"))
    suspend fun moviesRows() = CatalogParser.moviesRows(get("movies/rows"))
    suspend fun seriesRows() = CatalogParser.seriesRows(get("series/rows"))
    suspend fun movies(categoryId: String, offset: Int) =
        CatalogParser.itemPage(get("movies", "category" to categoryId, "offset" to "$offset"))
    suspend fun seriesPage(categoryId: String, offset: Int) =
        CatalogParser.seriesPage(get("series", "category" to categoryId, "offset" to "$offset"))

    /** A page of live channels: null category for all, "favorites", or a category id. */
    suspend fun live(category: String?, offset: Int) = CatalogParser.itemPage(
        get("live", "category" to category, "offset" to "$offset", "limit" to "$LIVE_PAGE_SIZE"))

    /** Page number [page] of [live]; null when the session can no longer be used. */
    suspend fun liveChannels(category: String?, page: Int): List<Item>? = try {
        live(category, page * LIVE_PAGE_SIZE).items
    } catch (e: ApiException) {
        if (e.code in SESSION_CODES) null else throw e
    }

    suspend fun liveCategories(): List<Category> = live(null, 0).categories

    suspend fun myList() = CatalogParser.myList(get("my-list"))
    suspend fun search(query: String) = CatalogParser.search(get("search", "q" to query))
    suspend fun movie(id: String) = CatalogParser.movieDetail(get("detail/movie/$id"))
    suspend fun series(id: String) = CatalogParser.seriesDetail(get("detail/series/$id"))

    suspend fun setInMyList(refType: String, id: String, inList: Boolean) {
        send(if (inList) "PUT" else "DELETE", url("my-list/$refType/$id"), if (inList) JSONObject() else null)
    }

    suspend fun play(itemId: String) = CatalogParser.play(get("play/$itemId"))

    suspend fun saveProgress(itemId: String, positionSec: Long, durationSec: Long?) {
        send("POST", url("progress"), JSONObject().put("itemId", itemId).put("positionSec", positionSec)
            .put("durationSec", durationSec ?: JSONObject.NULL))
    }

    private fun url(path: String, vararg query: Pair<String, String?>): HttpUrl =
        baseUrl.newBuilder().addPathSegments(path)
            .apply { query.forEach { (k, v) -> if (v != null) addQueryParameter(k, v) } }
            .build()

    private suspend fun get(path: String, vararg query: Pair<String, String?>) = send("GET", url(path, *query), null)

    private suspend fun send(method: String, url: HttpUrl, body: JSONObject?): String = withContext(Dispatchers.IO) {
        val requestBody: RequestBody? = body?.toString()?.toRequestBody(JSON)
        val request = Request.Builder().url(url).header("User-Agent", userAgent)
            .header("Accept", "application/json").method(method, requestBody).build()
        try {
            client.newCall(request).execute().use { response ->
                val text = response.body?.string().orEmpty()
                if (!response.isSuccessful) {
                    val code = try { JSONObject(text).optString("error") } catch (_: JSONException) { "" }
                    throw ApiException(response.code, code.ifEmpty { "http_${response.code}" })
                }
                text
            }
        } catch (e: IOException) {
            throw ApiException(0, "network_error", e.message)
        }
    }

    private fun authSession(json: String): AuthSession {
        val o = JSONObject(json)
        val u = o.getJSONObject("user")
        val a = o.getJSONObject("access")
        return AuthSession(
            user = AuthUser(
                id = u.getString("id"),
                name = u.optString("name"),
                email = u.optString("email"),
                isAdmin = u.optBoolean("isAdmin"),
                emailVerified = u.optBoolean("emailVerified"),
                mustVerifyEmail = u.optBoolean("mustVerifyEmail"),
                trialDeniedReason = if (u.isNull("trialDeniedReason")) null else u.optString("trialDeniedReason"),
            ),
            access = AccessState(
                status = a.optString("status"),
                hasAccess = a.optBoolean("hasAccess"),
                serverNow = a.optLong("serverNow"),
                trialEndsAt = if (a.isNull("trialEndsAt")) null else a.optLong("trialEndsAt"),
                subscriptionPlanName = if (a.isNull("subscriptionPlanName")) null else a.optString("subscriptionPlanName"),
                subscriptionEndsAt = if (a.isNull("subscriptionEndsAt")) null else a.optLong("subscriptionEndsAt"),
            ),
        )
    }

    private companion object {
        val JSON = "application/json; charset=utf-8".toMediaType()
        const val LIVE_PAGE_SIZE = 60
    }
}
