/*
 * Wraps the border's drawing in a cached draw modifier. NodeView uses it when NodeBorder.from
 * builds a border, and each run's path is drawn with its own stroke in one colour.
 */
package com.meltetro.mobile.ui.nativerender

import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.graphics.Color

/**
 * Draws the node's border over its content. The runs are computed once per
 * size in the draw cache.
 */
internal fun Modifier.nodeBorder(border: NodeBorder, color: Color): Modifier = drawWithCache {
    val runs = border.runs(size, density)
    // Because the runs are built outside onDrawWithContent, they are rebuilt only when the cache
    // is invalidated, such as on a size change.
    onDrawWithContent {
        // Content is drawn first so the border sits on top of it.
        drawContent()
        runs.forEach { drawPath(it.path, color, style = it.stroke) }
    }
}
