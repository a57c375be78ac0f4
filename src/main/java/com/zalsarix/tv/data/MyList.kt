/*
 * Pairs a list of items with a list of series.
 */
package com.zalsarix.tv.data

data class MyList(val items: List<Item>, val series: List<Series>)
