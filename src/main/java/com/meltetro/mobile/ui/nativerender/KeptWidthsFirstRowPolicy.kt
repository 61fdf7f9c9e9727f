/*
 * Measures a row in three passes over the children's RowChildSpec layout ids: first the children
 * that keep their width, then the plain ones, then the weighted ones. Each measured width is added
 * to a running total that starts with the gaps. The row is then sized from that total, and every
 * child is placed through the arrangement.
 */
package com.meltetro.mobile.ui.nativerender

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.ui.Alignment
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.layout.layoutId
import androidx.compose.ui.unit.Constraints

/** Whether a row has once needed [KeptWidthsFirstRowPolicy]; it keeps that policy from then on. */
class RowLayoutChoice {
    var isChosen = false
}

/** How a child of a kept-widths-first row is sized and aligned; carried as its layout id. */
class RowChildSpec(val weight: Float, val keepsWidth: Boolean, val alignment: Alignment.Vertical)

/**
 * A row that measures the children that keep their width first; the others then take, in order,
 * what is left, and weighted children share the rest by weight. Children are placed with the
 * row's arrangement and each with its spec's alignment.
 */
class KeptWidthsFirstRowPolicy(
    private val arrangement: Arrangement.Horizontal,
    private val alignment: Alignment.Vertical,
) : MeasurePolicy {
    override fun MeasureScope.measure(measurables: List<Measurable>, constraints: Constraints): MeasureResult {
        // A child without a spec is a plain child with the row's alignment.
        val specs = measurables.map { it.layoutId as? RowChildSpec ?: RowChildSpec(0f, false, alignment) }
        val bounded = constraints.hasBoundedWidth
        val placeables = arrayOfNulls<Placeable>(measurables.size)
        val childConstraints = Constraints(maxHeight = constraints.maxHeight)
        // Gaps between children count as used from the start; there are none for zero or one
        // child.
        var used = arrangement.spacing.roundToPx() * (measurables.size - 1).coerceAtLeast(0)
        fun left() = if (bounded) (constraints.maxWidth - used).coerceAtLeast(0) else Constraints.Infinity

        fun measureWhere(take: (RowChildSpec) -> Boolean, constraintsOf: (RowChildSpec) -> Constraints) {
            measurables.forEachIndexed { i, measurable ->
                if (!take(specs[i])) return@forEachIndexed
                placeables[i] = measurable.measure(constraintsOf(specs[i])).also { used += it.width }
            }
        }
        measureWhere({ it.keepsWidth }) { childConstraints }
        // Each plain child may take all the width left at its turn, so an early one can leave
        // nothing for later ones.
        measureWhere({ !it.keepsWidth && it.weight <= 0f }) { childConstraints.copy(maxWidth = left()) }
        val totalWeight = specs.sumOf { it.weight.coerceAtLeast(0f).toDouble() }.toFloat()
        val remaining = left()
        // Example: maxWidth 300, 8 px spacing, a kept child of 100, a plain child of 80 and one
        // weight-1 child. Used is 16 + 100 + 80 = 196, so the weighted child gets exactly 104.
        // Weights 1 and 3 over 100 give 25 and 75; truncation can leave a pixel or two unused.
        measureWhere({ it.weight > 0f }) { spec ->
            if (!bounded) childConstraints
            else (remaining * spec.weight / totalWeight).toInt().let { childConstraints.copy(minWidth = it, maxWidth = it) }
        }

        // The three passes together cover every child, so every slot holds a placeable.
        val sized = placeables.map { it!! }
        // With weights in a bounded row, the row fills its width; otherwise it is as wide as what
        // was used.
        val width = (if (bounded && totalWeight > 0f) constraints.maxWidth else used)
            .coerceIn(constraints.minWidth, constraints.maxWidth)
        val height = (sized.maxOfOrNull { it.height } ?: 0).coerceIn(constraints.minHeight, constraints.maxHeight)
        val positions = IntArray(sized.size)
        with(arrangement) { arrange(width, IntArray(sized.size) { sized[it].width }, layoutDirection, positions) }
        return layout(width, height) {
            sized.forEachIndexed { i, placeable ->
                placeable.place(positions[i], specs[i].alignment.align(placeable.height, height))
            }
        }
    }
}
