/*
 * Maps a list index to the key of the season number stored there.
 */
package com.zalsarix.tv.ui.detail

internal class SeriesSeasonKeyFunction(
    private val key: (Int) -> Any,
    private val items: List<Int>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
