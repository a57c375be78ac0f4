package com.zalsarix.tv

import android.view.KeyEvent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class CatalogTest : AppTestBase() {
    override fun standIn() = PaidStandIn()

    private fun enter(email: String = "ana@exemplo.com") {
        launch()
        login(email)
        waitFor("Minha conta")
    }

    @Test fun homeShellSwitchesSectionsAndAsksBeforeExit() {
        enter()
        click("Filmes")
        waitFor("PELÍCULAS")
        key(KeyEvent.KEYCODE_DPAD_RIGHT)
        key(KeyEvent.KEYCODE_BACK)
        compose.onNodeWithText("Sair do ZALSARIX TV?").assertDoesNotExist()
        key(KeyEvent.KEYCODE_BACK)
        waitFor("Sair do ZALSARIX TV?")
        click("CONTINUAR")
        waitGone("Sair do ZALSARIX TV?")
        key(KeyEvent.KEYCODE_BACK)
        click("SAIR")
        var finishing = false
        scenario!!.onActivity { finishing = it.isFinishing }
        assertTrue(finishing)
    }

    @Test fun homeRowsResumeWhereTheAccountStopped() {
        server.account("ana@exemplo.com").progress["m2"] = 600L to 5700L
        enter()
        waitFor("Continuar assistindo")
        scrollTo("Canais favoritos")
        scrollTo("Filmes adicionados recentemente")
        scrollTo("Continuar assistindo")
        compose.onAllNodesWithText("Último Alvo")[0].performClick()
        playing()
        assertEquals(600_000L, onPlayer { it.currentPosition })
    }

    @Test fun favoriteChannelPlaysWithinItsGroup() {
        enter()
        scrollTo("Canais favoritos")
        click("Esporte Total")
        waitPlaying("/live/c3.m3u8")
        key(KeyEvent.KEYCODE_CHANNEL_UP)
        waitPlaying("/live/c4.m3u8")
        key(KeyEvent.KEYCODE_CHANNEL_UP)
        waitPlaying("/live/c3.m3u8")
    }

    @Test fun homeTellsWhenTheListIsImportingAndRefreshes() {
        enter("davi@exemplo.com")
        waitFor("Preparando sua lista")
        server.account("davi@exemplo.com").library = "ready"
        click("ATUALIZAR")
        waitGone("Preparando sua lista")
    }

    @Test fun homeTellsWhenNoListIsLinked() {
        enter("carla@exemplo.com")
        waitFor("Sua lista não está conectada")
    }

    @Test fun searchNeedsTwoLettersAndPlaysFoundChannels() {
        enter()
        click("Buscar")
        val field = compose.onNode(hasSetTextAction())
        field.performTextInput("r")
        click("BUSCAR")
        compose.onNodeWithText("Canais").assertDoesNotExist()
        field.performTextClearance()
        field.performTextInput("xyz")
        click("BUSCAR")
        waitFor("Nada encontrado para \"xyz\".")
        field.performTextClearance()
        field.performTextInput("jornal")
        click("BUSCAR")
        waitFor("Jornal da Noite")
        click("Jornal 24h")
        waitPlaying("/live/c1.ts")
        key(KeyEvent.KEYCODE_CHANNEL_UP)
        waitPlaying("/live/c2.ts")
    }

    @Test fun moviesRowsOfferSeeAllOnlyWhenTheCategoryHoldsMore() {
        enter()
        click("Filmes")
        waitFor("Ação (5)")
        scrollTo("Drama (2)")
        assertEquals(1, compose.onAllNodesWithText("VER TODOS").fetchSemanticsNodes().size)
        click("VER TODOS")
        waitFor("Ação")
    }

    @Test fun seriesRowsAreTitledWithTheirCount() {
        enter()
        click("Séries")
        waitFor("Comédia (1)")
        scrollTo("Suspense (1)")
        compose.onNodeWithText("VER TODOS").assertDoesNotExist()
    }

    @Test fun liveChipsReloadTheGridAndPlayWithinIt() {
        enter()
        click("Canais ao vivo")
        waitFor("Jornal 24h")
        click("Esportes")
        waitFor("Arena Futebol")
        waitGone("Jornal 24h")
        click("Favoritos")
        waitGone("Arena Futebol")
        waitFor("Esporte Total")
        click("Todos os canais")
        waitFor("Jornal 24h")
        click("Jornal da Noite")
        waitPlaying("/live/c2.ts")
        key(KeyEvent.KEYCODE_CHANNEL_UP)
        waitPlaying("/live/c3.m3u8")
    }

    @Test fun myListShowsTheAccountsListOrTheEmptyMessage() {
        enter()
        click("Minha lista")
        waitFor("Sua lista está vazia. Abra um filme ou série e escolha \"Adicionar à minha lista\".")
        server.account("ana@exemplo.com").myList.add("series:s2")
        click("Início")
        click("Minha lista")
        waitFor("Noite Fria")
    }

    @Test fun accountShowsTheUserAndLogsOut() {
        enter()
        click("Minha conta")
        waitFor("ana@exemplo.com")
        compose.onNodeWithText("Ana Souza").assertExists()
        compose.onNodeWithText("Plano Premium · válido até —").assertExists()
        click("SAIR DA CONTA")
        waitFor("ENTRAR")
        assertTrue(server.sessions.isEmpty())
    }

    @Test fun sessionEndedOnTheServerReturnsToLogin() {
        enter()
        server.sessions.clear()
        click("Filmes")
        waitFor("ENTRAR")
    }
}
