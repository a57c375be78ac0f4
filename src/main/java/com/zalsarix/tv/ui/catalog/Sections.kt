/*
 * Turns catalog entries into navigation: extension functions on Navigator push a Movie, Series or
 * Player route, and the private cards read the navigator from LocalNavigator and call these on
 * click. Player routes carry a PlayRequest holding the list to play and the index to start at.
 */
package com.zalsarix.tv.ui.catalog

import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Text
import com.zalsarix.tv.data.Item
import com.zalsarix.tv.data.Series
import com.zalsarix.tv.ui.nav.PlayRequest
import com.zalsarix.tv.ui.nav.Navigator
import com.zalsarix.tv.ui.nav.Route
import com.zalsarix.tv.ui.nav.LocalNavigator
import com.zalsarix.tv.ui.theme.ZalsarixColors

private const val FAVORITES = "favorites"

fun Navigator.openMovie(item: Item) = push(Route.Movie(item.id))
fun Navigator.openSeries(s: Series) = push(Route.Series(s.id))

/** Open a channel and play. The given list becomes the zap set, starting at the channel (or the first one if absent). */
fun Navigator.playChannel(channels: List<Item>, item: Item) {
    // indexOf gives -1 when the item is missing, so for channels [a, b, c] item b yields 1 and an
    // absent item yields 0.
    val index = channels.indexOf(item).coerceAtLeast(0)
    push(Route.Player(PlayRequest(channels, index)))
}

fun Navigator.resume(item: Item) {
    // Plays only this one item; when it has no progress, both arguments to resumePosition are
    // null.
    push(Route.Player(PlayRequest(
        items = listOf(item),
        index = 0,
        startMs = resumePosition(item.progress?.positionSec, item.progress?.durationSec),
    )))
}

@Composable
private fun MovieCard(item: Item) {
    val nav = LocalNavigator.current
    PosterCard(
        title = item.name,
        imageUrl = item.logoUrl,
        subtitle = movieSubtitle(item),
        onClick = { nav.openMovie(item) },
    )
}

@Composable
private fun SeriesCard(series: Series) {
    val nav = LocalNavigator.current
    PosterCard(
        title = series.name,
        imageUrl = series.logoUrl,
        subtitle = seriesSubtitle(series),
        onClick = { nav.openSeries(series) },
    )
}

@Composable
private fun SectionTitle(text: String) =
    Text(text = text, color = ZalsarixColors.White, fontSize = 28.sp, fontWeight = FontWeight.Black)
