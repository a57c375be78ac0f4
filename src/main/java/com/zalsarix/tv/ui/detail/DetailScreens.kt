/*
 * Renders the movie and series detail pages for a TV interface. Each screen loads its data through
 * rememberLoad keyed on the id and renders it inside LoadView. On first display it moves focus to
 * the main play button, and it starts playback by pushing a Player route that carries a
 * PlayRequest. The request holds an episode list, a start index and a resume position in seconds.
 * The series screen also keeps the selected season in saveable state, and that choice decides
 * which episodes are listed and which list playFrom queues. MyListButton keeps its own optimistic
 * membership flag and a busy flag that it shares with the toggle coroutine.
 */
package com.zalsarix.tv.ui.detail

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Border
import androidx.tv.material3.ClickableSurfaceDefaults
import androidx.tv.material3.Glow
import androidx.tv.material3.Surface
import androidx.tv.material3.Text

import com.zalsarix.tv.data.ZalsarixApi
import com.zalsarix.tv.data.Item
import com.zalsarix.tv.ui.catalog.ContentRow
import com.zalsarix.tv.ui.catalog.Artwork
import com.zalsarix.tv.ui.catalog.PosterCard
import com.zalsarix.tv.ui.catalog.ProgressBar
import com.zalsarix.tv.ui.catalog.cleanCategory
import com.zalsarix.tv.ui.catalog.episodeLabel
import com.zalsarix.tv.ui.catalog.movieSubtitle
import com.zalsarix.tv.ui.catalog.progressFraction
import com.zalsarix.tv.ui.catalog.resumePosition
import com.zalsarix.tv.ui.common.LoadView
import com.zalsarix.tv.ui.common.rememberLoad
import com.zalsarix.tv.ui.components.ZalsarixButton
import com.zalsarix.tv.ui.nav.Navigator
import com.zalsarix.tv.ui.nav.PlayRequest
import com.zalsarix.tv.ui.nav.Route
import com.zalsarix.tv.ui.nav.LocalNavigator
import com.zalsarix.tv.ui.theme.ZalsarixColors
import com.zalsarix.tv.ui.theme.TvSafeArea

import kotlinx.coroutines.launch

/**
 * Splits a count of seconds into clock parts and only shows the hour field when it is non-zero:
 * 3725 gives "1:02:05", while 125 gives "2:05".
 */
private fun formatTime(sec: Long): String {
    val h = sec / 3600
    val m = (sec % 3600) / 60
    val s = sec % 60
    return if (h > 0) "%d:%02d:%02d".format(h, m, s) else "%d:%02d".format(m, s)
}

/**
 * Returns null for a missing, zero or negative duration so callers can drop it with listOfNotNull
 * or ?.let. Leftover seconds are discarded: 5400 gives "1h 30min", 2700 gives "45 min" and 59
 * gives "0 min".
 */
private fun formatDuration(sec: Int?): String? {
    val s = sec?.takeIf { it > 0 } ?: return null
    val h = s / 3600
    val m = (s % 3600) / 60
    return if (h > 0) "${h}h ${m}min" else "$m min"
}

/**
 * Wraps both detail screens in a full-size box inset by the TV safe-area margins, so nothing is
 * drawn near the screen edges.
 */
@Composable
private fun Page(content: @Composable () -> Unit) {
    Box(
        Modifier
            .fillMaxSize()
            .padding(horizontal = TvSafeArea.Horizontal, vertical = TvSafeArea.Vertical)
    ) { content() }
}

/**
 * Shows "add" or "remove" depending on local state that is seeded from initial. The state is keyed
 * on id, so moving to another item resets it, but a new initial value for the same id does not.
 */
@Composable
private fun MyListButton(api: ZalsarixApi, refType: String, id: String, initial: Boolean) {
    val inList = remember(id) { mutableStateOf(initial) }
    // Not keyed on id, so a busy flag that is still set carries over if the id changes while a
    // toggle is running.
    val busy = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    ZalsarixButton(
        if (inList.value) "Remover da minha lista" else "Adicionar à minha lista",
        onClick = {
            busy.value = true
            scope.launch { toggleMyList(api, refType, id, inList, busy) }
        },
        primary = false,
        enabled = !busy.value,
    )
}

