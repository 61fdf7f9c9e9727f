/*
 * Turns a NativeUINode into Compose. Props become a chain of modifiers for background, border,
 * press handling, accessibility and padding, and the type picks either text or a FlexContainer for
 * the children. Presses and links go out through NativeActionCoordinator as routes, so their
 * results come back as new screens.
 */
package com.meltetro.mobile.ui.nativerender

import android.app.Activity
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.meltetro.mobile.utils.NativeActionCoordinator

/**
 * Opaque black as a signed ARGB int; it is the default border colour.
 */
private const val BLACK = 0xFF000000.toInt()

fun argbToComposeColor(argb: Int): Color = Color(argb)

/** Paints the background colour ("bg_color") that the screen's node declares. */
fun Modifier.screenBackground(node: NativeUINode?): Modifier =
    if (node != null && node.props.has("bg_color")) background(argbToComposeColor(node.props.getInt("bg_color"))) else this

/**
 * Draws a node: "text" as text, any other type as a flex container of its children ("row" lays
 * them out in a row, the others in a column). A pressable with "on_press" calls PHP back; one with
 * "href" opens that route as a deeper level.
 */
@Composable
fun NodeView(node: NativeUINode, modifier: Modifier = Modifier) {
    val props = node.props
    val activity = LocalContext.current as Activity
    // An on_press of 0 means no callback and an empty href means no link; either one makes the
    // node pressable.
    val onPress = props.getInt("on_press")
    val href = props.getString("href")
    val hasPress = onPress != 0 || href.isNotEmpty()
    val hasMenu = props.has("menu")
    val radius = props.getFloat("border_radius")
    // Per-corner radii win once "radius_tl" is present; the other corners are then 0 unless given.
    val shape = if (props.has("radius_tl")) RoundedCornerShape(
        props.getFloat("radius_tl").dp, props.getFloat("radius_tr").dp,
        props.getFloat("radius_br").dp, props.getFloat("radius_bl").dp,
    ) else RoundedCornerShape(radius.dp)

    var mod = modifier
    if (props.has("bg_color")) mod = mod.background(argbToComposeColor(props.getInt("bg_color")), shape)
    val borderWidth = props.getFloat("border_width")
    val borderColor = argbToComposeColor(props.getInt("border_color", BLACK))
    // When NodeBorder.from gives no border, a plain border still draws if border_width is above
    // zero.
    val border = NodeBorder.from(props, borderWidth, radius)
    mod = when {
        border != null -> mod.nodeBorder(border, borderColor)
        borderWidth > 0f -> mod.border(borderWidth.dp, borderColor, shape)
        else -> mod
    }
    // Only "pressable" nodes become clickable, and an href wins over on_press.
    if (node.type == "pressable" && hasPress) {
        val role = if (NodeAccessibility.isButton(node.type, hasPress, hasMenu)) Role.Button else null
        mod = mod.clickable(role = role) {
            if (href.isNotEmpty()) NativeActionCoordinator.navigate(activity, href)
            else NativeActionCoordinator.dispatchCallback(activity, onPress, node.id)
        }
    }
    // The description comes from NodeAccessibility, which may give none; in that case no semantics
    // are added.
    NodeAccessibility.description(node.type, props.getString("a11y_label"), props.getString("a11y_hint"), hasMenu)
        ?.let { description -> mod = mod.semantics { contentDescription = description } }
    // Padding is applied last, so it sits inside the background, the border and the click area.
    mod = mod.padding(props.getFloat("padding").dp)

    // Without "font_size" the text is 14sp, and without "color" it takes the theme's colour.
    if (node.type == "text") {
        Text(
            text = props.getString("text"),
            modifier = mod,
            color = if (props.has("color")) argbToComposeColor(props.getInt("color")) else Color.Unspecified,
            fontSize = props.getFloat("font_size", 14f).sp,
            textAlign = when (props.getInt("text_align")) {
                1 -> TextAlign.Center
                2 -> TextAlign.End
                else -> TextAlign.Start
            },
        )
    } else {
        // The content lambda is empty; the children reach the container only through childNodes.
        FlexContainer(
            direction = if (node.type == "row") 1 else 0,
            justify = props.getInt("justify"),
            align = props.getInt("align", 3),
            gap = props.getFloat("gap"),
            wrap = props.getInt("wrap"),
            childNodes = node.children,
            modifier = mod,
        ) {}
    }
}
