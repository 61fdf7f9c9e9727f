package com.meltetro.mobile.ui.nativerender

import androidx.compose.animation.core.animate
import androidx.compose.animation.core.tween
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.TopAppBarScrollBehavior

/** Top app bar controller: animates the top app bar to its fully
 *  collapsed offset. See [ChromeScrollController]. */
@OptIn(ExperimentalMaterial3Api::class)
internal class TopBarChromeScrollController(
    private val scrollBehavior: TopAppBarScrollBehavior,
) : ChromeScrollController {
override suspend fun collapse() {
        val state = scrollBehavior.state
        val limit = state.heightOffsetLimit
        // The limit is the negative collapsed offset. A limit of zero or more means there is
        // nothing to collapse. An offset at or below the limit is already collapsed.
        if (limit >= 0f || state.heightOffset <= limit) return // nothing to collapse
        // Suspends until the 250 ms tween reaches the limit.
        animate(
            initialValue = state.heightOffset,
            targetValue = limit,
            animationSpec = tween(durationMillis = 250),
        ) { value, _ -> state.heightOffset = value }
    }
}