/**
 * Lays out a fixed 180x270 poster on the left and a flexible column on the right with the title,
 * an optional metadata line and a row of caller-supplied action buttons.
 */
@Composable
private fun Header(name: String, logoUrl: String?, meta: String?, actions: @Composable () -> Unit) {
    Row(horizontalArrangement = Arrangement.spacedBy(30.dp), verticalAlignment = Alignment.Top) {
        Box(Modifier.size(width = 180.dp, height = 270.dp)) {
            Artwork(logoUrl, name, ContentScale.Crop)
        }
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Text(name, color = ZalsarixColors.White, fontSize = 32.sp, fontWeight = FontWeight.Black,
                maxLines = 2, overflow = TextOverflow.Ellipsis)
            // Hides the metadata line when it is blank. For example, a movie with no subtitle and
            // no usable duration joins an empty list into an empty string.
            if (!meta.isNullOrBlank()) {
                Text(meta, color = ZalsarixColors.Silver300, fontSize = 16.sp)
            }
            Row(Modifier.padding(top = 8.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) { actions() }
        }
    }
}

/**
 * The "Assistir" button is always present here, so the focus requester attached to it always has a
 * target when the effect runs.
 */
@Composable
fun MovieDetailScreen(api: ZalsarixApi, id: String) {
    val nav = LocalNavigator.current
    val load = rememberLoad(id) { api.movie(id) }
    Page {
        LoadView(load) { d ->
            val firstFocus = remember { FocusRequester() }
            // Keyed on the movie id, so focus returns to the play button whenever a different
            // movie's data is shown.
            LaunchedEffect(d.movie.id) { firstFocus.requestFocus() }
            val pos = d.progress?.positionSec
            val dur = d.progress?.durationSec
            // Used both for the button label and as the start offset. A value of 0 means playback
            // starts from the beginning and only the single play button is shown.
            val resume = resumePosition(pos, dur)
            // Joins the subtitle and the formatted duration with bullets and skips any part that
            // is null, e.g. "2021 • 1h 45min".
            val meta = listOfNotNull(movieSubtitle(d.movie), formatDuration(d.movie.durationSec))
                .joinToString(" • ")
            LazyColumn(contentPadding = PaddingValues(bottom = 30.dp),
                verticalArrangement = Arrangement.spacedBy(24.dp)) {
                item {
                    Header(d.movie.name, d.movie.logoUrl, meta) {
                        ZalsarixButton(
                            if (resume > 0) "Continuar de ${formatTime(resume)}" else "Assistir",
                            onClick = { nav.push(Route.Player(PlayRequest(listOf(d.movie), 0, resume))) },
                            modifier = Modifier.focusRequester(firstFocus),
                        )
                        // A second button that ignores saved progress appears only when there is
                        // something to resume.
                        if (resume > 0) {
                            ZalsarixButton("Assistir do início",
                                onClick = { nav.push(Route.Player(PlayRequest(listOf(d.movie), 0, 0))) },
                                primary = false)
                        }
                        MyListButton(api, "item", d.movie.id, d.movie.inMyList)
                    }
                }
                // Uses replaceTop instead of push so that jumping between related movies swaps the
                // current detail page and does not grow the back stack.
                item {
                    ContentRow("Relacionados", d.related, key = { it.id }) { item ->
                        PosterCard(item.name, item.logoUrl, movieSubtitle(item),
                            onClick = { nav.replaceTop(Route.Movie(item.id)) })
                    }
                }
            }
        }
    }
}

