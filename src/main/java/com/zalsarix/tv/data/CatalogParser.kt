/*
 * Turns catalog API JSON text into the app's model objects. Each endpoint function builds a
 * JSONObject from the raw string and hands nested objects and arrays to the shared item, series
 * and categories parsers. Those parsers rely on three private helpers for null-tolerant reads.
 * Keys read with get* are required: the ids, a detail's movie or series, a season number and a
 * play url. If one of them is missing, the JSONException propagates and the whole payload fails;
 * every other key falls back to a default, an empty list or null.
 */
package com.zalsarix.tv.data

import org.json.JSONArray
import org.json.JSONObject

/**
 * Parses the catalog API payloads. Missing/null fields use optX defaults and
 * unknown fields are ignored.
 */
object CatalogParser {

    // ---- model parsers ----

    fun item(o: JSONObject): Item {
        // Progress is optional; when the key is absent or not an object, the item carries null
        // progress.
        val progress = o.optJSONObject("progress")
        return Item(
            id = o.getString("id"),
            kind = o.optString("kind", "movie"),
            name = o.optString("name", ""),
            logoUrl = o.str("logoUrl"),
            category = o.optJSONObject("category")?.let {
                CategoryRef(it.optString("id"), it.optString("name"))
            },
            seriesId = o.str("seriesId"),
            season = o.int("season"),
            episode = o.int("episode"),
            container = o.str("container"),
            durationSec = o.int("durationSec"),
            year = o.int("year"),
            inMyList = o.optBoolean("inMyList", false),
            isFavorite = o.optBoolean("isFavorite", false),
            progress = progress?.let {
                Progress(
                    positionSec = it.optDouble("positionSec", 0.0),
                    durationSec = if (it.isNull("durationSec")) null else it.optDouble("durationSec"),
                )
            },
            seriesName = o.str("seriesName"),
            groupName = o.str("groupName"),
        )
    }

    /**
     * Reads the shared fields the same way as item does; the episode and season counts default to
     * 0 when missing.
     */
    fun series(o: JSONObject) = Series(
        id = o.getString("id"),
        name = o.optString("name", ""),
        logoUrl = o.str("logoUrl"),
        category = o.optJSONObject("category")?.let {
            CategoryRef(it.optString("id"), it.optString("name"))
        },
        year = o.int("year"),
        episodeCount = o.optInt("episodeCount", 0),
        seasonCount = o.optInt("seasonCount", 0),
        inMyList = o.optBoolean("inMyList", false),
    )

    /**
     * A missing array gives an empty list, through the map helper below.
     */
    fun items(a: JSONArray?) = a.map { item(it) }
    fun seriesList(a: JSONArray?) = a.map { series(it) }

    /**
     * A category without an id throws; a missing name becomes an empty string and a missing count
     * becomes 0.
     */
    fun categories(a: JSONArray?) = a.map {
        Category(it.getString("id"), it.optString("name"), it.optInt("count", 0))
    }

    // ---- library status ----

    fun status(o: JSONObject?): LibraryStatus {
        // Tolerates a null status object: every flag is then false, every count is 0 and status is
        // null.
        val counts = o?.optJSONObject("counts")
        return LibraryStatus(
            hasSource = o?.optBoolean("hasSource", false) ?: false,
            status = o?.str("status"),
            importing = o?.optBoolean("importing", false) ?: false,
            movies = counts?.optInt("movies", 0) ?: 0,
            series = counts?.optInt("series", 0) ?: 0,
            live = counts?.optInt("live", 0) ?: 0,
        )
    }

    // ---- sectioned endpoints ----

    fun home(json: String): HomeData {
        val o = JSONObject(json)
        // When there is no myList object, both myList lists come out empty.
        val myList = o.optJSONObject("myList")
        return HomeData(
            status = status(o.optJSONObject("status")),
            continueWatching = items(o.optJSONArray("continueWatching")),
            favorites = items(o.optJSONArray("favorites")),
            channels = items(o.optJSONArray("channels")),
            recentMovies = items(o.optJSONArray("recentMovies")),
            recentSeries = seriesList(o.optJSONArray("recentSeries")),
            myListItems = items(myList?.optJSONArray("items")),
            myListSeries = seriesList(myList?.optJSONArray("series")),
        )
    }

