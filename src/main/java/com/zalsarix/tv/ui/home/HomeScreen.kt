/*
 * Shows the main TV shell: a fixed-width sidebar of navigation items on the left and a rounded
 * content panel that renders whichever section is selected. The selected section, whether focus
 * sits in the sidebar and whether the exit prompt is open are the three pieces of state that drive
 * everything. Back presses move focus from the content back to the selected sidebar item first,
 * and only a Back press from the sidebar opens the exit prompt. The account section shows user
 * details and an access badge whose text and colour depend on the session's access status and
 * dates.
 */
package com.zalsarix.tv.ui.home

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Border
import androidx.tv.material3.ClickableSurfaceDefaults
import androidx.tv.material3.Glow
import androidx.tv.material3.Surface
import androidx.tv.material3.Text

import com.zalsarix.tv.data.AuthSession
import com.zalsarix.tv.data.ZalsarixApi
import com.zalsarix.tv.ui.catalog.HomeSection
import com.zalsarix.tv.ui.catalog.LiveSection
import com.zalsarix.tv.ui.catalog.MyListSection
import com.zalsarix.tv.ui.catalog.MoviesSection
import com.zalsarix.tv.ui.catalog.SearchSection
import com.zalsarix.tv.ui.catalog.SeriesSection
import com.zalsarix.tv.ui.components.ZalsarixButton
import com.zalsarix.tv.ui.components.ZalsarixLogo
import com.zalsarix.tv.ui.theme.ZalsarixColors
import com.zalsarix.tv.ui.theme.TvSafeArea

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Shell principal: barra lateral + conteúdo. */
@Composable
fun HomeScreen(api: ZalsarixApi, session: AuthSession, onLogout: () -> Unit, onExitApp: () -> Unit) {
    // The section survives configuration changes through rememberSaveable; the other two flags are
    // plain remember, so after recreation the exit prompt is closed and the sidebar is assumed
    // focused again.
    var section by rememberSaveable { mutableStateOf(Section.Home) }
    var showExit by remember { mutableStateOf(false) }
    // Starts true because the first effect below puts focus on a sidebar item; after that the
    // sidebar column's onFocusChanged keeps it current.
    var navFocused by remember { mutableStateOf(true) }

    // One FocusRequester per section, built once, so getValue always finds an entry for any
    // section value.
    val itemFocus = remember { Section.entries.associateWith { FocusRequester() } }
    // Runs only on first composition and focuses the sidebar item of the current section, which
    // after recreation is the restored section rather than Home.
    LaunchedEffect(Unit) { itemFocus.getValue(section).requestFocus() }

    // While the prompt is shown this handler is disabled, so Back reaches the dialog's own handler
    // and closes the prompt instead.
    BackHandler(enabled = !showExit) {
        // From the content area the first Back returns focus to the selected item; that makes
        // navFocused true, so the next Back opens the exit prompt.
        if (navFocused) showExit = true else itemFocus.getValue(section).requestFocus()
    }

    Row(
        Modifier
            .fillMaxSize()
            .background(ZalsarixColors.Black)
            .padding(horizontal = TvSafeArea.Horizontal, vertical = TvSafeArea.Vertical),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // hasFocus is true while any child item holds focus, not just the column itself.
        Column(
            Modifier
                .width(210.dp)
                .fillMaxHeight()
                .onFocusChanged { navFocused = it.hasFocus },
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            ZalsarixLogo(Modifier.width(160.dp).padding(bottom = 14.dp))
            // Clicking only switches the section; focus stays on the item, so the user moves into
            // the content with the D-pad.
            Section.entries.forEach { item ->
                NavItem(
                    label = item.label,
                    selected = item == section,
                    onClick = { section = item },
                    modifier = Modifier.focusRequester(itemFocus.getValue(item)),
                )
            }
        }

        Spacer(Modifier.width(28.dp))

        // weight(1f) gives the panel all width left after the 210dp sidebar and the 28dp spacer.
        Box(
            Modifier
                .weight(1f)
                .fillMaxHeight()
                .background(ZalsarixColors.Graphite900, RoundedCornerShape(20.dp))
                .padding(horizontal = 28.dp, vertical = 24.dp),
        ) {
            // Only the chosen section is composed; switching away drops the old section's
            // composition and any state it remembered.
            when (section) {
                Section.Home -> HomeSection(api)
                Section.Search -> SearchSection(api)
                Section.Movies -> MoviesSection(api)
                Section.Series -> SeriesSection(api)
                Section.Live -> LiveSection(api)
                Section.MyList -> MyListSection(api)
                Section.Account -> Account(session, onLogout)
            }
        }
    }

    // Emitted after the Row, so it comes later in composition order, and it takes focus and Back
    // handling while it is shown.
    if (showExit) {
        ExitDialog(onStay = { showExit = false }, onExit = onExitApp)
    }
}

