/*
 * Draws an icon as one line of text. The icon's name is set in a font family loaded once from the
 * app's font resource, at a fixed 10sp in the given tint.
 */
package com.meltetro.mobile.ui

import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.sp
import com.meltetro.mobile.R

private val MaterialIcons = FontFamily(Font(R.font.material_icons))

/** The Material icon [name], drawn in the app's icon font. */
@Composable
fun MaterialIcon(
    name: String,
    contentDescription: String?,
    tint: Color = LocalContentColor.current,
    modifier: Modifier = Modifier,
) {
    Text(
        text = name,
        // The whole name shows, even where it is wider than the icon's place.
        modifier = modifier.wrapContentWidth(unbounded = true)
            .let { if (contentDescription == null) it else it.semantics { this.contentDescription = contentDescription } },
        color = tint,
        fontFamily = MaterialIcons,
        fontSize = 10.sp,
        maxLines = 1,
        softWrap = false,
    )
}
