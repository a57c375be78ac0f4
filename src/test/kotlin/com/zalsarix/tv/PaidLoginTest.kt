package com.zalsarix.tv

import androidx.compose.ui.test.onNodeWithText
import org.junit.Test

class PaidLoginTest : AppTestBase() {
    override fun standIn() = PaidStandIn()

    @Test fun paidLoginOpensTheHomeShell() {
        launch()
        login("ana@exemplo.com")
        waitFor("Minha conta")
        compose.onNodeWithText("Buscar").assertExists()
    }
}
