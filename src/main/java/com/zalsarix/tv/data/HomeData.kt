package com.zalsarix.tv.data

/** The Home payload, split into its sections. */
data class HomeData(
    val status: LibraryStatus,
    val continueWatching: List<Item>,
    val favorites: List<Item>,
    val channels: List<Item>,
    val recentMovies: List<Item>,
    val recentSeries: List<Series>,
    val myListItems: List<Item>,
    val myListSeries: List<Series>,
)
