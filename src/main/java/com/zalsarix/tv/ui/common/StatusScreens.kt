/*
 * Full-screen black status views for a TV interface. LoadingScreen shows the logo above a fixed
 * "Conectando…" line. NoticeScreen shows the logo, a title, a description and one or two buttons.
 * Its primary button takes focus through a remembered FocusRequester as soon as the screen enters
 * composition, so a remote can act on it right away.
 */
package com.zalsarix.tv.ui.common

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Text
import com.zalsarix.tv.ui.components.ZalsarixButton
import com.zalsarix.tv.ui.components.ZalsarixLogo
import com.zalsarix.tv.ui.theme.ZalsarixColors
import com.zalsarix.tv.ui.theme.TvSafeArea

@Composable
fun LoadingScreen() {
    Box(
        Modifier
            .fillMaxSize()
            .background(ZalsarixColors.Black),
        contentAlignment = Alignment.Center,
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(18.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            ZalsarixLogo(Modifier.width(320.dp))
            Text("Conectando…", color = ZalsarixColors.Silver500, fontSize = 16.sp)
        }
    }
}

@Composable
fun NoticeScreen(
    title: String,
    description: String,
    primaryLabel: String,
    onPrimary: () -> Unit,
    secondaryLabel: String? = null,
    onSecondary: () -> Unit = {},
) {
    // remember keeps one FocusRequester across recompositions, so the effect below and the
    // button's modifier always refer to the same instance.
    val primaryFocus = remember { FocusRequester() }
    // Move focus to the primary button once the screen is shown.
    LaunchedEffect(Unit) { primaryFocus.requestFocus() }
    Box(
        Modifier
            .fillMaxSize()
            .background(ZalsarixColors.Black)
            .padding(horizontal = TvSafeArea.Horizontal, vertical = TvSafeArea.Vertical),
        contentAlignment = Alignment.Center,
    ) {
        // The fixed 620dp width makes long titles and descriptions wrap and stay centred instead
        // of spanning the screen.
        Column(
            Modifier.width(620.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            ZalsarixLogo(Modifier.width(240.dp))
            Text(
                title,
                color = ZalsarixColors.White,
                fontSize = 30.sp,
                fontWeight = FontWeight.Black,
                textAlign = TextAlign.Center,
            )
            Text(
                description,
                color = ZalsarixColors.Silver300,
                fontSize = 17.sp,
                textAlign = TextAlign.Center,
            )
            Row(
                Modifier.padding(top = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(14.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // With both buttons, the row is 260 + 14 + 220 = 494dp wide, which fits inside the
                // 620dp column.
                ZalsarixButton(
                    primaryLabel,
                    onPrimary,
                    Modifier
                        .width(260.dp)
                        .focusRequester(primaryFocus),
                )
                // The secondary button appears only when a label is given. Passing onSecondary
                // without secondaryLabel shows nothing, and that handler is never called.
                secondaryLabel?.let {
                    ZalsarixButton(it, onSecondary, Modifier.width(220.dp))
                }
            }
        }
    }
}
