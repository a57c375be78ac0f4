/*
 * A series' detail page: numbered seasons, episodes without a season and the episode to resume.
 */
package com.zalsarix.tv.data

data class SeriesDetail(
    val series: Series,
    val seasons: List<Season>,
    val unnumbered: List<Item>,
    val resumeEpisodeId: String?,
) {
    /** Every episode, season by season, then the unnumbered ones. */
    val allEpisodes: List<Item> get() = seasons.flatMap { it.episodes } + unnumbered
}
