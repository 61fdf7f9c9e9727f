/*
 * Renders one navigation bar item for each visible tab entry in the row, reading label, icon,
 * badge and news flag from each node's props. The Int in each entry is the tab's index: it is
 * compared with the shared selection state to mark the selected item, and it is passed to
 * activateTabAt on click. Non-zero ARGB values override the default item colours.
 */
package com.meltetro.mobile.ui.nativerender

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.remember
import androidx.compose.ui.text.font.FontFamily
import com.meltetro.mobile.ui.MaterialIcon

@Composable
internal fun RowScope.NavigationTabItems(
    visibleTabEntries: List<Pair<Int, NativeUINode>>,
    activateTabAt: (Int) -> Unit,
    selection: MutableIntState,
    chromeFontFamily: FontFamily,
    activeColorArgb: Int,
    textColorArgb: Int,
) {
    visibleTabEntries.forEach { (index, tab) ->
        val label = tab.props.getString("label", "")
        // A missing icon falls back to "circle", and a missing label or badge falls back to an
        // empty string.
        val icon = tab.props.getString("icon", "circle")
        val badge = tab.props.getString("badge", "")
        val isNews = tab.props.getBool("news")
        val selected = index == selection.intValue
        // Keying on activateTabAt and index keeps the same click lambda across recompositions
        // until either of them changes.
        val onClick = remember(activateTabAt, index) { { activateTabAt(index) } }

        var navItemColors = NavigationBarItemDefaults.colors()

        // A colour value of 0 means "not set", keeping the theme default
        if (activeColorArgb != 0) {
            val c = argbToComposeColor(activeColorArgb)
            // Each override copies the current colours, so the unselected overrides below stack on
            // the selected ones; the indicator is the active colour at 16% alpha.
            navItemColors = navItemColors.copy(
                selectedIconColor = c,
                selectedTextColor = c,
                selectedIndicatorColor = c.copy(alpha = 0.16f)
            )
        }

        if (textColorArgb != 0) {
            val c = argbToComposeColor(textColorArgb)
            navItemColors = navItemColors.copy(
                unselectedIconColor = c,
                unselectedTextColor = c
            )
        }

        NavigationBarItem(
            selected = selected,
            onClick = onClick,
            icon = {
                if (badge.isNotEmpty() || isNews) {
                    // A badge appears when the badge text is non-empty or news is true, so with
                    // news alone TabBadgeContent receives an empty string.
                    BadgedBox(
                        badge = { TabBadgeContent(badge, chromeFontFamily) },
                        content = { MaterialIcon(name = icon, contentDescription = label) }
                    )
                } else {
                    MaterialIcon(name = icon, contentDescription = label)
                }
            },
            label = { Text(label, fontFamily = chromeFontFamily) },
            colors = navItemColors
        )
    }
}
