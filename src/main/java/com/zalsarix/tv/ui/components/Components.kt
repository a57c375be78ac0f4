/*
 * Builds the shared TV-styled building blocks: the logo image, a focusable button, a text field
 * driven by the remote control, and a status message box. Every piece takes its colors from
 * ZalsarixColors. The button and text field both react to focus. The button uses the tv-material3
 * scale, glow and border parameters. The text field keeps its own focused flag, which drives its
 * label color, border, background and scale. The text field also routes arrow and OK keys to the
 * focus manager and the software keyboard, so a remote can move between fields without a
 * touchscreen.
 */
package com.zalsarix.tv.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Border
import androidx.tv.material3.ButtonDefaults
import androidx.tv.material3.Button
import androidx.tv.material3.Glow
import androidx.tv.material3.Text
import com.zalsarix.tv.R
import com.zalsarix.tv.ui.theme.ZalsarixColors

/**
 * Logo ZALSARIX (drawable/zalsarix_logo).
 */
@Composable
fun ZalsarixLogo(modifier: Modifier = Modifier) {
    // ContentScale.Fit keeps the whole logo visible and keeps its aspect ratio inside whatever
    // size the caller's modifier gives. The content description is fixed, so accessibility
    // services read the brand text rather than the file name.
    Image(
        painter = painterResource(R.drawable.zalsarix_logo),
        contentDescription = "ZALSARIX \u2014 Filmes, S\u00e9ries e TV",
        modifier = modifier,
        contentScale = ContentScale.Fit
    )
}

/**
 * Botão ZALSARIX TV: foco real com borda branca, scale e glow vermelho.
 * Use `primary = true` para a ação principal (vermelho Zalsarix) e false para secundária.
 */
@Composable
fun ZalsarixButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    primary: Boolean = true,
    enabled: Boolean = true
) {
    // Height is fixed at 52dp on top of the caller's modifier. When focused, the button grows by 6
    // percent, gains a 12dp red glow and a 3dp white border, whichever variant it is. The pressed
    // color is always Red600, even for the secondary variant. A disabled button uses Graphite700
    // and Silver500 for both variants, so primary no longer changes its look.
    Button(
        onClick = onClick,
        modifier = modifier.height(52.dp),
        enabled = enabled,
        scale = ButtonDefaults.scale(focusedScale = 1.06f),
        glow = ButtonDefaults.glow(focusedGlow = Glow(ZalsarixColors.Red500, 12.dp)),
        shape = ButtonDefaults.shape(shape = RoundedCornerShape(12.dp)),
        colors = ButtonDefaults.colors(
            containerColor = if (primary) ZalsarixColors.Red500 else ZalsarixColors.Graphite800,
            contentColor = ZalsarixColors.White,
            focusedContainerColor = if (primary) ZalsarixColors.Red400 else ZalsarixColors.Graphite700,
            focusedContentColor = ZalsarixColors.White,
            pressedContainerColor = ZalsarixColors.Red600,
            disabledContainerColor = ZalsarixColors.Graphite700,
            disabledContentColor = ZalsarixColors.Silver500
        ),
        border = ButtonDefaults.border(
            border = if (primary) Border.None else Border(BorderStroke(1.dp, ZalsarixColors.BorderStrong)),
            focusedBorder = Border(BorderStroke(3.dp, ZalsarixColors.White))
        ),
        contentPadding = PaddingValues(horizontal = 28.dp)
    ) {
        // The label is always shown uppercased, so callers can pass normal-case text.
        Text(
            text.uppercase(),
            fontSize = 16.sp,
            fontWeight = FontWeight.ExtraBold,
            letterSpacing = 1.2.sp
        )
    }
}

/**
 * Text field TV-friendly: borda vermelha no foco, setas (cima/baixo) movem o
 * foco entre campos, OK/Enter abre o teclado e Done/Search fecha o teclado e
 * chama onSubmit.
 */
