/*
 * Search results split into live items, movie items and series.
 */
package com.zalsarix.tv.data

data class SearchResult(val live: List<Item>, val movies: List<Item>, val series: List<Series>)
