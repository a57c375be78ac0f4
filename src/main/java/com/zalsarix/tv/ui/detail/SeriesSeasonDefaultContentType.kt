/*
 * Season-number content-type function object that returns null for every season.
 */
package com.zalsarix.tv.ui.detail

internal object SeriesSeasonDefaultContentType : (Int) -> Any? {
    override fun invoke(item: Int): Any? = null
}
