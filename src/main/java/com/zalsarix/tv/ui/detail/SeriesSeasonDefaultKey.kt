/*
 * Season-number key function object that returns null for every season.
 */
package com.zalsarix.tv.ui.detail

internal object SeriesSeasonDefaultKey : (Int) -> Any? {
    override fun invoke(item: Int): Any? = null
}
