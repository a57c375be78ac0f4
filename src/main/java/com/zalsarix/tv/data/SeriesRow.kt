/*
 * Holds one titled row of series with an id and a separate count field.
 */
package com.zalsarix.tv.data

data class SeriesRow(val id: String, val title: String, val count: Int, val items: List<Series>)
