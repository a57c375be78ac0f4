/*
 * Holds the last saved cookie list in a field, so it is lost when the process ends.
 */
package com.zalsarix.tv.data

/** Keeps cookies in memory only. No Android dependency. */
class InMemoryCookieStorage : CookieStorage {
    /**
     * Anyone can read it, but only save and clear change it.
     */
    var saved: List<StoredCookie> = emptyList()
        private set
    override fun load(): List<StoredCookie> = saved
    override fun save(cookies: List<StoredCookie>) { saved = cookies }
    override fun clear() { saved = emptyList() }
}
