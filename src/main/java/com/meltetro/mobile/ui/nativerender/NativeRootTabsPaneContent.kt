/*
 * Draws one pane of an animated tab switch. The pane whose key equals targetKey writes its padding
 * and screen and bar nodes into the two caller-owned maps, and any other pane reads back what it
 * stored when it was last the target. A DisposableEffect removes a key's entries once that pane
 * leaves composition. The pane then lays out the screen above the bar's first child, the screen
 * alone, or an empty box.
 */
package com.meltetro.mobile.ui.nativerender

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

internal class NativeRootTabsPaneContent(
    private val targetKey: String,
    private val screenPaddings: HashMap<String, PaddingValues>,
    private val padding: PaddingValues,
    private val screenContent: NativeUINode?,
    private val bottomBarNode: NativeUINode?,
    private val paneNodes: HashMap<String, Pair<NativeUINode?, NativeUINode?>>,
) {

    @Composable
    operator fun invoke(animatedContentScope: AnimatedContentScope, key: String) {
        // Keyed on key, so the entries are removed only when this pane's key leaves, not on every
        // recomposition.
        DisposableEffect(key) {
            onDispose {
                paneNodes.remove(key)
                screenPaddings.remove(key)
            }
        }
        // The target pane records its padding and nodes so that outgoing panes keep their last state.
        val paneVerticalPadding = if (key == targetKey) {
            screenPaddings[key] = padding
            padding
        } else {
            // Falls back to the current padding when nothing was stored, for example for a pane
            // that was never the target.
            screenPaddings[key] ?: padding
        }
        val (screen, bar) = if (key == targetKey) {
            val capturedTabs = screenContent to bottomBarNode
            paneNodes[key] = capturedTabs
            capturedTabs
        } else{
            paneNodes[key] ?: (screenContent to bottomBarNode)
        }
        Box(
            modifier = Modifier
                .fillMaxSize()
                .screenBackground(screen)
                .padding(paneVerticalPadding),
            contentAlignment = Alignment.TopStart,
        ) {
            when {
                // A bar with a null screen still gets the weighted empty box, so the bar stays
                // pinned at the bottom.
                bar != null -> {
                    Column(
                        modifier = Modifier.fillMaxSize(),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start,
                    ) {
                        // The weight of 1 gives the screen whatever height remains after the bar
                        // is measured.
                        Box(
                            modifier = Modifier
                                .weight(1f)
                                .fillMaxWidth(),
                        ) {
                            if (screen != null) NodeView(screen)
                        }
                        // Only the bar node's first child is drawn, not the bar node itself.
                        bar.children.firstOrNull()?.let { NodeView(it) }
                    }
                }
                screen != null -> NodeView(screen)
                else -> Box(Modifier.fillMaxSize())
            }
        }
    }
}
