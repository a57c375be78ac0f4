/*
 * Stores session cookies between launches: load, save replaces, clear empties.
 */
package com.zalsarix.tv.data

/**
 * Where the exported session cookies live between launches.
 */
interface CookieStorage {
    fun load(): List<StoredCookie>
    fun save(cookies: List<StoredCookie>)
    fun clear()
}
