/*
 * Tests the code beneath the screens without launching the app: CatalogParser, resumePosition,
 * Validation, SessionCookieJar with its storage, ZalsarixApi against a running ApiStandIn, and
 * `describe` for playback errors. Each test feeds fixed inputs and asserts the exact output,
 * including the Portuguese text shown to users, so a change of wording fails here. The Robolectric
 * runner supplies the Android classes these use, such as Uri and org.json.
 */
package com.zalsarix.tv

import android.net.Uri
import androidx.media3.common.PlaybackException
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.HttpDataSource
import com.zalsarix.tv.data.ApiException
import com.zalsarix.tv.data.CatalogParser
import com.zalsarix.tv.data.InMemoryCookieStorage
import com.zalsarix.tv.data.SessionCookieJar
import com.zalsarix.tv.data.Validation
import com.zalsarix.tv.data.ZalsarixApi
import com.zalsarix.tv.ui.catalog.resumePosition
import com.zalsarix.tv.ui.player.describe
import kotlinx.coroutines.runBlocking
import okhttp3.Cookie
import okhttp3.HttpUrl.Companion.toHttpUrl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.ApiStandIn
import java.io.IOException

/** The rules below the screens: parsing, resume points, validation, cookies, API errors and playback messages. */
@RunWith(RobolectricTestRunner::class)
class RulesTest {
    @Test fun parserToleratesMissingFieldsAndReadsTheChannelGroup() {
        // A blank logoUrl and a JSON null season both read as null, and a missing name reads as an
        // empty string.
        val item = CatalogParser.item(org.json.JSONObject(
            """{"id":"c1","kind":"live","logoUrl":"","season":null,"groupName":"Esportes","progress":{"positionSec":30,"durationSec":null}}"""))
        assertEquals("", item.name)
        assertNull(item.logoUrl)
        assertNull(item.season)
        assertEquals("Esportes", item.groupName)
        assertNull(item.progress!!.durationSec)
        // Entries that are not objects, here 5 and null, are dropped rather than failing the page.
        val page = CatalogParser.itemPage("""{"items":[{"id":"a"},5,null],"nextOffset":null}""")
        assertEquals(listOf("a"), page.items.map { it.id })
        assertNull(page.nextOffset)
        // A page without items still reads its nextOffset.
        assertEquals(30, CatalogParser.itemPage("""{"nextOffset":30}""").nextOffset)
    }

    @Test fun resumeSkipsTheFirstSecondsAndTheLastMinute() {
        assertEquals(0L, resumePosition(null, null))
        // 14 s of 3600 s counts as too early, and 3550 s is within the last minute (3550 > 3540);
        // both give 0. With no duration, 125.9 s loses its fraction and gives 125.
        assertEquals(0L, resumePosition(14.0, 3600.0))
        assertEquals(0L, resumePosition(3550.0, 3600.0))
        assertEquals(125L, resumePosition(125.9, null))
    }

    @Test fun validationNamesEachBadField() {
        // A blank value counts as missing. "ana@exemplo" is rejected, while the same address with
        // .com and surrounding spaces passes.
        assertEquals("Informe seu e-mail.", Validation.email(" "))
        assertEquals("Digite um e-mail válido.", Validation.email("ana@exemplo"))
        assertNull(Validation.email(" ana@exemplo.com "))
        assertEquals("Informe sua senha.", Validation.password(""))
    }

    @Test fun cookieJarMergesDropsExpiredAndPersists() {
        val storage = InMemoryCookieStorage()
        val jar = SessionCookieJar(storage)
        val url = "http://127.0.0.1/api/".toHttpUrl()
        fun cookie(value: String, maxAge: Long) = Cookie.parse(url, "sid=$value; Path=/; Max-Age=$maxAge")!!
        jar.saveFromResponse(url, listOf(cookie("old", 60)))
        // A second cookie with the same name replaces the first, leaving one stored value.
        jar.saveFromResponse(url, listOf(cookie("new", 60)))
        assertEquals(listOf("new"), storage.saved.map { it.value })
        // A new jar over the same storage sees the cookie, so saving goes through the storage and
        // not only into memory.
        assertEquals(listOf("new"), SessionCookieJar(storage).loadForRequest(url).map { it.value })
        assertTrue(jar.loadForRequest("http://example.com/".toHttpUrl()).isEmpty())
        // Max-Age=0 expires the sid, so the jar is left with no cookies.
        jar.saveFromResponse(url, listOf(cookie("gone", 0)))
        assertFalse(jar.hasCookies())
    }

    @Test fun apiMapsServerCodesAndUnreachableServers() = runBlocking {
        // The plain ApiStandIn has no paid access: login works, but catalog calls are refused.
        ApiStandIn().start().use { server ->
            val jar = SessionCookieJar(InMemoryCookieStorage())
            val api = ZalsarixApi(server.url.toHttpUrl(), jar, "test")
            // Without a session cookie, `session` gives null instead of throwing.
            assertNull(api.session())
            try { api.login("ana@exemplo.com", "errada"); fail() } catch (e: ApiException) {
                assertEquals(401, e.status)
                assertEquals("invalid_credentials", e.code)
            }
            api.login("ana@exemplo.com", "senha123")
            assertTrue(api.hasStoredSession())
            // Both calls reach a 403 access_expired from the server. `liveChannels` answers null,
            // while `home` passes the error on.
            assertNull(api.liveChannels(null, 0))
            try { api.home(); fail() } catch (e: ApiException) { assertEquals("access_expired", e.code) }
            // Clearing the server's sessions makes the stored cookie stale. `session` then gives
            // null and the stored session is forgotten.
            server.sessions.clear()
            assertNull(api.session())
            assertFalse(api.hasStoredSession())
            // With the server stopped, the failed connection surfaces as an ApiException with code
            // network_error.
            server.close()
            try { api.login("ana@exemplo.com", "senha123"); fail() } catch (e: ApiException) {
                assertEquals("network_error", e.code)
            }
        }
    }

    @Test fun playbackErrorsAreDescribedByTheirCause() {
        // Wraps an HTTP status in Media3's InvalidResponseCodeException, so `describe` is judged
        // by the cause and not by the message "x".
        fun http(status: Int) = PlaybackException("x", HttpDataSource.InvalidResponseCodeException(
            status, null, IOException(), emptyMap(), DataSpec(Uri.EMPTY), ByteArray(0)),
            PlaybackException.ERROR_CODE_IO_BAD_HTTP_STATUS)
        assertEquals("Acesso recusado pela fonte", describe(http(403), null).title)
        assertEquals("Conteúdo indisponível no momento", describe(http(404), null).title)
        assertEquals("A fonte não respondeu", describe(http(500), null).title)
        // The container passed in is expected to appear upper-cased in the description.
        val decoder = describe(PlaybackException("x", null, PlaybackException.ERROR_CODE_DECODING_FAILED), "mkv")
        assertEquals("Formato não suportado neste aparelho", decoder.title)
        assertTrue(decoder.description.contains("(MKV)"))
        assertEquals("Não foi possível abrir o vídeo", describe(PlaybackException("x", null,
            PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED), null).title)
    }
}
