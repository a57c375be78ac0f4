/*
 * Builds the TV catalog's card widgets and the text and number helpers that feed them. PosterCard
 * and ChannelCard both put their tile inside FocusCard, which owns all focus styling, and fill it
 * with Artwork, which shows the name as text when the image URL is blank or loading fails. The
 * helper functions turn Item and Series data into subtitles, episode labels, a fraction for
 * ProgressBar and a resume start position. ContentRow lays out any card type in a titled lazy
 * horizontal row, using a key the caller supplies.
 */
package com.zalsarix.tv.ui.catalog

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Border
import androidx.tv.material3.ClickableSurfaceDefaults
import androidx.tv.material3.Glow
import androidx.tv.material3.Surface
import androidx.tv.material3.Text
import coil3.compose.AsyncImage
import com.zalsarix.tv.data.Item
import com.zalsarix.tv.data.Series
import com.zalsarix.tv.ui.theme.ZalsarixColors

/**
 * Each card uses its size twice, once as the column width and once as the FocusCard size, so
 * captions stay as wide as the tile. The poster is 2:3 (132 by 198) and the channel tile is close
 * to 16:9 (190 by 108).
 */
val PosterWidth = 132.dp
val PosterHeight = 198.dp
val ChannelWidth = 190.dp
val ChannelHeight = 108.dp

/**
 * The one focusable card surface: a dark tile with a white focus ring, a red glow,
 * and a light scale-up on focus.
 */
@Composable
fun FocusCard(
    onClick: () -> Unit,
    width: Dp,
    height: Dp,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    // A focused tile scales by 1.08, so a 132 dp poster draws about 142.6 dp wide, which is
    // roughly 5 dp past its layout slot on each side.
    Surface(
        onClick = onClick,
        modifier = modifier.size(width, height),
        shape = ClickableSurfaceDefaults.shape(RoundedCornerShape(10.dp)),
        colors = ClickableSurfaceDefaults.colors(
            containerColor = ZalsarixColors.Graphite800,
            focusedContainerColor = ZalsarixColors.Graphite700,
        ),
        scale = ClickableSurfaceDefaults.scale(focusedScale = 1.08f),
        border = ClickableSurfaceDefaults.border(
            focusedBorder = Border(border = BorderStroke(3.dp, ZalsarixColors.White)),
        ),
        glow = ClickableSurfaceDefaults.glow(
            focusedGlow = Glow(elevationColor = ZalsarixColors.Red500, elevation = 14.dp),
        ),
    ) { content() }
}

/** Artwork with a typographic fallback when there's no URL or it fails to load. */
@Composable
fun Artwork(url: String?, name: String, contentScale: ContentScale, modifier: Modifier = Modifier) {
    // Keyed on url, so a new URL clears an earlier failure. The state starts as failed for a null
    // or blank URL, so no load is attempted for it.
    var failed by remember(url) { mutableStateOf(url.isNullOrBlank()) }
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(ZalsarixColors.Graphite800),
        contentAlignment = Alignment.Center,
    ) {
        // The fallback text stays shown once onError sets failed, until the url changes.
        if (failed) {
            Text(
                text = name,
                color = ZalsarixColors.Silver300,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                maxLines = 4,
                modifier = Modifier.padding(10.dp),
            )
        } else {
            // On a load error this flips failed, and the recomposition swaps the image for the
            // name text.
            AsyncImage(
                model = url,
                contentDescription = name,
                contentScale = contentScale,
                modifier = Modifier.fillMaxSize(),
                onError = { failed = true },
            )
        }
    }
}

/**
 * Draws a poster tile with a one-line name and an optional subtitle. The progress bar appears only
 * when progress is non-null, for example the value from progressFraction.
 */