@Composable
private fun NavItem(label: String, selected: Boolean, onClick: () -> Unit, modifier: Modifier = Modifier) {
    // Selection only changes the unfocused look; when focused, every item uses the same red
    // container, white text, scale, glow and border whether selected or not.
    Surface(
        onClick = onClick,
        modifier = modifier.fillMaxWidth().height(50.dp),
        shape = ClickableSurfaceDefaults.shape(RoundedCornerShape(12.dp)),
        colors = ClickableSurfaceDefaults.colors(
            containerColor = if (selected) ZalsarixColors.Graphite700 else ZalsarixColors.Black,
            contentColor = if (selected) ZalsarixColors.White else ZalsarixColors.Silver300,
            focusedContainerColor = ZalsarixColors.Red500,
            focusedContentColor = ZalsarixColors.White,
        ),
        scale = ClickableSurfaceDefaults.scale(focusedScale = 1.05f),
        glow = ClickableSurfaceDefaults.glow(
            focusedGlow = Glow(elevationColor = ZalsarixColors.Red500, elevation = 10.dp),
        ),
        border = ClickableSurfaceDefaults.border(
            focusedBorder = Border(BorderStroke(3.dp, ZalsarixColors.White)),
        ),
    ) {
        Box(Modifier.fillMaxSize().padding(horizontal = 18.dp), contentAlignment = Alignment.CenterStart) {
            // The heavier weight marks the selected item even while it is focused and its colours
            // match the others.
            Text(label, fontSize = 17.sp, fontWeight = if (selected) FontWeight.ExtraBold else FontWeight.SemiBold)
        }
    }
}

/** Seção Conta: dados do usuário, situação do acesso e saída da conta. */
@Composable
private fun Account(session: AuthSession, onLogout: () -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(12.dp), horizontalAlignment = Alignment.Start) {
        Text("Minha conta", color = ZalsarixColors.White, fontSize = 28.sp, fontWeight = FontWeight.Black)
        Text(session.user.name, color = ZalsarixColors.Silver100, fontSize = 18.sp)
        Text(session.user.email, color = ZalsarixColors.Silver300, fontSize = 16.sp)
        AccessBadge(session)
        Spacer(Modifier.height(10.dp))
        ZalsarixButton(text = "Sair da conta", onClick = onLogout, modifier = Modifier.width(260.dp))
    }
}

@Composable
private fun AccessBadge(session: AuthSession) {
    // The status is compared as a raw string; any value other than the three listed, including an
    // unknown one, falls into the "Acesso encerrado" branch.
    val access = session.access
    val (text, tint) = when (access.status) {
        "subscribed" -> {
            // A missing end date shows a dash, and the double-space replace covers a missing plan
            // name: null name and null end give "Plano  · válido até —", which becomes "Plano ·
            // válido até —".
            val end = access.subscriptionEndsAt?.let { formatDate(it) } ?: "—"
            "Plano ${access.subscriptionPlanName ?: ""} · válido até $end".replace("  ", " ") to ZalsarixColors.Success
        }
        "trial" -> {
            // As with the subscription case, a missing trial end shows a dash instead of a date.
            val end = access.trialEndsAt?.let { formatDate(it) } ?: "—"
            "Teste grátis · termina em $end" to ZalsarixColors.Warning
        }
        "permanent" -> "Acesso permanente" to ZalsarixColors.Success
        else -> "Acesso encerrado" to ZalsarixColors.Red400
    }
    // The very large corner radius rounds the ends fully into a pill, and the same tint is reused
    // at 12% alpha for the background so text and fill match.
    Text(
        text,
        modifier = Modifier
            .background(tint.copy(alpha = 0.12f), RoundedCornerShape(999.dp))
            .padding(horizontal = 16.dp, vertical = 8.dp),
        color = tint,
        fontSize = 15.sp,
        fontWeight = FontWeight.Bold,
    )
}

@Composable
private fun ExitDialog(onStay: () -> Unit, onExit: () -> Unit) {
    // Focus goes to the "Continuar" button when the prompt appears, so pressing select straight
    // away keeps the user in the app.
    val focus = remember { FocusRequester() }
    LaunchedEffect(Unit) { focus.requestFocus() }
    // Back while the prompt is open counts as choosing to stay.
    BackHandler { onStay() }
    Box(
        Modifier.fillMaxSize().background(ZalsarixColors.Black.copy(alpha = 0.82f)),
        contentAlignment = Alignment.Center,
    ) {
        Column(
            Modifier
                .width(440.dp)
                .background(ZalsarixColors.Graphite800, RoundedCornerShape(20.dp))
                .padding(28.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            Text("Sair do ZALSARIX TV?", color = ZalsarixColors.White, fontSize = 24.sp, fontWeight = FontWeight.ExtraBold)
            Text("Sua conta continua conectada neste aparelho.", color = ZalsarixColors.Silver300, fontSize = 15.sp)
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
                ZalsarixButton("Continuar", onStay, modifier = Modifier.weight(1f).focusRequester(focus))
                ZalsarixButton("Sair", onExit, modifier = Modifier.weight(1f))
            }
        }
    }
}

/**
 * Takes epoch milliseconds and formats day/month/year, the quoted literal "às", then 24-hour time,
 * using the formatter's default time zone.
 */
private fun formatDate(millis: Long): String =
    SimpleDateFormat("dd/MM/yyyy 'às' HH:mm", Locale.forLanguageTag("pt-BR")).format(Date(millis))
