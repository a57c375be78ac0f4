/*
 * Drives the detail screens and the player end to end against PaidStandIn. The tests check which
 * stream path plays, where playback starts and what progress the server records for the account
 * `ana`. They reach that account's server state directly, seeding progress before a screen opens
 * and reading progress and my list afterwards. Some events are not produced by the player here,
 * such as a pause or the end of an item. For those, `screenListener` pulls the screen's own
 * `Player.Listener` out of the player by reflection, and `event` calls it on the main thread, then
 * waits for compose to settle.
 */
package com.zalsarix.tv

import android.view.KeyEvent
import androidx.compose.ui.test.onNodeWithText
import androidx.media3.common.MediaItem
import androidx.media3.common.MimeTypes
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

class DetailPlayerTest : AppTestBase() {
    override fun standIn() = PaidStandIn()

    /**
     * Kept as a getter, so each use looks the account up on the current `server`.
     */
    private val ana get() = server.account("ana@exemplo.com")

    private fun open(section: String, title: String) {
        launch()
        login("ana@exemplo.com")
        click(section)
        click(title)
    }

    private fun position() = onPlayer { it.currentPosition }

    private fun mimeType() = onPlayer { it.currentMediaItem?.localConfiguration?.mimeType }

    /** The screen's own player listener. */
    private fun screenListener(): Player.Listener {
        // `getDeclaredField` only finds fields declared on the exact runtime class, not on its
        // superclasses.
        fun Any.field(name: String) = javaClass.getDeclaredField(name).apply { isAccessible = true }.get(this)
        // Walks the player's `listeners` field, then that object's own `listeners` field. Each
        // element holds one listener in a field named `listener`, so this path depends on those
        // internal field names.
        val holders = playerView().player!!.field("listeners").field("listeners") as Iterable<*>
        // `single` throws unless exactly one listener's class name starts with com.zalsarix, so a
        // second app listener would break this lookup.
        return holders.map { it!!.field("listener") as Player.Listener }
            .single { it.javaClass.name.startsWith("com.zalsarix") }
    }

    /** Sends player events to the screen's own listener, as ExoPlayer would when it got there. */
    private fun event(send: (Player.Listener) -> Unit) {
        val listener = screenListener()
        // Runs on the activity's main thread, where player callbacks arrive. `waitForIdle` then
        // lets the screen recompose before the test asserts.
        scenario!!.onActivity { send(listener) }
        compose.waitForIdle()
    }

    @Test fun movieDetailPlaysFromStartOrResumes() {
        // Seeds 125 s watched of 5700 s. The detail should then offer to continue from 2:05 (125 s
        // is 2 min 5 s), and resuming should start at 125 000 ms.
        ana.progress["m2"] = 125L to 5700L
        open("Filmes", "Último Alvo")
        waitFor("2019 • Ação • 1h 35min")
        click("ASSISTIR DO INÍCIO")
        waitPlaying("/streams/m2.m3u8")
        // Starting from the beginning ignores the saved 125 s.
        assertEquals(0L, position())
        assertEquals(MimeTypes.APPLICATION_M3U8, mimeType())
        key(KeyEvent.KEYCODE_BACK)
        click("CONTINUAR DE 2:05", last = true)
        waitPlaying("/streams/m2.m3u8")
        assertEquals(125_000L, position())
    }

    @Test fun movieDetailTogglesMyListAndOpensRelated() {
        open("Filmes", "Rota de Fuga")
        click("ADICIONAR À MINHA LISTA")
        waitFor("REMOVER DA MINHA LISTA")
        // The server keys my-list entries as kind:id, so the movie m1 is stored as item:m1.
        assertTrue("item:m1" in ana.myList)
        click("REMOVER DA MINHA LISTA")
        waitFor("ADICIONAR À MINHA LISTA")
        assertTrue(ana.myList.isEmpty())
        scrollTo("Relacionados")
        click("Fogo Cruzado", last = true)
        waitFor("2022 • Ação • 1h 40min")
        key(KeyEvent.KEYCODE_BACK)
        waitGone("ADICIONAR À MINHA LISTA")
    }

