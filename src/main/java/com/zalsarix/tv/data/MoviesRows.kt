/*
 * Groups a recent item list with any number of titled movie rows.
 */
package com.zalsarix.tv.data

data class MoviesRows(val recent: List<Item>, val rows: List<MovieRow>)
