/*
 * Stateless singleton that ignores its argument and returns null for every item.
 */
package com.zalsarix.tv.ui.catalog

/** Default for the series list: every item gets a null value. */
internal object SeriesSectionDefaultContentType : (Any?) -> Nothing? {
    override fun invoke(it: Any?): Nothing? {
        return null
    }
}