@Composable
fun PosterCard(
    name: String,
    logoUrl: String?,
    subtitle: String?,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    progress: Float? = null,
) {
    Column(
        modifier = modifier.width(PosterWidth),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        FocusCard(onClick = onClick, width = PosterWidth, height = PosterHeight) {
            Box {
                Artwork(url = logoUrl, name = name, contentScale = ContentScale.Crop)
                // This comes after Artwork in the same Box, so the bar draws on top of the image
                // along its bottom edge.
                if (progress != null) ProgressBar(progress, Modifier.align(Alignment.BottomStart))
            }
        }
        Text(
            text = name,
            color = ZalsarixColors.Silver100,
            fontSize = 13.sp,
            fontWeight = FontWeight.SemiBold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        // A null or blank subtitle drops the line and its 6 dp gap.
        if (!subtitle.isNullOrBlank()) {
            Text(
                text = subtitle,
                color = ZalsarixColors.Silver500,
                fontSize = 11.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

/**
 * The logo uses Fit inside 10 dp padding, so the whole logo shows without cropping. Channel cards
 * have no subtitle or progress bar.
 */
@Composable
fun ChannelCard(item: Item, onClick: () -> Unit, modifier: Modifier = Modifier) {
    Column(
        modifier = modifier.width(ChannelWidth),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        FocusCard(onClick = onClick, width = ChannelWidth, height = ChannelHeight) {
            Artwork(
                url = item.logoUrl,
                name = item.name,
                contentScale = ContentScale.Fit,
                modifier = Modifier.padding(10.dp),
            )
        }
        Text(
            text = item.name,
            color = ZalsarixColors.Silver100,
            fontSize = 13.sp,
            fontWeight = FontWeight.SemiBold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/** Thin red resume-progress bar across the bottom of a poster. */
@Composable
fun ProgressBar(fraction: Float, modifier: Modifier = Modifier) {
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(5.dp)
            .background(ZalsarixColors.Black.copy(alpha = 0.6f)),
    ) {
        // The fraction is clamped, so 1.3 fills the whole 60% black track and a negative value
        // fills none of it.
        Box(
            modifier = Modifier
                .fillMaxHeight()
                .fillMaxWidth(fraction.coerceIn(0f, 1f))
                .background(ZalsarixColors.Red500),
        )
    }
}

/* ---- subtitle + resume helpers ---- */

fun movieSubtitle(item: Item): String? =
    listOfNotNull(item.year?.toString(), item.category?.name?.cleanCategory())
        .joinToString(" • ").takeIf { it.isNotBlank() }

/**
 * Season count wins when positive; otherwise episodes are counted. For example, seasonCount 0 and
 * episodeCount 1 give "1 episódio".
 */
fun seriesSubtitle(s: Series): String = when {
    s.seasonCount > 0 -> "${s.seasonCount} ${if (s.seasonCount == 1) "temporada" else "temporadas"}"
    else -> "${s.episodeCount} ${if (s.episodeCount == 1) "episódio" else "episódios"}"
}

fun episodeLabel(item: Item): String {
    // Season 2 and episode 5 give "T2 · E5", and season alone gives "T2". With neither, the string
    // is empty, so the item name is returned instead.
    val s = listOfNotNull(item.season?.let { "T$it" }, item.episode?.let { "E$it" })
        .joinToString(" · ")
    return s.ifBlank { item.name }
}

/** Drops a leading type prefix such as "Filmes - " or "Séries - " from a category name. */
internal fun String.cleanCategory(): String =
    replace(Regex("^(filmes|séries|series)\\s*-\\s*", RegexOption.IGNORE_CASE), "").trim()

/**
 * The duration stored with the progress is used first, then the item's own durationSec. For
 * example, position 1800 with duration 3600 gives 0.5. The result is not clamped here; ProgressBar
 * clamps it.
 */
fun progressFraction(item: Item): Float? {
    val p = item.progress ?: return null
    val dur = p.durationSec ?: item.durationSec?.toDouble() ?: return null
    // A zero or negative duration returns null instead of dividing by it.
    return if (dur > 0) (p.positionSec / dur).toFloat() else null
}

/* ---- a titled horizontal row ---- */

@Composable
fun <T> ContentRow(
    title: String,
    items: List<T>,
    modifier: Modifier = Modifier,
    key: (T) -> Any,
    card: @Composable (T) -> Unit,
) {
    // An empty list renders nothing at all, not even the title.
    if (items.isEmpty()) return
    Column(modifier = modifier, verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Text(
            text = title,
            color = ZalsarixColors.White,
            fontSize = 20.sp,
            fontWeight = FontWeight.ExtraBold,
        )
        LazyRow(
            contentPadding = PaddingValues(horizontal = 6.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            // Keys must be unique within the list, because LazyRow throws on a duplicate key.
            items(items, key = key) { card(it) }
        }
    }
}

/** Start position in seconds: 0 when near the start or the end, otherwise the stored position. */
internal fun resumePosition(positionSec: Double?, durationSec: Double?): Long {
    // With no stored position, playback starts from the beginning.
    val p = positionSec ?: return 0L
    if (p < 15) return 0L
    // This check applies only to a known positive duration. With duration 3600, position 3550 is
    // past 3540 and restarts at 0, while position 3500 resumes. Without a duration, only the 15
    // second rule applies.
    if (durationSec != null && durationSec > 0 && p > durationSec - 60) return 0L
    // toLong truncates the fraction, so 125.9 resumes at 125.
    return p.toLong()
}
