/*
 * Stateless singleton that ignores its argument and returns null for every item.
 */
package com.zalsarix.tv.ui.catalog

/** Default for the movies list: every item gets a null value. */
internal object MoviesSectionNullKey : (Any?) -> Nothing? {
    override fun invoke(it: Any?): Nothing? {
        return null
    }
}
