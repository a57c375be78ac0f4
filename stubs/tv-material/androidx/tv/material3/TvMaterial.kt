/*
 * STAND-IN for androidx.tv:tv-material, which Maven Central does not serve. It holds only the
 * members this app calls (Text, Surface, Button, their Defaults, Border, Glow, MaterialTheme and
 * darkColorScheme), written here on Compose foundation: a clickable surface takes focus, clicks on
 * the D-pad centre, Enter or a tap, and shows its focused, pressed and disabled colours, its focus
 * scale and border, and its glow as a coloured shadow.
 */
package androidx.tv.material3

import android.view.KeyEvent.KEYCODE_DPAD_CENTER
import android.view.KeyEvent.KEYCODE_ENTER
import android.view.KeyEvent.KEYCODE_NUMPAD_ENTER
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.focusable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.takeOrElse
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.nativeKeyCode
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.disabled
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp

/** Colour that Text and content take when they are given none. */
private val LocalContentColor = compositionLocalOf { Color.White }

class ColorScheme(
    val primary: Color, val onPrimary: Color, val background: Color, val onBackground: Color,
    val surface: Color, val onSurface: Color, val surfaceVariant: Color, val onSurfaceVariant: Color,
    val error: Color, val border: Color,
)

fun darkColorScheme(
    primary: Color = Color(0xFFA8C8FF), onPrimary: Color = Color(0xFF00305F),
    background: Color = Color(0xFF111318), onBackground: Color = Color(0xFFE2E2E9),
    surface: Color = Color(0xFF111318), onSurface: Color = Color(0xFFE2E2E9),
    surfaceVariant: Color = Color(0xFF43474E), onSurfaceVariant: Color = Color(0xFFC4C6CF),
    error: Color = Color(0xFFFFB4AB), border: Color = Color(0xFF8E9099),
) = ColorScheme(primary, onPrimary, background, onBackground, surface, onSurface, surfaceVariant,
    onSurfaceVariant, error, border)

/** Gives the content the scheme's text colour on its background. */
@Composable
fun MaterialTheme(colorScheme: ColorScheme, content: @Composable () -> Unit) =
    CompositionLocalProvider(LocalContentColor provides colorScheme.onBackground, content = content)

/**
 * This Text takes only its colour from the theme, unlike the real Text, which also merges a
 * LocalTextStyle built from the theme's typography.
 */
@Composable
fun Text(
    text: String,
    modifier: Modifier = Modifier,
    color: Color = Color.Unspecified,
    fontSize: TextUnit = TextUnit.Unspecified,
    fontWeight: FontWeight? = null,
    letterSpacing: TextUnit = TextUnit.Unspecified,
    textAlign: TextAlign = TextAlign.Unspecified,
    lineHeight: TextUnit = TextUnit.Unspecified,
    overflow: TextOverflow = TextOverflow.Clip,
    maxLines: Int = Int.MAX_VALUE,
) = BasicText(
    text, modifier,
    TextStyle(color = color.takeOrElse { LocalContentColor.current }, fontSize = fontSize,
        fontWeight = fontWeight, letterSpacing = letterSpacing, textAlign = textAlign, lineHeight = lineHeight),
    overflow = overflow, maxLines = maxLines,
)

class Border(val border: BorderStroke) {
    companion object { val None = Border(BorderStroke(0.dp, Color.Transparent)) }
}

class Glow(val elevationColor: Color, val elevation: Dp) {
    companion object { val None = Glow(Color.Transparent, 0.dp) }
}

class ClickableSurfaceShape(val shape: Shape)
class ClickableSurfaceScale(val focusedScale: Float)
class ClickableSurfaceBorder(val border: Border, val focusedBorder: Border)
class ClickableSurfaceGlow(val focusedGlow: Glow)
class ClickableSurfaceColors(
    val containerColor: Color, val contentColor: Color,
    val focusedContainerColor: Color, val focusedContentColor: Color,
    val pressedContainerColor: Color, val pressedContentColor: Color,
    val disabledContainerColor: Color, val disabledContentColor: Color,
)

object ClickableSurfaceDefaults {
    fun shape(shape: Shape = RoundedCornerShape(8.dp)) = ClickableSurfaceShape(shape)
    fun scale(focusedScale: Float = 1.1f) = ClickableSurfaceScale(focusedScale)
    fun border(border: Border = Border.None, focusedBorder: Border = Border.None) =
        ClickableSurfaceBorder(border, focusedBorder)
    fun glow(focusedGlow: Glow = Glow.None) = ClickableSurfaceGlow(focusedGlow)
    fun colors(
        containerColor: Color = Color(0xFF1F1F24),
        contentColor: Color = Color.Unspecified,
        focusedContainerColor: Color = Color(0xFFE2E2E9),
        focusedContentColor: Color = Color(0xFF111318),
        pressedContainerColor: Color = focusedContainerColor,
        pressedContentColor: Color = focusedContentColor,
        disabledContainerColor: Color = containerColor.copy(alpha = 0.4f),
        disabledContentColor: Color = Color(0xFF8E9099),
    ) = ClickableSurfaceColors(containerColor, contentColor, focusedContainerColor, focusedContentColor,
        pressedContainerColor, pressedContentColor, disabledContainerColor, disabledContentColor)
}

