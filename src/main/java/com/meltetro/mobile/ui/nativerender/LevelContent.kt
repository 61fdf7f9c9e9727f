package com.meltetro.mobile.ui.nativerender

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * Content of one navigation level, keyed by uri. levelNodes is written here, so it keeps each
 * level's last seen root after the cache drops it.
 */
internal class LevelContent(
    private val coordinator: NavigationCoordinator,
    private val uri: String,
    private val levelNodes: HashMap<String, NativeUINode>,
    private val scrollModifier: Modifier,
    private val levelPadding: PaddingValues,
    private val currentUri: String,
    private val screenContent: NativeUINode?,
) : @Composable () -> Unit {
    /**
     * Only the first child that passes the filter is drawn; later children are ignored.
     */
    @Composable
override fun invoke() {
    // Prefer the cached root and remember it for this level; fall back to
    // the last remembered root once the cache no longer holds it.
    val root = coordinator.rootNodeCache[uri]?.also { levelNodes[uri] = it } ?: levelNodes[uri]
    // Skip synthetic helpers and anything a root host consumes.
    val renderable: NativeUINode? = root?.children?.firstOrNull { child ->
        child.type != "top_bar_action"
            && child.type != "top_bar_title"
            && child.type != "bottom_bar"
            && !NativeRootHostRegistry.consumes(child.type)
    }
    // Paint the declared background from the resolved renderable node.
    Box(modifier = scrollModifier.fillMaxSize().screenBackground(renderable).padding(levelPadding)) {
        // screenContent is used only for the level matching currentUri. Other levels with no root
        // render blank.
        if (renderable != null) {
            NodeView(renderable)
        } else if (uri == currentUri && screenContent != null) {
            NodeView(screenContent)
        } else {
            // Blank fallback.
            Box(modifier = Modifier.fillMaxSize())
        }
    }
}
}
