/*
 * Draws the root tabs' back arrow; the arrow is flipped or not according to the layout direction.
 */
package com.meltetro.mobile.ui.nativerender

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection

import com.meltetro.mobile.ui.MaterialIcon

// Root-tabs back arrow, mirrored in right-to-left layouts.

@Composable
internal fun NativeRootTabsBackIcon() {
    // Comes from the composition local, so switching layout direction recomposes the icon with the
    // new value.
    val mirrored = LocalLayoutDirection.current == LayoutDirection.Rtl
    // A horizontal scale of -1 around the centre turns the arrow to face the other way without
    // moving it.
    MaterialIcon(
        name = "arrow_back",
        contentDescription = "Back",
        modifier = if (mirrored) Modifier.scale(-1f, 1f) else Modifier,
    )
}