@Composable
fun SeriesDetailScreen(api: ZalsarixApi, id: String) {
    val nav = LocalNavigator.current
    val load = rememberLoad(id) { api.series(id) }
    Page {
        LoadView(load) { d ->
            val firstFocus = remember { FocusRequester() }
            LaunchedEffect(d.series.id) { firstFocus.requestFocus() }

            // Selection values are season numbers, plus null for episodes without a season, so the
            // chips, the saved selection and the visible list all compare against these numbers.
            val seasonNumbers = d.seasons.map { it.number }
            // null = "other episodes" bucket (no season number)
            var selectedSeason by rememberSaveable(d.series.id) {
                // Starts on the season of the resume episode when that episode is found and has a
                // season. Otherwise it uses the first listed season, or null (the unnumbered
                // bucket) when there are no seasons. The state is saved per series id, so it
                // survives recreation but resets for another series.
                mutableStateOf<Int?>(d.allEpisodes.firstOrNull { it.id == d.resumeEpisodeId }?.season
                    ?: seasonNumbers.firstOrNull())
            }
            // If no season matches the selection, which includes null, the unnumbered episodes are
            // shown instead.
            val visibleEpisodes = d.seasons.find { it.number == selectedSeason }?.episodes
                ?: d.unnumbered
            val resumeItem = d.allEpisodes.firstOrNull { it.id == d.resumeEpisodeId }
            // Builds a line such as "2019 • Drama • 2 temporadas • 20 episódios". Missing year or
            // category parts are dropped, and the season count is left out when there are no
            // seasons.
            val meta = listOfNotNull(
                d.series.year?.toString(),
                d.series.category?.name?.cleanCategory(),
                if (d.seasons.isNotEmpty()) "${d.seasons.size} ${if (d.seasons.size == 1) "temporada" else "temporadas"}" else null,
                "${d.allEpisodes.size} episódios",
            ).joinToString(" • ")

            LazyColumn(contentPadding = PaddingValues(bottom = 30.dp),
                verticalArrangement = Arrangement.spacedBy(14.dp)) {
                item {
                    Header(d.series.name, d.series.logoUrl, meta) {
                        if (resumeItem != null) {
                            // Chooses the queue for the resume button: the resume episode's
                            // season, or else the unnumbered episodes, or else every episode if
                            // that list is empty too.
                            val seasonOfResume = d.seasons.find { it.number == resumeItem.season }?.episodes
                                ?: d.unnumbered.ifEmpty { d.allEpisodes }
                            // Only the label depends on saved progress. In both cases playFrom
                            // starts the same episode and passes its resume position.
                            val hasProgress = resumePosition(
                                resumeItem.progress?.positionSec,
                                resumeItem.progress?.durationSec) > 0
                            ZalsarixButton(
                                if (hasProgress) "Continuar ${episodeLabel(resumeItem)}"
                                else "Assistir ${episodeLabel(resumeItem)}",
                                onClick = { playFrom(nav, seasonOfResume, resumeItem) },
                                modifier = Modifier.focusRequester(firstFocus),
                            )
                        }
                        MyListButton(api, "series", d.series.id, d.series.inMyList)
                    }
                }

                // Chips appear only when there is a real choice: more than one season, or at least
                // one season plus unnumbered episodes. A series with only unnumbered episodes
                // shows no chips.
                if (seasonNumbers.size > 1 || (seasonNumbers.isNotEmpty() && d.unnumbered.isNotEmpty())) {
                    item {
                        LazyRow(contentPadding = PaddingValues(horizontal = 4.dp, vertical = 8.dp),
                            horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                            items(seasonNumbers) { n ->
                                SeasonChip("Temporada $n",
                                    selected = selectedSeason == n,
                                    onClick = { selectedSeason = n })
                            }
                            // The "Outros episódios" chip selects null, which matches the fallback
                            // to unnumbered episodes in visibleEpisodes.
                            if (d.unnumbered.isNotEmpty()) {
                                item {
                                    SeasonChip("Outros episódios",
                                        selected = selectedSeason == null,
                                        onClick = { selectedSeason = null })
                                }
                            }
                        }
                    }
                }

                // Shown when the selected bucket has no episodes, for example a series with
                // neither seasons nor unnumbered episodes.
                if (visibleEpisodes.isEmpty()) {
                    item {
                        Text("Nenhum episódio nesta temporada.", color = ZalsarixColors.Silver500,
                            fontSize = 16.sp, modifier = Modifier.padding(vertical = 24.dp))
                    }
                }
                // The episode ids serve as lazy-list keys, so they must be unique within the
                // visible list.
                items(visibleEpisodes, key = { it.id }) { item ->
                    EpisodeRow(item, onClick = { playFrom(nav, visibleEpisodes, item) })
                }
            }
        }
    }
}