    @Test fun seriesDetailSwitchesSeasonsAndPlaysTheSeason() {
        open("Séries", "Vizinhos de Porta")
        click("ASSISTIR T1 · E1")
        waitPlaying("/streams/s1e1.m3u8")
        key(KeyEvent.KEYCODE_BACK)
        click("Temporada 2")
        waitFor("A Reforma")
        click("Outros episódios")
        waitFor("Especial de Natal")
        click("Temporada 1")
        click("O Churrasco")
        waitPlaying("/streams/s1e2.m3u8")
        key(KeyEvent.KEYCODE_MEDIA_NEXT)
        waitPlaying("/streams/s1e1.m3u8")
    }

    @Test fun pauseSavesProgressAndTheEndMovesOnThenCloses() {
        open("Séries", "Vizinhos de Porta")
        click("A Mudança")
        waitPlaying("/streams/s1e1.m3u8")
        // One right press seeks 10 s ahead, which the pause below is expected to save as 10 s of
        // progress.
        key(KeyEvent.KEYCODE_DPAD_RIGHT)
        // The pause is sent straight to the screen's listener rather than produced by the player.
        event { it.onIsPlayingChanged(false) }
        compose.waitUntil(5_000) { ana.progress["s1e1"]?.first == 10L }
        // Ending the first episode should load s1e2. Ending that one should close the player,
        // which shows as `findPlayerView` returning null.
        event { it.onPlaybackStateChanged(Player.STATE_ENDED) }
        waitPlaying("/streams/s1e2.m3u8")
        event { it.onPlaybackStateChanged(Player.STATE_ENDED) }
        compose.waitUntil(5_000) { findPlayerView() == null }
    }

    @Test fun nextItemKeepsTheOldPositionOffTheNewItem() {
        open("Séries", "Vizinhos de Porta")
        click("A Mudança")
        waitPlaying("/streams/s1e1.m3u8")
        key(KeyEvent.KEYCODE_DPAD_RIGHT)
        // A playing item tells that it stopped playing when the next one's load stops the player.
        val listener = screenListener()
        val player = playerView().player!!
        scenario!!.onActivity {
            player.addListener(object : Player.Listener {
                override fun onPlaybackStateChanged(state: Int) {
                    if (state == Player.STATE_IDLE) listener.onIsPlayingChanged(false)
                }
            })
        }
        // With the extra listener, the old item reports its pause only once the next item's load
        // has stopped the player.
        key(KeyEvent.KEYCODE_MEDIA_NEXT)
        waitPlaying("/streams/s1e2.m3u8")
        // The 10 s must be saved under s1e1, the item that was actually playing.
        compose.waitUntil(5_000) { ana.progress["s1e1"]?.first == 10L }
        // The sleep gives any late save time to reach the server before the test checks that s1e2
        // got none.
        Thread.sleep(500)
        compose.waitForIdle()
        assertNull(ana.progress["s1e2"])
    }

    @Test fun seriesResumesTheServersEpisode() {
        // 300 s of 1440 s is short of the last minute (300 < 1440 - 60 = 1380). The series detail
        // should therefore resume episode s1e2, at 300 000 ms.
        ana.progress["s1e2"] = 300L to 1440L
        open("Séries", "Vizinhos de Porta")
        click("CONTINUAR T1 · E2")
        waitPlaying("/streams/s1e2.m3u8")
        assertEquals(300_000L, position())
    }

