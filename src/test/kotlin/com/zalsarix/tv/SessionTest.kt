/*
 * Runs the sign-in flow in the app against ApiStandIn. It covers a fresh launch, form validation
 * and password masking, wrong credentials, an account without access and one without a verified
 * e-mail. It also covers keeping the session across launches, starting while offline, and signing
 * out. Assertions read the screen as well as the server's session count and the cookies the app
 * stored.
 */
package com.zalsarix.tv

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.text.AnnotatedString
import androidx.test.core.app.ApplicationProvider
import com.zalsarix.tv.data.KeystoreCookieStorage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import standin.ApiStandIn

class SessionTest : AppTestBase() {
    /**
     * Matches a text field's displayed value. For a masked password that is the bullets, not the
     * typed text.
     */
    private fun shown(text: String) =
        SemanticsMatcher.expectValue(SemanticsProperties.EditableText, AnnotatedString(text))

    @Test fun freshLaunchShowsLogin() {
        launch()
        waitFor("Entrar")
        compose.onNodeWithText("E-MAIL").assertExists()
        compose.onNodeWithText("SENHA").assertExists()
    }

    @Test fun formShowsFieldErrorsAndTogglesTheMask() {
        launch()
        waitFor("ENTRAR")
        click("ENTRAR")
        waitFor("Informe seu e-mail.")
        compose.onNodeWithText("Informe sua senha.").assertExists()
        // The first editable field is the e-mail and the second the password.
        compose.onAllNodes(hasSetTextAction())[0].performTextInput("ana@")
        click("ENTRAR")
        waitFor("Digite um e-mail válido.")
        compose.onAllNodes(hasSetTextAction())[1].performTextInput("abc")
        compose.onAllNodes(hasSetTextAction())[1].assert(shown("•••"))
        click("MOSTRAR SENHA")
        waitFor("OCULTAR SENHA")
        compose.onAllNodes(hasSetTextAction())[1].assert(shown("abc"))
    }

    @Test fun wrongPasswordShowsMessageAndClearsIt() {
        launch()
        login("ana@exemplo.com", "errada")
        waitFor("E-mail ou senha incorretos")
        // After the refusal, the password field is emptied.
        compose.onAllNodes(hasSetTextAction())[1].assert(shown(""))
    }

    @Test fun unpaidAccountIsToldItsAccessEnded() {
        launch()
        login("ana@exemplo.com")
        waitFor("Seu acesso terminou")
        compose.onNodeWithText("VERIFICAR NOVAMENTE").assertExists()
        compose.onNodeWithText("SAIR DA CONTA").assertExists()
    }

    @Test fun unverifiedAccountIsAskedToConfirmEmail() {
        launch()
        // Expects this account to be the unverified one in the data file.
        login("bruno@exemplo.com")
        waitFor("Confirme seu e-mail")
    }

    @Test fun sessionCookieIsKeptEncryptedAcrossLaunches() {
        launch()
        login("ana@exemplo.com")
        waitFor("Seu acesso terminou")
        val app = ApplicationProvider.getApplicationContext<ZalsarixTvApplication>()
        val saved = app.getSharedPreferences("session", 0).getString("cookies", null).orEmpty()
        val cookie = KeystoreCookieStorage(app).load().single { it.name == "sid" }
        assertTrue(saved.isNotEmpty())
        // The raw sid value must not appear in the stored preference, yet KeystoreCookieStorage
        // can still read the sid back.
        assertFalse(saved.contains(cookie.value))
        launch()
        waitFor("Seu acesso terminou")
        // The relaunch reuses the saved cookie instead of logging in again, so the server still
        // holds a single session.
        assertEquals(1, server.activeSessions)
    }

    @Test fun offlineLaunchOffersRetry() {
        launch()
        login("ana@exemplo.com")
        waitFor("Seu acesso terminou")
        // The port is kept so that the new server listens where the app already points.
        val port = java.net.URI(server.url).port
        server.close()
        launch()
        waitFor("Sem conexão")
        compose.onNodeWithText("FECHAR").assertExists()
        ApiStandIn(port = port).start().use {
            click("TENTAR NOVAMENTE")
            // The new server does not know the old session, so the check ends at the login.
            waitFor("ENTRAR")
        }
    }

    @Test fun logoutEndsTheSessionAndReturnsToLogin() {
        launch()
        login("ana@exemplo.com")
        waitFor("SAIR DA CONTA")
        click("SAIR DA CONTA")
        waitFor("ENTRAR")
        // Logout should remove the session on the server and also empty the local cookie storage.
        assertEquals(0, server.activeSessions)
        assertTrue(KeystoreCookieStorage(ApplicationProvider.getApplicationContext()).load().isEmpty())
    }
}
