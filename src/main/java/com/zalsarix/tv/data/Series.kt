/*
 * Series record with counts, optional logo, category, year and inMyList flag.
 */
package com.zalsarix.tv.data

data class Series(
    val id: String,
    val name: String,
    val logoUrl: String?,
    val category: CategoryRef?,
    val year: Int?,
    val episodeCount: Int,
    val seasonCount: Int,
    val inMyList: Boolean,
)
