/*
 * Draws a stateless TV login screen. Everything it shows comes from the LoginUiState passed in,
 * and every user action goes out through the callbacks, so the caller owns all state changes and
 * submission. The layout is a two-column row on a radial-gradient backdrop, padded to the TV safe
 * area: a brand column that takes the leftover width, and a fixed-width card holding the form.
 * While state.loading is true, the fields and buttons are disabled and the submit label changes to
 * a progress text. Focus starts on the email field so remote input can begin at once.
 */
package com.zalsarix.tv.ui.login

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Text
import com.zalsarix.tv.ui.LoginUiState
import com.zalsarix.tv.ui.components.ZalsarixButton
import com.zalsarix.tv.ui.components.ZalsarixLogo
import com.zalsarix.tv.ui.components.MessageBox
import com.zalsarix.tv.ui.components.TvTextField
import com.zalsarix.tv.ui.theme.ZalsarixColors
import com.zalsarix.tv.ui.theme.TvSafeArea

@Composable
fun LoginScreen(
    state: LoginUiState,
    onEmailChange: (String) -> Unit,
    onPasswordChange: (String) -> Unit,
    onToggleShowPassword: () -> Unit,
    onSubmit: () -> Unit,
) {
    // remember keeps one FocusRequester across recompositions, and the email field's modifier
    // attaches it before the effect below asks for focus.
    val firstFocus = remember { FocusRequester() }
    // Keyed on Unit, this effect runs only once, when the screen enters composition, so later
    // state changes such as typing or new errors never pull focus back to the email field.
    LaunchedEffect(Unit) { firstFocus.requestFocus() }

    // The gradient fades from a translucent red centre to black over a 1400-pixel radius. Padding
    // comes after background in the chain, so the gradient covers the whole screen while the
    // content stays inside the safe-area insets.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(
                Brush.radialGradient(
                    colors = listOf(ZalsarixColors.Red500.copy(alpha = 0.22f), ZalsarixColors.Black),
                    radius = 1400f,
                ),
            )
            .padding(horizontal = TvSafeArea.Horizontal, vertical = TvSafeArea.Vertical),
        contentAlignment = Alignment.TopStart,
    ) {
        // Two-column layout: left brand block, right login card.
        Row(
            modifier = Modifier.fillMaxSize(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) gives this column all the width left after the 420 dp card and its 40 dp
            // end padding, so on wider screens only the brand side grows.
            Column(
                modifier = Modifier.weight(1f).padding(end = 40.dp),
                verticalArrangement = Arrangement.spacedBy(18.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                ZalsarixLogo(modifier = Modifier.width(300.dp))
                Text(
                    text = "SEU ENTRETENIMENTO\nEM UM SÓ LUGAR.",
                    color = ZalsarixColors.White,
                    fontSize = 34.sp,
                    fontWeight = FontWeight.Black,
                    lineHeight = 38.sp,
                )
                Text(
                    text = "Entre com o mesmo e-mail e senha da sua conta VISTAFLIX.",
                    color = ZalsarixColors.Silver300,
                    fontSize = 17.sp,
                )
                Text(
                    text = "Ainda não tem conta? Crie a sua em vistaflix.example",
                    color = ZalsarixColors.Silver500,
                    fontSize = 14.sp,
                )
            }

            // Background and border are applied before padding, so they span the full 420 dp. The
            // 28 dp padding then leaves 364 dp of width for the fields and buttons.
            Column(
                modifier = Modifier
                    .width(420.dp)
                    .background(ZalsarixColors.Graphite900.copy(alpha = 0.92f), RoundedCornerShape(20.dp))
                    .border(1.dp, ZalsarixColors.Border, RoundedCornerShape(20.dp))
                    .padding(28.dp),
                verticalArrangement = Arrangement.spacedBy(14.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                Text("Entrar", color = ZalsarixColors.White, fontSize = 26.sp, fontWeight = FontWeight.ExtraBold)

                // The message box is composed only when state.error is non-null, and its title and
                // description come straight from that error.
                state.error?.let {
                    MessageBox(title = it.title, description = it.description)
                }

                // error takes the field-specific state.emailError, which is separate from the
                // general state.error shown above.
                TvTextField(
                    label = "E-mail",
                    value = state.email,
                    onValueChange = onEmailChange,
                    modifier = Modifier.fillMaxWidth().focusRequester(firstFocus),
                    placeholder = "seuemail@exemplo.com",
                    keyboardType = KeyboardType.Email,
                    imeAction = ImeAction.Next,
                    error = state.emailError,
                    enabled = !state.loading,
                )
                // Only this field passes onSubmit as its IME action, so the Done key on the
                // keyboard submits the same way the button below does.
                TvTextField(
                    label = "Senha",
                    value = state.password,
                    onValueChange = onPasswordChange,
                    modifier = Modifier.fillMaxWidth(),
                    placeholder = "Digite sua senha",
                    isPassword = true,
                    showPassword = state.showPassword,
                    keyboardType = KeyboardType.Password,
                    imeAction = ImeAction.Done,
                    error = state.passwordError,
                    enabled = !state.loading,
                    onSubmit = onSubmit,
                )
                // The label follows state.showPassword, so it offers to hide the password while it
                // is visible and to show it while it is masked.
                ZalsarixButton(
                    text = if (state.showPassword) "Ocultar senha" else "Mostrar senha",
                    onClick = onToggleShowPassword,
                    modifier = Modifier.fillMaxWidth(),
                    primary = false,
                    enabled = !state.loading,
                )
                Spacer(Modifier.height(2.dp))
                // While state.loading is true, this button and both fields are disabled, so
                // another submission cannot start until the caller clears loading.
                ZalsarixButton(
                    text = if (state.loading) "Entrando…" else "Entrar",
                    onClick = onSubmit,
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !state.loading,
                )
            }
        }
    }
}
