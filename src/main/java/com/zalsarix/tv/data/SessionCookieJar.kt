/*
 * OkHttp cookie jar over a CookieStorage: cookies the server sets are merged by name, domain and
 * path, expired ones are dropped, and the list is saved after each change so the session
 * survives a restart.
 */
package com.zalsarix.tv.data

import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl

class SessionCookieJar(private val storage: CookieStorage) : CookieJar {
    private var cookies: List<StoredCookie>? = null

    @Synchronized
    private fun current(): List<StoredCookie> {
        val now = System.currentTimeMillis()
        return (cookies ?: storage.load()).filter { it.expiresAt > now }.also { cookies = it }
    }

    @Synchronized
    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        val incoming = cookies.map { it.toStored() }
        val kept = current().filter { old ->
            incoming.none { it.name == old.name && it.domain == old.domain && it.path == old.path }
        }
        val now = System.currentTimeMillis()
        val merged = kept + incoming.filter { it.expiresAt > now }
        this.cookies = merged
        storage.save(merged)
    }

    @Synchronized
    override fun loadForRequest(url: HttpUrl): List<Cookie> =
        current().map { it.toCookie() }.filter { it.matches(url) }

    /** True while a cookie that has not expired is kept. */
    fun hasCookies(): Boolean = current().isNotEmpty()

    @Synchronized
    fun clear() {
        cookies = emptyList()
        storage.clear()
    }

    private fun Cookie.toStored() =
        StoredCookie(name, value, domain, path, expiresAt, secure, httpOnly, hostOnly)

    private fun StoredCookie.toCookie(): Cookie = Cookie.Builder().name(name).value(value).path(path)
        .expiresAt(expiresAt)
        .apply { if (hostOnly) hostOnlyDomain(domain) else domain(domain) }
        .apply { if (secure) secure() }
        .apply { if (httpOnly) httpOnly() }
        .build()
}