    fun moviesRows(json: String) = JSONObject(json).let {
        MoviesRows(
            recent = items(it.optJSONArray("recent")),
            rows = it.optJSONArray("rows").map { r ->
                MovieRow(
                    r.getString("id"),
                    r.optString("title"), r.optInt("count"),
                    items(r.optJSONArray("items")),
                )
            },
        )
    }

    fun seriesRows(json: String) = JSONObject(json).let {
        SeriesRows(
            recent = seriesList(it.optJSONArray("recent")),
            rows = it.optJSONArray("rows").map { r ->
                SeriesRow(r.getString("id"), r.optString("title"), r.optInt("count"),
                    seriesList(r.optJSONArray("items")))
            },
        )
    }

    fun movieDetail(json: String): MovieDetail {
        val o = JSONObject(json)
        return MovieDetail(
            movie = item(o.getJSONObject("movie")),
            progress = o.optJSONObject("progress")?.let {
                Progress(
                    positionSec = it.optDouble("positionSec", 0.0),
                    durationSec = if (it.isNull("durationSec")) null else it.optDouble("durationSec"),
                )
            },
            related = items(o.optJSONArray("related")),
        )
    }

    fun seriesDetail(json: String): SeriesDetail {
        val o = JSONObject(json)
        return SeriesDetail(
            series = series(o.getJSONObject("series")),
            seasons = o.optJSONArray("seasons").map {
                // A season that lacks its number throws and fails the whole detail parse.
                Season(it.getInt("number"), items(it.optJSONArray("episodes")))
            },
            unnumbered = items(o.optJSONArray("unnumbered")),
            resumeEpisodeId = o.str("resumeEpisodeId"),
        )
    }

    // ---- paged endpoints ----

    fun itemPage(json: String) = JSONObject(json).let {
        // nextOffset is null when it is absent or JSON null, and otherwise holds its integer
        // value.
        Page(categories(it.optJSONArray("categories")), items(it.optJSONArray("items")),
            it.int("nextOffset"))
    }

    fun seriesPage(json: String) = JSONObject(json).let {
        Page(categories(it.optJSONArray("categories")), seriesList(it.optJSONArray("items")),
            it.int("nextOffset"))
    }

    // ---- search / my-list ----

    fun search(json: String) = JSONObject(json).let {
        SearchResult(items(it.optJSONArray("live")), items(it.optJSONArray("movies")),
            seriesList(it.optJSONArray("series")))
    }

    fun myList(json: String) = JSONObject(json).let {
        MyList(items(it.optJSONArray("items")), seriesList(it.optJSONArray("series")))
    }

    // ---- playback ----

    fun play(json: String) = JSONObject(json).let {
        PlaySession(
            url = it.getString("url"),
            mode = it.optString("mode", "native"),
            live = it.optBoolean("live", false),
            container = it.str("container"),
            title = it.optString("title", ""),
            logoUrl = it.str("logoUrl"),
        )
    }

    // ---- helpers ----

    private fun <T> JSONArray?.map(f: (JSONObject) -> T): List<T> {
        // A null array yields an empty list instead of failing.
        if (this == null) return emptyList()
        // Elements that are not objects are dropped, so [ {…}, 5, null ] maps to a single result.
        return (0 until length()).mapNotNull { optJSONObject(it) }.map(f)
    }

    /**
     * A missing key, a JSON null and an empty string all become null, so "logoUrl": "" gives null.
     */
    private fun JSONObject.str(key: String): String? =
        if (has(key) && !isNull(key)) optString(key).takeIf { it.isNotEmpty() } else null

    /**
     * Keeps an absent or null key (null) apart from a real 0, which optInt alone would merge.
     */
    private fun JSONObject.int(key: String): Int? =
        if (has(key) && !isNull(key)) optInt(key) else null
}