    @Test fun vodKeysSeekAndProgressComesBackAsTheResumePoint() {
        open("Filmes", "Rota de Fuga")
        click("ASSISTIR")
        waitPlaying("/streams/m1.m3u8")
        key(KeyEvent.KEYCODE_DPAD_RIGHT)
        key(KeyEvent.KEYCODE_DPAD_RIGHT)
        // Two presses of 10 s each give 20 000 ms.
        assertEquals(20_000L, position())
        waitFor("OK pausa/continua · ◀▶ voltam/avançam 10 s")
        key(KeyEvent.KEYCODE_DPAD_LEFT)
        key(KeyEvent.KEYCODE_DPAD_RIGHT)
        // Left then right returns to 20 s. The first back only hides the key hint and saves
        // nothing, as the empty progress shows. The second back leaves the player and posts 20 s,
        // which the detail then offers as CONTINUAR DE 0:20.
        key(KeyEvent.KEYCODE_BACK)
        waitGone("OK pausa/continua · ◀▶ voltam/avançam 10 s")
        assertTrue(ana.progress.isEmpty())
        key(KeyEvent.KEYCODE_BACK)
        compose.waitUntil(5_000) { ana.progress["m1"]?.first == 20L }
        key(KeyEvent.KEYCODE_BACK)
        click("Rota de Fuga")
        waitFor("CONTINUAR DE 0:20")
    }

    @Test fun liveSwitchesChannelsWithWrapAround() {
        open("Canais ao vivo", "Jornal 24h")
        waitPlaying("/live/c1.ts")
        assertEquals(MimeTypes.VIDEO_MP2T, mimeType())
        // Down from c1 expects c4, and channel up from c4 expects c1 again: the wrap-around this
        // test checks.
        key(KeyEvent.KEYCODE_DPAD_DOWN)
        waitPlaying("/live/c4.m3u8")
        compose.onNodeWithText("Arena Futebol").assertExists()
        key(KeyEvent.KEYCODE_CHANNEL_UP)
        waitPlaying("/live/c1.ts")
    }

    @Test fun playbackErrorShowsItsMessageAndGoesBack() {
        open("Filmes", "Cartas ao Mar")
        click("ASSISTIR")
        // This is the title `describe` gives for a 404 from the source. The retry below is
        // expected to fail the same way.
        waitFor("Conteúdo indisponível no momento")
        click("TENTAR NOVAMENTE")
        waitFor("Conteúdo indisponível no momento")
        click("VOLTAR")
        waitGone("VOLTAR")
        waitFor("ASSISTIR")
    }

    @Test fun liveErrorReconnectsThreeTimesBeforeTheMessageAndASwitchDropsTheReconnect() {
        open("Canais ao vivo", "Esportes")
        click("Arena Futebol", last = true)
        waitFor("Reconectando… (1/3)")
        // Three reconnect attempts come before the message, hence the longer 15 s wait.
        waitFor("Conteúdo indisponível no momento", timeoutMs = 15_000)
        val player = playerView().player!!
        val loaded = mutableListOf<String>()
        var switched = false
        scenario!!.onActivity { activity ->
            player.addListener(object : Player.Listener {
                // The retry fails too: switch channel at once, while its reconnect waits.
                override fun onPlayerError(error: PlaybackException) {
                    // Only the first error after this listener is added triggers the switch; later
                    // ones are ignored.
                    if (switched) return
                    switched = true
                    // Clears the record so that only loads from the switch onwards are compared.
                    loaded.clear()
                    // The key goes through the window callback, the same route as a real key
                    // press, while still inside the error callback.
                    activity.window.callback.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN))
                }

                override fun onMediaItemTransition(item: MediaItem?, reason: Int) {
                    // Records each transition's URI path. A null item or URI is recorded as the
                    // string "null".
                    loaded += item?.localConfiguration?.uri?.path.toString()
                }
            })
        }
        click("TENTAR NOVAMENTE")
        // The source's retries wait on the looper's clock, its loads on their own threads and the
        // reconnect on the compose clock.
        fun second() { ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); compose.mainClock.advanceTimeBy(1_000); Thread.sleep(200) }
        // Steps one second at a time, for at most 30 steps, until the listener has switched
        // channel.
        repeat(30) { if (!switched) second() }
        assertTrue(switched)
        // Four more seconds give any reconnect that was not dropped time to fire.
        repeat(4) { second() }
        // Expects exactly one transition without a path, then c3, and no later load of the failed
        // channel's stream.
        assertEquals(listOf("null", "/live/c3.m3u8"), loaded)
    }
}
