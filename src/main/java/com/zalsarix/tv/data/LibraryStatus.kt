/*
 * State of the account's content list: whether a source is linked, its import status and counts.
 */
package com.zalsarix.tv.data

data class LibraryStatus(
    val hasSource: Boolean,
    val status: String?,
    val importing: Boolean,
    val movies: Int,
    val series: Int,
    val live: Int,
)
