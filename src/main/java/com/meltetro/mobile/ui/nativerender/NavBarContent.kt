package com.meltetro.mobile.ui.nativerender

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.LargeTopAppBar
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TopAppBar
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
    /*
     * These values are read once at construction. A changed flag, color or list needs a new
     * instance, because recomposing this one reuses the same fields.
     */
    private val hideNavBar: Boolean,
    private val barContainerColor: Color,
    private val useLargeTitle: Boolean,
    private val titleContent: @Composable () -> Unit,
    private val navIconContent: @Composable () -> Unit,
    private val barColors: TopAppBarColors,
    private val scrollBehavior: TopAppBarScrollBehavior,
    private val hasSearch: Boolean,
    private val hasTitle: Boolean,
    private val searchPlaceholder: String,
    private val searchOnQueryCb: Int,
    private val activeNode: NativeUINode,
    private val searchDebounceMs: Int,
    private val actions: List<NativeUINode>,
) : @Composable () -> Unit {

    /**
     * The returned early exit also drops the search field, so a hidden bar never shows search
     * either.
     */
    @Composable
    override fun invoke() {
        // Nothing is drawn when the nav bar is hidden.
        if (hideNavBar) return

        // The background goes on the Column, so it fills behind both the bar and the search row.
        // The bar itself paints with barColors.
        val chromeModifier = Modifier.background(barContainerColor)

        Column(modifier = chromeModifier) {
            // Large or small M3 top bar, depending on the title style.
            if (useLargeTitle) {
                // Both branches get the same actions in list order and the same scroll behavior,
                // so switching title style keeps collapse state in one place.
                LargeTopAppBar(
                    title = titleContent,
                    navigationIcon = navIconContent,
                    actions = {
                        for (action in actions) { TopBarActionView(action) }
                    },
                    colors = barColors,
                    scrollBehavior = scrollBehavior,
                )
            } else {
                TopAppBar(
                    title = titleContent,
                    navigationIcon = navIconContent,
                    actions = {
                        for (action in actions) { TopBarActionView(action) }
                    },
                    colors = barColors,
                    scrollBehavior = scrollBehavior,
                )
            }

            // Debounced inline search below the bar.
            if (hasSearch && hasTitle) {
                // The field appears only when a title is present too; hasSearch alone draws
                // nothing. The first padding sits outside the clip as a margin. Clip precedes
                // background so the fill is rounded. The last padding insets the text inside the
                // pill.
                InlineNavSearchField(
                    searchPlaceholder,
                    searchOnQueryCb,
                    activeNode.id,
                    searchDebounceMs,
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
