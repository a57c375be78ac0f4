/*
 * One playable catalog entry: a movie, an episode or a live channel, with its optional artwork,
 * category, series position, duration, list flags, saved progress and channel group.
 */
package com.zalsarix.tv.data

data class Item(
    val id: String,
    val kind: String,
    val name: String,
    val logoUrl: String?,
    val category: CategoryRef?,
    val seriesId: String?,
    val season: Int?,
    val episode: Int?,
    val container: String?,
    val durationSec: Int?,
    val year: Int?,
    val inMyList: Boolean,
    val isFavorite: Boolean,
    val progress: Progress?,
    val seriesName: String?,
    val groupName: String? = null,
)