/** A button takes the same parts as a clickable surface. */
object ButtonDefaults {
    fun shape(shape: Shape = RoundedCornerShape(50)) = ClickableSurfaceDefaults.shape(shape)
    fun scale(focusedScale: Float = 1.1f) = ClickableSurfaceDefaults.scale(focusedScale)
    fun border(border: Border = Border.None, focusedBorder: Border = Border.None) =
        ClickableSurfaceDefaults.border(border, focusedBorder)
    fun glow(focusedGlow: Glow = Glow.None) = ClickableSurfaceDefaults.glow(focusedGlow)
    fun colors(
        containerColor: Color = Color(0xFF43474E),
        contentColor: Color = Color(0xFFE2E2E9),
        focusedContainerColor: Color = Color(0xFFE2E2E9),
        focusedContentColor: Color = Color(0xFF111318),
        pressedContainerColor: Color = focusedContainerColor,
        disabledContainerColor: Color = containerColor.copy(alpha = 0.4f),
        disabledContentColor: Color = Color(0xFF8E9099),
    ) = ClickableSurfaceDefaults.colors(containerColor, contentColor, focusedContainerColor,
        focusedContentColor, pressedContainerColor, focusedContentColor, disabledContainerColor,
        disabledContentColor)
}

private val ENTER_KEYS = setOf(KEYCODE_DPAD_CENTER, KEYCODE_ENTER, KEYCODE_NUMPAD_ENTER)

@Composable
fun Surface(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    shape: ClickableSurfaceShape = ClickableSurfaceDefaults.shape(),
    colors: ClickableSurfaceColors = ClickableSurfaceDefaults.colors(),
    scale: ClickableSurfaceScale = ClickableSurfaceDefaults.scale(),
    border: ClickableSurfaceBorder = ClickableSurfaceDefaults.border(),
    glow: ClickableSurfaceGlow = ClickableSurfaceDefaults.glow(),
    content: @Composable BoxScope.() -> Unit,
) {
    var focused by remember { mutableStateOf(false) }
    var pressed by remember { mutableStateOf(false) }
    val (container, contentColor) = when {
        !enabled -> colors.disabledContainerColor to colors.disabledContentColor
        pressed -> colors.pressedContainerColor to colors.pressedContentColor
        focused -> colors.focusedContainerColor to colors.focusedContentColor
        else -> colors.containerColor to colors.contentColor
    }
    // The real surface border also has pressed, disabled and focused-disabled strokes; this stub
    // has only two, so a disabled surface that has focus still draws focusedBorder, and pressing
    // changes nothing.
    val stroke = (if (focused) border.focusedBorder else border.border).border
    // The real glow also has a pressed glow; here only focus lights it, whether or not the surface
    // is enabled.
    val glowNow = if (focused) glow.focusedGlow else Glow.None
    // Only focus drives the scale here, while the real ClickableSurfaceScale also has pressed,
    // disabled and focused-disabled scales, so a pressed surface keeps its focus scale and a
    // disabled one stays at 1.
    val scaleNow = if (focused && enabled) scale.focusedScale else 1f
    Box(
        modifier
            .graphicsLayer { scaleX = scaleNow; scaleY = scaleNow }
            .shadow(glowNow.elevation, shape.shape, clip = false,
                ambientColor = glowNow.elevationColor, spotColor = glowNow.elevationColor)
            .background(container, shape.shape)
            .border(stroke, shape.shape)
            .semantics {
                role = Role.Button
                onClick { if (enabled) onClick(); enabled }
                if (!enabled) disabled()
            }
            .onKeyEvent { event ->
                if (!enabled || event.key.nativeKeyCode !in ENTER_KEYS) return@onKeyEvent false
                when (event.type) {
                    KeyEventType.KeyDown -> pressed = true
                    KeyEventType.KeyUp -> if (pressed) { pressed = false; onClick() }
                }
                true
            }
            .onFocusChanged { focused = it.isFocused }
            .focusable(enabled)
            .pointerInput(enabled) {
                if (enabled) detectTapGestures(
                    onPress = { pressed = true; tryAwaitRelease(); pressed = false },
                    onTap = { onClick() },
                )
            },
        propagateMinConstraints = true,
    ) {
        CompositionLocalProvider(
            LocalContentColor provides contentColor.takeOrElse { LocalContentColor.current },
        ) { content() }
    }
}

@Composable
fun Button(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    scale: ClickableSurfaceScale = ButtonDefaults.scale(),
    glow: ClickableSurfaceGlow = ButtonDefaults.glow(),
    shape: ClickableSurfaceShape = ButtonDefaults.shape(),
    colors: ClickableSurfaceColors = ButtonDefaults.colors(),
    border: ClickableSurfaceBorder = ButtonDefaults.border(),
    contentPadding: PaddingValues = PaddingValues(horizontal = 16.dp, vertical = 10.dp),
    content: @Composable RowScope.() -> Unit,
) = Surface(onClick, modifier, enabled, shape, colors, scale, border, glow) {
    Row(
        Modifier.padding(contentPadding),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
        content = content,
    )
}
