/*
 * Draws the drawer's close glyph, reading its tint from the current Material theme so the colour
 * changes with the active colour scheme.
 */
package com.meltetro.mobile.ui.nativerender

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

import com.meltetro.mobile.ui.MaterialIcon

// Close-drawer icon, tinted with the surface-variant colour.

@Composable
internal fun NativeNavRenderersCloseIcon() {
    MaterialIcon(
        name = "close",
        contentDescription = "Close drawer",
        tint = MaterialTheme.colorScheme.onSurfaceVariant,
    )
}
