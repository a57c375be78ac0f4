/*
 * STAND-IN for the streaming API server, which can't be had here. A small HTTP server on
 * 127.0.0.1 that serves every endpoint ZalsarixApi calls, computing each answer from the data file
 * (stubs/api/data.json: accounts, categories, movies, series with seasons, live channels) and the
 * requests made so far: sessions by cookie, my list, favourites and saved progress per account.
 * It also stands for the content source at the stream paths it hands out: a stream of the data
 * file is held open without data (the player keeps buffering, as no decoder runs here), and one
 * marked "offline" answers 404.
 * Access is a purchase check and stays unpaid here: every account answers hasAccess false and
 * catalog calls are refused with "access_expired".
 */
package standin

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors

open class ApiStandIn(
    dataFile: File = File("stubs/api/data.json"),
    port: Int = 0,
    private val rowSize: Int = 4,
    private val pageSize: Int = 30,
) : AutoCloseable {

    class Account(json: JSONObject) {
        val id: String = json.getString("id")
        val name: String = json.getString("name")
        val email: String = json.getString("email")
        val password: String = json.getString("password")
        val emailVerified = json.optBoolean("emailVerified")
        var library: String = json.optString("library", "ready")
        val favorites = json.optJSONArray("favorites").strings().toMutableSet()
        val myList = mutableSetOf<String>()
        /** Item id to position and duration in seconds; the last entry is the latest. */
        val progress = LinkedHashMap<String, Pair<Long, Long?>>()
    }

    private class Failure(val status: Int, val code: String) : Exception(code)

    private val data = JSONObject(dataFile.readText())
    val accounts = data.getJSONArray("accounts").objects().map { Account(it) }
    private val categories = data.getJSONArray("categories").objects().associateBy { it.getString("id") }
    private val movies = data.getJSONArray("movies").objects()
    private val series = data.getJSONArray("series").objects()
    private val channels = data.getJSONArray("channels").objects()
    private val episodes = series.flatMap { s ->
        s.getJSONArray("seasons").objects().flatMap { season ->
            season.getJSONArray("episodes").objects().map { episode(s, it, season.getInt("number")) }
        } + s.optJSONArray("unnumbered").objects().map { episode(s, it, null) }
    }
    private val items = (movies.map { it.put("kind", "movie") } + episodes +
        channels.map { it.put("kind", "live") }).associateBy { it.getString("id") }

    internal val sessions = ConcurrentHashMap<String, Account>()
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    /** The base URL the app is pointed at. */
    val url: String get() = "http://127.0.0.1:${server.address.port}/api/"
    val activeSessions: Int get() = sessions.size

    fun account(email: String) = accounts.first { it.email == email }

    private val closed = CountDownLatch(1)

    fun start() = apply {
        server.createContext("/api/") { exchange -> respond(exchange) }
        server.createContext("/") { exchange -> stream(exchange) }
        server.executor = Executors.newCachedThreadPool()
        server.start()
    }

    override fun close() {
        closed.countDown()
        server.stop(0)
    }

    private fun stream(exchange: HttpExchange) {
        val item = items.values.firstOrNull { it.optString("stream") == exchange.requestURI.path }
        if (item == null || item.optBoolean("offline")) {
            exchange.sendResponseHeaders(404, -1)
            exchange.close()
        } else {
            closed.await()
            exchange.close()
        }
    }

    /** The account's access; nothing here is paid for. */
    open fun access(account: Account): JSONObject = JSONObject()
        .put("status", "expired").put("hasAccess", false).put("serverNow", System.currentTimeMillis())
        .put("trialEndsAt", JSONObject.NULL).put("subscriptionPlanName", JSONObject.NULL)
        .put("subscriptionEndsAt", JSONObject.NULL)

    private fun respond(exchange: HttpExchange) {
        val (status, body) = try {
            200 to handle(exchange)
        } catch (e: Failure) {
            e.status to JSONObject().put("error", e.code)
        }
        val bytes = body.toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun handle(exchange: HttpExchange): JSONObject {
        val path = exchange.requestURI.rawPath.removePrefix("/api/").split("/").map { URLDecoder.decode(it, "UTF-8") }
        val query = exchange.requestURI.rawQuery.orEmpty().split("&").filter { "=" in it }
            .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        val method = exchange.requestMethod
        val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8).ifBlank { "{}" }.let { JSONObject(it) }
        val sid = exchange.requestHeaders["Cookie"].orEmpty().flatMap { it.split(";") }
            .map { it.trim() }.firstOrNull { it.startsWith("sid=") }?.removePrefix("sid=")

        when (path.joinToString("/")) {
            "auth/login" -> {
                val account = accounts.firstOrNull { it.email.equals(body.optString("email"), ignoreCase = true) }
                if (account == null || account.password != body.optString("password")) fail(401, "invalid_credentials")
                val token = UUID.randomUUID().toString()
                sessions[token] = account
                exchange.responseHeaders.add("Set-Cookie", "sid=$token; Path=/; Max-Age=2592000; HttpOnly")
                return session(account)
            }
            "auth/session" -> return session(signedIn(sid))
            "auth/logout" -> {
                sid?.let { sessions.remove(it) }
                return JSONObject()
            }
        }
        val account = signedIn(sid)
        if (!account.emailVerified) fail(403, "email_not_verified")
        if (!access(account).getBoolean("hasAccess")) fail(403, "access_expired")
        return when {
            path == listOf("home") -> home(account)
            path == listOf("movies", "rows") -> rows(account, "movie")
            path == listOf("series", "rows") -> rows(account, "series")
            path == listOf("movies") -> page(account, movies.filter { it.getString("category") == query["category"] }, query, JSONArray())
            path == listOf("series") -> page(account, series.filter { it.getString("category") == query["category"] }, query, JSONArray())
            path == listOf("live") -> {
                val list = when (val c = query["category"]) {
                    null -> channels
                    "favorites" -> channels.filter { it.getString("id") in account.favorites }
                    else -> channels.filter { it.getString("category") == c }
                }
                page(account, list, query, JSONArray(categoriesOf("live").map { category(it) }))
            }
            path == listOf("search") -> {
                val q = query["q"].orEmpty().trim()
                fun match(o: JSONObject) = q.length >= 2 && o.getString("name").contains(q, ignoreCase = true)
                JSONObject().put("live", json(account, channels.filter(::match)))
                    .put("movies", json(account, movies.filter(::match)))
                    .put("series", json(account, series.filter(::match)))
            }
            path == listOf("my-list") -> myList(account)
            path.size == 3 && path[0] == "my-list" && method in setOf("PUT", "DELETE") -> {
                val known = if (path[1] == "series") series.any { it.getString("id") == path[2] } else path[2] in items
                if (!known) fail(404, "not_found")
                val key = "${path[1]}:${path[2]}"
                if (method == "PUT") account.myList.add(key) else account.myList.remove(key)
                JSONObject()
            }
            path.size == 3 && path[0] == "detail" && path[1] == "movie" -> {
                val movie = movies.firstOrNull { it.getString("id") == path[2] } ?: fail(404, "not_found")
                JSONObject().put("movie", item(account, movie)).put("progress", progress(account, path[2]))
                    .put("related", json(account, movies.filter {
                        it.getString("category") == movie.getString("category") && it !== movie
                    }))
            }
            path.size == 3 && path[0] == "detail" && path[1] == "series" ->
                seriesDetail(account, series.firstOrNull { it.getString("id") == path[2] } ?: fail(404, "not_found"))
            path.size == 2 && path[0] == "play" -> play(items[path[1]] ?: fail(404, "not_found"))
            path == listOf("progress") && method == "POST" -> {
                val id = body.getString("itemId")
                if (id !in items) fail(404, "not_found")
                account.progress.remove(id)
                account.progress[id] = body.getLong("positionSec") to
                    (if (body.isNull("durationSec")) null else body.getLong("durationSec"))
                JSONObject()
            }
            else -> fail(404, "not_found")
        }
    }

    private fun fail(status: Int, code: String): Nothing = throw Failure(status, code)

    private fun signedIn(sid: String?) = sid?.let { sessions[it] } ?: fail(401, "unauthenticated")

    private fun session(account: Account) = JSONObject()
        .put("user", JSONObject().put("id", account.id).put("name", account.name).put("email", account.email)
            .put("isAdmin", false).put("emailVerified", account.emailVerified)
            .put("mustVerifyEmail", !account.emailVerified).put("trialDeniedReason", JSONObject.NULL))
        .put("access", access(account))

    private fun home(account: Account): JSONObject {
        val watching = account.progress.entries.reversed()
            .filter { (id, p) -> items[id]?.getString("kind") != "live" && !finished(p) }
            .map { items.getValue(it.key) }
        return JSONObject()
            .put("status", JSONObject().put("hasSource", account.library != "none")
                .put("status", account.library).put("importing", account.library == "importing")
                .put("counts", JSONObject().put("movies", movies.size).put("series", series.size).put("live", channels.size)))
            .put("continueWatching", json(account, watching))
            .put("favorites", json(account, channels.filter { it.getString("id") in account.favorites }))
            .put("channels", json(account, channels))
            .put("recentMovies", json(account, movies.reversed().take(rowSize)))
            .put("recentSeries", json(account, series.reversed().take(rowSize)))
            .put("myList", myList(account))
    }

    private fun myList(account: Account) = JSONObject()
        .put("items", json(account, movies.filter { "item:${it.getString("id")}" in account.myList }))
        .put("series", json(account, series.filter { "series:${it.getString("id")}" in account.myList }))

    private fun rows(account: Account, kind: String): JSONObject {
        val list = if (kind == "movie") movies else series
        return JSONObject().put("recent", json(account, list.reversed().take(rowSize)))
            .put("rows", JSONArray(categoriesOf(kind).map { c ->
                val inCategory = list.filter { it.getString("category") == c.getString("id") }
                JSONObject().put("id", c.getString("id")).put("title", c.getString("name"))
                    .put("count", inCategory.size).put("items", json(account, inCategory.take(rowSize)))
            }))
    }

    private fun page(account: Account, list: List<JSONObject>, query: Map<String, String>, categories: JSONArray): JSONObject {
        val offset = query["offset"]?.toIntOrNull() ?: 0
        val limit = query["limit"]?.toIntOrNull() ?: pageSize
        val next = offset + limit
        return JSONObject().put("categories", categories).put("items", json(account, list.drop(offset).take(limit)))
            .put("nextOffset", if (next < list.size) next else JSONObject.NULL)
    }

    private fun seriesDetail(account: Account, s: JSONObject): JSONObject {
        val all = episodes.filter { it.getString("seriesId") == s.getString("id") }
        val last = account.progress.entries.lastOrNull { (id, _) -> all.any { it.getString("id") == id } }
        val resume = when {
            last == null -> all.firstOrNull()
            finished(last.value) -> all.getOrNull(all.indexOfFirst { it.getString("id") == last.key } + 1)
            else -> items[last.key]
        }
        return JSONObject().put("series", item(account, s))
            .put("seasons", JSONArray(s.getJSONArray("seasons").objects().map { season ->
                val n = season.getInt("number")
                JSONObject().put("number", n).put("episodes", json(account, all.filter { it.optInt("season", -1) == n }))
            }))
            .put("unnumbered", json(account, all.filter { !it.has("season") }))
            .put("resumeEpisodeId", resume?.getString("id") ?: JSONObject.NULL)
    }

    private fun play(item: JSONObject): JSONObject {
        val stream = item.optString("stream").ifEmpty { fail(404, "no_source") }
        val live = item.getString("kind") == "live"
        val mode = when {
            stream.endsWith(".m3u8") -> "hls"
            stream.endsWith(".ts") -> "mpegts"
            else -> "native"
        }
        val title = if (item.has("seriesName")) "${item.getString("seriesName")} · ${item.getString("name")}"
            else item.getString("name")
        return JSONObject().put("url", url.removeSuffix("api/") + stream.removePrefix("/")).put("mode", mode)
            .put("live", live).put("container", item.opt("container") ?: JSONObject.NULL)
            .put("title", title).put("logoUrl", JSONObject.NULL)
    }

    private fun finished(p: Pair<Long, Long?>) = p.second?.let { p.first >= it - 60 } ?: false

    private fun progress(account: Account, id: String) = account.progress[id]?.let { (pos, dur) ->
        JSONObject().put("positionSec", pos).put("durationSec", dur ?: JSONObject.NULL)
    } ?: JSONObject.NULL

    private fun categoriesOf(kind: String) = categories.values.filter { it.getString("kind") == kind }

    private fun category(c: JSONObject): JSONObject {
        val count = (movies + series + channels).count { it.getString("category") == c.getString("id") }
        return JSONObject().put("id", c.getString("id")).put("name", c.getString("name")).put("count", count)
    }

    private fun json(account: Account, list: List<JSONObject>) = JSONArray(list.map { item(account, it) })

    /** The item or series as the app reads it, with this account's list, favourite and progress. */
    private fun item(account: Account, o: JSONObject): JSONObject {
        val id = o.getString("id")
        val isSeries = o.has("seasons")
        val out = JSONObject().put("id", id).put("name", o.getString("name"))
        o.optString("category").takeIf { it.isNotEmpty() }?.let { c ->
            out.put("category", JSONObject().put("id", c).put("name", categories.getValue(c).getString("name")))
        }
        for (key in listOf("year", "seriesId", "season", "episode", "container", "durationSec", "seriesName")) {
            if (o.has(key)) out.put(key, o.get(key))
        }
        if (isSeries) {
            val all = episodes.filter { it.getString("seriesId") == id }
            return out.put("episodeCount", all.size).put("seasonCount", o.getJSONArray("seasons").length())
                .put("inMyList", "series:$id" in account.myList)
        }
        return out.put("kind", o.getString("kind")).put("groupName", o.opt("group") ?: JSONObject.NULL)
            .put("inMyList", "item:$id" in account.myList).put("isFavorite", id in account.favorites)
            .put("progress", progress(account, id))
    }

    private fun episode(s: JSONObject, e: JSONObject, season: Int?) = JSONObject(e.toString())
        .put("kind", "episode").put("seriesId", s.getString("id")).put("seriesName", s.getString("name"))
        .put("category", s.getString("category")).put("year", s.opt("year"))
        .also { if (season != null) it.put("season", season) }
}

private fun JSONArray?.objects(): List<JSONObject> =
    if (this == null) emptyList() else (0 until length()).map { getJSONObject(it) }

private fun JSONArray?.strings(): List<String> =
    if (this == null) emptyList() else (0 until length()).map { getString(it) }
