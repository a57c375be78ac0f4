/*
 * Stateless singleton that ignores its argument and returns null for every item.
 */
package com.zalsarix.tv.ui.catalog

/** Default for the movies list: every item gets a null value. */
internal object MoviesSectionDefaultContentType : (Any?) -> Nothing? {
    override fun invoke(it: Any?): Nothing? {
        return null
    }
}
