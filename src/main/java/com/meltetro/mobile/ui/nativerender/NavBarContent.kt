package com.meltetro.mobile.ui.nativerender

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.LargeTopAppBar
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TopAppBarColors
import androidx.compose.material3.TopAppBarScrollBehavior
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/** Top chrome of the root stack: the app bar (large or small) plus an
 *  optional inline search field below it. */
@OptIn(ExperimentalMaterial3Api::class)
internal class NavBarContent(
    hideNavBar: Boolean,
    barContainerColor: Color,
    useLargeTitle: Boolean,
    titleContent: @Composable () -> Unit,
    navIconContent: @Composable () -> Unit,
    barColors: TopAppBarColors,
    scrollBehavior: TopAppBarScrollBehavior,
    hasSearch: Boolean,
    hasTitle: Boolean,
    searchPlaceholder: String,
    searchOnQueryCb: Int,
    activeNode: NativeUINode,
    searchDebounceMs: Int,
    actions: List<NativeUINode>,
) : @Composable () -> Unit {
    /**
     * These values are read once at construction. A changed flag, color or list needs a new
     * instance, because recomposing this one reuses the same fields.
     */
    private val scrim:    Boolean                   = hideNavBar
    private val scrimColor: Color                   = barContainerColor
    private val largeMode:  Boolean                 = useLargeTitle
    private val navTitle:   @Composable () -> Unit  = titleContent
    private val navIcon:    @Composable () -> Unit  = navIconContent
    private val colors:           TopAppBarColors          = barColors
    private val scroll:           TopAppBarScrollBehavior  = scrollBehavior
    private val showSearchBar:      Boolean                  = hasSearch
    private val showPersistentRow:  Boolean                  = hasTitle
    private val searchQueryHint:    String                   = searchPlaceholder
    private val searchCb:           Int                      = searchOnQueryCb
    private val searchNode:         NativeUINode             = activeNode
    private val searchDebounce:     Int                      = searchDebounceMs
    private val actionNodes:        List<NativeUINode>       = actions

    /**
     * The returned early exit also drops the search field, so a hidden bar never shows search
     * either.
     */
    @Composable
    override fun invoke() {
        // Nothing is drawn when the nav bar is hidden.
        if (scrim) return

        // The background goes on the Column, so it fills behind both the bar and the search row.
        // The bar itself paints with colors.
        val chromeModifier = Modifier.background(scrimColor)

        Column(modifier = chromeModifier) {
            // Large or small M3 top bar, depending on the title style.
            if (largeMode) {
                // Both branches get the same actions in list order and the same scroll behavior,
                // so switching title style keeps collapse state in one place.
                LargeTopAppBar(
                    title = navTitle,
                    navigationIcon = navIcon,
                    actions = {
                        for (action in actionNodes) { TopBarActionView(action) }
                    },
                    colors = colors,
                    scrollBehavior = scroll,
                )
            } else {
                androidx.compose.material3.TopAppBar(
                    title = navTitle,
                    navigationIcon = navIcon,
                    actions = {
                        for (action in actionNodes) { TopBarActionView(action) }
                    },
                    colors = colors,
                    scrollBehavior = scroll,
                )
            }

            // Debounced inline search below the bar.
            if (showSearchBar && showPersistentRow) {
                // The field appears only when a title is present too; hasSearch alone draws
                // nothing. The first padding sits outside the clip as a margin. Clip precedes
                // background so the fill is rounded. The last padding insets the text inside the
                // pill.
                com.meltetro.mobile.ui.nativerender.InlineNavSearchField(
                    searchQueryHint,
                    searchCb,
                    searchNode.id,
                    searchDebounce,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp, vertical = 8.dp)
                        .clip(RoundedCornerShape(28.dp))
                        .background(MaterialTheme.colorScheme.surfaceVariant)
                        .padding(horizontal = 16.dp, vertical = 12.dp),
                )
            }
        }
    }
}