/**
 * Queues the whole given list and starts at the clicked episode, so playback can continue through
 * the rest of that season. If the item is missing, indexOfFirst returns -1, which is clamped to 0
 * and starts the first episode. The resume offset comes from the chosen item's own progress.
 */
internal fun playFrom(nav: Navigator, episodes: List<Item>, item: Item) {
    val idx = episodes.indexOfFirst { it.id == item.id }.coerceAtLeast(0)
    nav.push(Route.Player(PlayRequest(episodes, idx, resumePosition(item.progress?.positionSec, item.progress?.durationSec))))
}

@Composable
internal fun SeasonChip(label: String, selected: Boolean, onClick: () -> Unit) {
    // A pill-shaped chip because of the very large corner radius. The selected state only changes
    // the resting colour, and focus always shows the brighter red and a 3 dp white border whether
    // or not the chip is selected.
    Surface(
        onClick = onClick,
        modifier = Modifier.height(44.dp),
        shape = ClickableSurfaceDefaults.shape(shape = RoundedCornerShape(999.dp)),
        colors = ClickableSurfaceDefaults.colors(
            containerColor = if (selected) ZalsarixColors.Red600 else ZalsarixColors.Graphite800,
            contentColor = ZalsarixColors.White,
            focusedContainerColor = ZalsarixColors.Red500,
            focusedContentColor = ZalsarixColors.White,
        ),
        scale = ClickableSurfaceDefaults.scale(focusedScale = 1.06f),
        border = ClickableSurfaceDefaults.border(border = Border(
            BorderStroke(1.dp, ZalsarixColors.BorderStrong)),
            focusedBorder = Border(BorderStroke(3.dp, ZalsarixColors.White))),
    ) {
        Box(Modifier.padding(horizontal = 20.dp).height(44.dp), contentAlignment = Alignment.Center) {
            Text(label, fontSize = 15.sp, fontWeight = FontWeight.Bold)
        }
    }
}

/**
 * A fixed-height episode row with a 110 dp label column, so titles line up across rows. A progress
 * bar is drawn over the bottom edge when the episode has progress.
 */
@Composable
internal fun EpisodeRow(item: Item, onClick: () -> Unit) {
    Surface(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth().height(76.dp),
        shape = ClickableSurfaceDefaults.shape(shape = RoundedCornerShape(12.dp)),
        colors = ClickableSurfaceDefaults.colors(
            containerColor = ZalsarixColors.Graphite800,
            contentColor = ZalsarixColors.Silver100,
            focusedContainerColor = ZalsarixColors.Graphite700,
            focusedContentColor = ZalsarixColors.White,
        ),
        scale = ClickableSurfaceDefaults.scale(focusedScale = 1.02f),
        border = ClickableSurfaceDefaults.border(focusedBorder = Border(
            BorderStroke(3.dp, ZalsarixColors.White))),
        glow = ClickableSurfaceDefaults.glow(focusedGlow = Glow(ZalsarixColors.Red500, 10.dp)),
    ) {
        // A Box is used so the progress bar can be aligned to the bottom over the row content
        // without taking up layout space in it.
        Box(Modifier.fillMaxSize()) {
            Row(Modifier.fillMaxSize().padding(horizontal = 20.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(18.dp)) {
                Text(episodeLabel(item), color = ZalsarixColors.Red400, fontSize = 16.sp,
                    fontWeight = FontWeight.ExtraBold, modifier = Modifier.width(110.dp))
                Column(Modifier.weight(1f)) {
                    Text(item.name, fontSize = 16.sp, fontWeight = FontWeight.SemiBold,
                        maxLines = 1, overflow = TextOverflow.Ellipsis)
                    // The duration line is omitted when formatDuration returns null, and the title
                    // then sits alone in the column.
                    formatDuration(item.durationSec)?.let {
                        Text(it, color = ZalsarixColors.Silver500, fontSize = 13.sp)
                    }
                }
            }
            // Drawn only when progressFraction returns a value. Unstarted episodes get no bar.
            progressFraction(item)?.let {
                ProgressBar(it, Modifier.align(Alignment.BottomStart))
            }
        }
    }
}
