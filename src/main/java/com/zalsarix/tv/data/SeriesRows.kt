/*
 * Groups a recent series list with any number of titled series rows.
 */
package com.zalsarix.tv.data

data class SeriesRows(val recent: List<Series>, val rows: List<SeriesRow>)
