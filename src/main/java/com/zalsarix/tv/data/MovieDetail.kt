/*
 * A movie's detail page: the movie, its saved progress and related movies.
 */
package com.zalsarix.tv.data

data class MovieDetail(val movie: Item, val progress: Progress?, val related: List<Item>)
