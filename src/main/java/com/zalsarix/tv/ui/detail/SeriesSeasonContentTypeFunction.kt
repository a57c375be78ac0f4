/*
 * Maps a list index to the nullable content type of that season number.
 */
package com.zalsarix.tv.ui.detail

internal class SeriesSeasonContentTypeFunction(
    private val contentType: (Int) -> Any?,
    private val items: List<Int>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