@Composable
fun TvTextField(
    label: String,
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    placeholder: String = "",
    isPassword: Boolean = false,
    showPassword: Boolean = false,
    keyboardType: KeyboardType = KeyboardType.Text,
    imeAction: ImeAction = ImeAction.Next,
    error: String? = null,
    enabled: Boolean = true,
    onSubmit: () -> Unit = {}
) {
    // Local focus flag, updated by onFocusChanged on the inner field. It is the only source for
    // the focus styling below, so the label, border, fill and scale all switch together.
    var focused by remember { mutableStateOf(false) }
    val focusManager = LocalFocusManager.current
    val keyboardController = LocalSoftwareKeyboardController.current

    // Focus wins over error. A field with an error shows Red500 while focused and only shows the
    // Red400 error border once focus leaves it.
    val borderColor = when {
        focused -> ZalsarixColors.Red500
        error != null -> ZalsarixColors.Red400
        else -> ZalsarixColors.BorderStrong
    }

    Column(modifier = modifier, verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text(
            label.uppercase(),
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold,
            letterSpacing = 1.4.sp,
            color = if (focused) ZalsarixColors.White else ZalsarixColors.Silver300
        )
        // The IME actions split by kind. Done and Search hide the software keyboard and then call
        // onSubmit. Next only moves focus down, without submitting. Other IME actions such as Go
        // or Send have no handler here. Auto-correct is off and the field is single-line. Password
        // masking applies only when isPassword is true and showPassword is false.
        BasicTextField(
            value = value,
            onValueChange = onValueChange,
            enabled = enabled,
            textStyle = TextStyle(
                color = ZalsarixColors.White,
                fontSize = 18.sp
            ),
            keyboardOptions = KeyboardOptions(
                keyboardType = keyboardType,
                imeAction = imeAction,
                autoCorrectEnabled = false
            ),
            keyboardActions = KeyboardActions(
                onDone = { keyboardController?.hide(); onSubmit() },
                onNext = { focusManager.moveFocus(FocusDirection.Down) },
                onSearch = { keyboardController?.hide(); onSubmit() }
            ),
            singleLine = true,
            visualTransformation = if (isPassword && !showPassword)
                PasswordVisualTransformation() else VisualTransformation.None,
            cursorBrush = SolidColor(ZalsarixColors.Red500),
            modifier = Modifier
                .fillMaxWidth()
                .onFocusChanged { focused = it.isFocused }
                .onPreviewKeyEvent { event ->
                    if (event.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
                    // Only KeyDown events are examined; all others return false and pass through.
                    // For Up and Down, the key counts as consumed only when moveFocus returns
                    // true. At the last field, for example, Down is not handled here and goes on
                    // to the normal key handling.
                    when (event.key) {
                        Key.DirectionDown -> focusManager.moveFocus(FocusDirection.Down)
                        Key.DirectionUp -> focusManager.moveFocus(FocusDirection.Up)
                        // OK, Enter and NumPadEnter open the software keyboard and return true.
                        // Because this is a preview handler, the text field itself never receives
                        // these keys.
                        Key.DirectionCenter, Key.Enter, Key.NumPadEnter -> {
                            keyboardController?.show(); true
                        }
                        else -> false
                    }
                }
                .scale(if (focused) 1.02f else 1f),
            decorationBox = { inner ->
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(56.dp)
                        .background(
                            color = if (focused) ZalsarixColors.Graphite700 else ZalsarixColors.Graphite900,
                            shape = RoundedCornerShape(12.dp)
                        )
                        .border(
                            width = if (focused) 3.dp else 1.dp,
                            color = borderColor,
                            shape = RoundedCornerShape(12.dp)
                        )
                        .padding(horizontal = 18.dp),
                    contentAlignment = Alignment.CenterStart
                ) {
                    // The placeholder is drawn in the same Box, underneath the editable text, and
                    // only while value is empty. It disappears as soon as the first character is
                    // typed.
                    if (value.isEmpty()) {
                        Text(
                            text = placeholder,
                            fontSize = 18.sp,
                            color = ZalsarixColors.Silver500
                        )
                    }
                    // The inner field must be called exactly once here, or the typed text and
                    // cursor are not shown.
                    inner()
                }
            }
        )
        // The error message sits below the field whenever error is non-null, regardless of focus.
        // Only the border color depends on focus.
        if (error != null) {
            Text(
                error,
                fontSize = 13.sp,
                color = ZalsarixColors.Red400
            )
        }
    }
}

/**
 * Caixa de status: error = vermelho, caso contrário cor de aviso (Warning).
 */
@Composable
fun MessageBox(
    title: String,
    description: String,
    modifier: Modifier = Modifier,
    error: Boolean = true
) {
    // A single base color drives both the fill and the outline. The fill uses it at 12 percent
    // alpha and the border at 50 percent, so the box is a tinted card rather than a solid block.
    // When error is false the Warning color is used.
    val color = if (error) ZalsarixColors.Red500 else ZalsarixColors.Warning
    Row(
        modifier = modifier
            .fillMaxWidth()
            .background(
                color.copy(alpha = 0.12f),
                RoundedCornerShape(12.dp)
            )
            .border(1.dp, color.copy(alpha = 0.5f), RoundedCornerShape(12.dp))
            .padding(14.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // The title and description are stacked with a 2dp gap. The title is white and bold, and
        // the description is a smaller Silver300.
        Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Text(title, fontSize = 15.sp, fontWeight = FontWeight.Bold, color = ZalsarixColors.White)
            Text(description, fontSize = 13.sp, color = ZalsarixColors.Silver300)
        }
    }
}
