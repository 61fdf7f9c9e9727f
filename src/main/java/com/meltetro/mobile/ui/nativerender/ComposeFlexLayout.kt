/*
 * Turns the flex-style layout data on each node into Compose layouts. A container becomes a
 * column, a non-wrapping row or a flow row, chosen by its direction and wrap codes. If any child
 * is absolutely positioned, the flow is wrapped in a Box and those children are laid over it.
 * buildChildModifier converts each flow child's margins, bounds, self-alignment, grow weight and
 * fixed, percentage or fill sizes into modifiers. A remembered MainAxisSize links a container to
 * its children: the container's record modifier stores the main-axis limit while measuring, and
 * the children's share modifiers read it. LocalDefiniteWidth is provided again for each child, so
 * nested columns can decide whether to stretch.
 */
package com.meltetro.mobile.ui.nativerender

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.BiasAlignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.layout
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.layoutId
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.constrainHeight
import androidx.compose.ui.unit.constrainWidth
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlin.math.roundToInt

/**
 * Whether the current layout context gives its children a definite width.
 *
 * Defaults to true; columns and rows provide a value per child.
 */
val LocalDefiniteWidth: ProvidableCompositionLocal<Boolean> = compositionLocalOf { true }

/**
 * The effective alignment is the child's alignSelf when positive, otherwise the column's align.
 * Example: a text child with no layout, in a column with align 0, skips every early return and
 * stretches only if its text_align is 1 or 2.
 */
fun columnChildStretches(node: NativeUINode, align: Int): Boolean {
    val layout = node.layout
    // alignSelf 0 means the child inherits the container's align.
    val a = if (layout != null && layout.alignSelf > 0) layout.alignSelf else align
    // Center and end alignment stretch only a fill-width child.
    if ((a == 1 || a == 2) && layout?.widthMode != 2) return false
    // An explicitly sized child doesn't stretch.
    if (layout != null &&
        (layout.widthMode == 0 || layout.widthMode == 3) && layout.width > 0f
    ) return false
    // Fill width or stretch alignment always stretches.
    if ((layout != null && layout.widthMode == 2) || a == 3) return true
    // Otherwise containers stretch unless align-self is 4; text stretches when
    // its text alignment is 1 or 2.
    return when (node.type) {
        "column", "row", "pressable" -> (layout?.alignSelf ?: 0) != 4
        "text" -> node.props.getInt("text_align").let { it == 1 || it == 2 }
        else -> false
    }
}

/**
 * Whether a row child supplies its own width: it grows, fills, or has a fixed
 * or percentage width.
 */
fun rowChildDefinite(node: NativeUINode): Boolean {
    // A node without layout data is never definite. Example: flexGrow 0 with widthMode 3 and width
    // 40 is definite, while widthMode 0 with width 0 is not.
    val layout = node.layout ?: return false
    return layout.flexGrow > 0f || layout.widthMode == 2 ||
        ((layout.widthMode == 0 || layout.widthMode == 3) && layout.width > 0f)
}

/**
 * Direction 1 builds a row and any other value builds a column. The wrap code is read only on the
 * row path.
 */
@Composable
fun FlexContainer(
    direction: Int = 0,
    justify: Int = 0,
    align: Int = 3,
    gap: Float = 0f,
    wrap: Int = 0,
    childNodes: List<NativeUINode>,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    // A single absolute child is enough to add the Box layer. Without one, the caller's modifier
    // goes straight onto the flow container.
    val hasAbsoluteChildren = childNodes.any { it.layout?.positionType == 1 } // relative=0, absolute=1

    if (hasAbsoluteChildren) {
        // Wrap in a Box so absolute children can overlay the flow
        Box(
            modifier = modifier,
            contentAlignment = flowContentAlignment(direction, justify, align)
        ) {
            // The outer modifier is already on the Box, so the flow gets a bare Modifier. FlexRow
            // and FlexColumn skip positionType 1 children, so absolute children are not drawn
            // twice.
            if (direction == 1) FlexRow(justify, align, gap, wrap, childNodes, Modifier, content)
            else FlexColumn(justify, align, gap, childNodes, Modifier, content)

            // Render absolute children on top of the flow
            for (child in childNodes) {
                // Hidden children (display 1) are checked before position type, so a hidden
                // absolute child is not rendered.
                if (child.layout?.display == 1) continue
                if (child.layout?.positionType == 1) { // absolute
                    // matchParentSize gives the overlay the Box's size, so the policy's max
                    // constraints are the Box's width and height.
                    AbsolutePositionedChild(child, Modifier.matchParentSize())
                }
            }
        }
    } else {
        if (direction == 1) FlexRow(justify, align, gap, wrap, childNodes, modifier, content)
        else FlexColumn(justify, align, gap, childNodes, modifier, content)
    }
}

/**
 * Justify sets the main-axis bias and align sets the cross-axis bias; the main axis is horizontal
 * for a row. Example: direction 1, justify 2, align 1 gives BiasAlignment(1, 0). The space modes 3
 * to 5 and stretch (align 3) fall back to start (-1).
 */
private fun flowContentAlignment(direction: Int, justify: Int, align: Int): Alignment {
    fun mainBias(justify: Int): Float = when (justify) {
        1 -> 0f // Center
        2 -> 1f // End/Bottom
        else -> -1f // Start/Top
    }

    fun crossBias(align: Int): Float = when (align) {
        1 -> 0f // Center
        2 -> 1f // End/Bottom
        else -> -1f // Start/Top
    }

    return if (direction == 1) BiasAlignment(mainBias(justify), crossBias(align))
    else BiasAlignment(crossBias(align), mainBias(justify))
}

/**
 * Positions one node inside the overlay by its four insets, using a custom measure policy.
 */
@Composable
private fun AbsolutePositionedChild(
    node: NativeUINode,
    modifier: Modifier
) {
    // Missing layout data leaves all four insets at positive zero, so none is set and the child
    // sits at the top-left.
    val layout = node.layout
    val left = layout?.positionLeft ?: 0f
    val top = layout?.positionTop ?: 0f
    val right = layout?.positionRight ?: 0f
    val bottom = layout?.positionBottom ?: 0f

    // Only positive zero counts as unset.
    fun isSet(value: Float): Boolean = value != 0f || value.toRawBits() != 0

    // Example: a left inset of -0f counts as set, so the left edge is pinned at 0 px rather than
    // being left free.
    val hasLeft = isSet(left)
    val hasTop = isSet(top)
    val hasRight = isSet(right)
    val hasBottom = isSet(bottom)

    // Keyed on every inset, so changing one rebuilds the policy.
    val policy = remember(left, top, right, bottom, hasLeft, hasRight, hasTop, hasBottom) {
        MeasurePolicy { measurables, constraints ->
            val parentWidth = constraints.maxWidth
            val parentHeight = constraints.maxHeight
            // Insets are dp values converted with the measure scope's density and rounded to whole
            // pixels.
            val leftPx = left.dp.roundToPx()
            val topPx = top.dp.roundToPx()
            val rightPx = right.dp.roundToPx()
            val bottomPx = bottom.dp.roundToPx()

            // With both edges set on an axis the child is stretched between them.
            val childConstraints = Constraints(
                minWidth = if (hasLeft && hasRight) (parentWidth - leftPx - rightPx).coerceAtLeast(0) else 0,
                maxWidth = if (hasLeft && hasRight) (parentWidth - leftPx - rightPx).coerceAtLeast(0) else parentWidth,
                minHeight = if (hasTop && hasBottom) (parentHeight - topPx - bottomPx).coerceAtLeast(0) else 0,
                maxHeight = if (hasTop && hasBottom) (parentHeight - topPx - bottomPx).coerceAtLeast(0) else parentHeight
            )

            // Every measurable gets the same constraints. When two opposite edges are set, that
            // size is exact: parent 300 px with left 20 and right 30 forces width 250. Insets
            // larger than the parent clamp the size to 0.
            val placeables = measurables.map { it.measure(childConstraints) }

            // The layer reports the full parent size, so it covers the whole Box whatever the
            // child's size.
            layout(parentWidth, parentHeight) {
                placeables.forEach { placeable ->
                    // We use leftPx/topPx if they were set, otherwise fall back to calculated right/bottom offsets.
                    val x = if (hasLeft) leftPx else if (hasRight) parentWidth - placeable.width - rightPx else 0
                    // Same rule vertically: only bottom 10, parent 500, child 40 gives y = 450.
                    // Top wins over bottom.
                    val y = if (hasTop) topPx else if (hasBottom) parentHeight - placeable.height - bottomPx else 0

                    placeable.place(x, y)
                }
            }
        }
    }

    Layout(
        content = {
            NodeView(node)
        },
        modifier = modifier,
        measurePolicy = policy
    )
}

/**
 * Builds a vertical flex container: justify sets the vertical arrangement and align sets the
 * default horizontal alignment; per-child sizing comes from buildChildModifier.
 */
@Composable
private fun FlexColumn(
    justify: Int, align: Int, gap: Float, childNodes: List<NativeUINode>,
    modifier: Modifier, content: @Composable () -> Unit,
) {
    // Gap is used only with justify 0, 1 and 2; the space modes ignore it. Example: justify 1 with
    // gap 8 centres the group with 8 dp between children.
    val verticalArrangement = when (justify) {
        1 -> if (gap > 0f) Arrangement.spacedBy(gap.dp, Alignment.CenterVertically) else Arrangement.Center
        2 -> if (gap > 0f) Arrangement.spacedBy(gap.dp, Alignment.Bottom) else Arrangement.Bottom
        3 -> Arrangement.SpaceBetween
        4 -> Arrangement.SpaceAround
        5 -> Arrangement.SpaceEvenly
        else -> if (gap > 0f) Arrangement.spacedBy(gap.dp) else Arrangement.Top
    }
    // Both stretch (3) and 0 map to Start here. Stretching itself is done per child by
    // fillMaxWidth in buildChildModifier.
    val horizontalAlignment = when (align) {
        1 -> Alignment.CenterHorizontally; 2 -> Alignment.End; else -> Alignment.Start
    }
    // Remembered so the container's record and the children's share modifiers use the same state
    // across recompositions.
    val mainAxis = remember { MainAxisSize() }

    // record comes after the caller's modifier, so it sees the constraints left after them. It
    // writes px before the Column measures its children, so share reads the value from the same
    // pass.
    Column(
        modifier = modifier.then(mainAxis.record(isRow = false)),
        verticalArrangement = verticalArrangement,
        horizontalAlignment = horizontalAlignment
    ) {
        // Hidden and absolute children take no part in the flow; FlexContainer draws the absolute
        // ones.
        for (childNode in childNodes) {
            if (childNode.layout?.display == 1) continue
            if (childNode.layout?.positionType == 1) continue
            // Passing the ColumnScope lets buildChildModifier add align and weight.
            val childModifier = buildChildModifier(childNode, isRow = false, parentAlign = align, scope = this, mainAxis)
            // A child's width is definite when it stretches inside a definite-width
            // column or has a fixed or percentage width of its own.
            val definite = LocalDefiniteWidth.current && columnChildStretches(childNode, align) ||
                (childNode.layout?.widthMode == 0 || childNode.layout?.widthMode == 3) &&
                    (childNode.layout?.width ?: 0f) > 0f
            // The value groups as (inherited definite and stretches) or (fixed or percent width
            // above 0), because && binds tighter than ||. Example: a definite column with align 3
            // gives a nested column without a width a definite width.
            CompositionLocalProvider(LocalDefiniteWidth provides definite) {
                NodeView(childNode, childModifier)
            }
        }
    }
}

/**
 * Builds a horizontal flex container: a plain Row, a Layout driven by KeptWidthsFirstRowPolicy, or
 * a FlowRow when wrap is non-zero.
 */
@Composable
private fun FlexRow(
    justify: Int, align: Int, gap: Float, wrap: Int, childNodes: List<NativeUINode>,
    modifier: Modifier, content: @Composable () -> Unit,
) {
    // Same mapping as the column, on the horizontal axis. Gap is ignored for the space modes 3 to
    // 5.
    val horizontalArrangement = when (justify) {
        1 -> if (gap > 0f) Arrangement.spacedBy(gap.dp, Alignment.CenterHorizontally) else Arrangement.Center
        2 -> if (gap > 0f) Arrangement.spacedBy(gap.dp, Alignment.End) else Arrangement.End
        3 -> Arrangement.SpaceBetween
        4 -> Arrangement.SpaceAround
        5 -> Arrangement.SpaceEvenly
        else -> if (gap > 0f) Arrangement.spacedBy(gap.dp) else Arrangement.Start
    }
    // Stretch (3) maps to Top. A child fills the height only through heightMode 2 in
    // buildChildModifier.
    val verticalAlignment = when (align) {
        1 -> Alignment.CenterVertically; 2 -> Alignment.Bottom; else -> Alignment.Top
    }
    // Shared by this row's record modifier and its percentage-width children.
    val mainAxis = remember { MainAxisSize() }

    if (wrap == 0) { // ── NoWrap: Row + Weight-like behavior ──────────────────────────
        // Filtering first keeps hidden and absolute children out of the layout choice.
        val flowNodes = childNodes.filter { 
            it.layout?.display != 1 && it.layout?.positionType != 1 
        }
        // Remembered across recompositions. This code only ever sets isChosen to true, so a row
        // that has matched once keeps the custom layout.
        val layoutChoice = remember { RowLayoutChoice() }
        if (rowMeasuresKeptWidthsFirst(flowNodes)) layoutChoice.isChosen = true

        if (layoutChoice.isChosen) {
            // Once chosen, the row stays on KeptWidthsFirstRowPolicy; each child
            // carries its RowChildSpec as layout id.
            val policy = remember(horizontalArrangement, verticalAlignment) {
                // Rebuilt only when the arrangement or the row alignment changes.
                KeptWidthsFirstRowPolicy(horizontalArrangement, verticalAlignment)
            }
            Layout(
                content = {
                    for (childNode in flowNodes) {
                        // Scope Unit means RowScope align and weight are not added. Instead,
                        // rowChildSpec carries the weight, the keep-width flag and the alignment
                        // as the child's layout id.
                        val childModifier = buildChildModifier(childNode, isRow = true, parentAlign = align, scope = Unit, mainAxis)
                        CompositionLocalProvider(LocalDefiniteWidth provides rowChildDefinite(childNode)) {
                            NodeView(childNode, Modifier.layoutId(rowChildSpec(childNode, verticalAlignment)).then(childModifier))
                        }
                    }
                },
                modifier = modifier.then(mainAxis.record(isRow = true)),
                measurePolicy = policy,
            )
        } else {
            // Ordinary Row path: weights and self-alignment come from RowScope modifiers.
            Row(
                modifier = modifier.then(mainAxis.record(isRow = true)),
                horizontalArrangement = horizontalArrangement,
                verticalAlignment = verticalAlignment
            ) {
                for (childNode in flowNodes) {
                    val childModifier = buildChildModifier(childNode, isRow = true, parentAlign = align, scope = this, mainAxis)
                    CompositionLocalProvider(LocalDefiniteWidth provides rowChildDefinite(childNode)) {
                        NodeView(childNode, childModifier)
                    }
                }
            }
        }
    } else { // ── Wrap: FlowRow ────────────────────────────────
        // FlowRow puts gap between wrapped lines and uses justify along each line. Its scope is a
        // RowScope, so self-alignment and weight still apply.
        FlowRow(
            modifier = modifier.then(mainAxis.record(isRow = true)),
            horizontalArrangement = horizontalArrangement,
            verticalArrangement = if (gap > 0f) Arrangement.spacedBy(gap.dp) else Arrangement.Top
        ) {
            // Skips the same hidden and absolute children as the no-wrap filter.
            for (childNode in childNodes) {
                if (childNode.layout?.display == 1) continue
                if (childNode.layout?.positionType == 1) continue // skip absolute
                val childModifier = buildChildModifier(childNode, isRow = true, parentAlign = align, scope = this, mainAxis)
                CompositionLocalProvider(LocalDefiniteWidth provides rowChildDefinite(childNode)) {
                    NodeView(childNode, childModifier)
                }
            }
        }
    }
}

// ── Size-first row layout ─────────────────────────────────────────────────

fun rowChildKeepsWidth(node: NativeUINode): Boolean {
    // A weighted child never keeps its width. Otherwise it keeps it when flexShrink is 0 or it has
    // a fixed width; a percentage width does not count. Example: flexShrink 1, widthMode 0, width
    // 80 keeps its width.
    val layout = node.layout ?: return false
    if (rowChildWeight(node) > 0f) return false
    return layout.flexShrink == 0f || (layout.widthMode == 0 && layout.width > 0f)
}

/**
 * flexGrow takes precedence; a fill-width child without grow weighs 1. Example: flexGrow 2 with
 * widthMode 2 gives 2.
 */
fun rowChildWeight(node: NativeUINode): Float {
    val layout = node.layout ?: return 0f
    if (layout.flexGrow > 0f) return layout.flexGrow
    if (layout.widthMode == 2) return 1f
    return 0f
}

// True when a width-keeping child follows a child that neither grows nor
// keeps its width; weighted children are ignored.
fun rowMeasuresKeptWidthsFirst(flowNodes: List<NativeUINode>): Boolean {
    // Scans in child order and remembers whether a shrinking child has appeared yet.
    var sawShrinker = false
    for (child in flowNodes) {
        if (rowChildWeight(child) > 0f) continue
        if (!rowChildKeepsWidth(child)) {
            sawShrinker = true
            continue
        }
        // Example: [shrinking text, weighted child, fixed 80] returns true; [fixed 80, shrinking
        // text] returns false.
        if (sawShrinker) return true
    }
    return false
}

/**
 * Resolves each child's own vertical alignment for the custom row policy.
 */
private fun rowChildSpec(node: NativeUINode, rowAlignment: Alignment.Vertical): RowChildSpec {
    val align = node.layout?.alignSelf ?: 0
    // 0 and 3 (stretch) keep the row's alignment.
    val alignment = if (align > 0 && align != 3) {
        // alignSelf 4 and above fall to Top, as in buildChildModifier.
        when (align) {
            1 -> Alignment.CenterVertically
            2 -> Alignment.Bottom
            else -> Alignment.Top
        }
    } else rowAlignment
    // Weight and keep-width use the same rules as rowMeasuresKeptWidthsFirst, so the choice and
    // the specs agree.
    return RowChildSpec(rowChildWeight(node), rowChildKeepsWidth(node), alignment)
}

/**
 * The main-axis size that a row or column is measured with. Its percentage children take their
 * share of it rather than of what the siblings measured before them leave.
 */
private class MainAxisSize {
    /**
     * Constraints.Infinity means no bounded size is recorded yet. Because it is snapshot state,
     * the value written during measurement is visible to the share modifiers.
     */
    var px by mutableIntStateOf(Constraints.Infinity)

    /**
     * Measures and places content unchanged; its only effect is storing the main-axis max
     * constraint.
     */
    fun record(isRow: Boolean): Modifier = Modifier.layout { measurable, constraints ->
        px = if (isRow) constraints.maxWidth else constraints.maxHeight
        measurable.measure(constraints).run { layout(width, height) { place(0, 0) } }
    }

    // Within what the child's own constraints allow; an unbounded axis leaves the child its size.
    fun share(percent: Float, isRow: Boolean): Modifier = Modifier.layout { measurable, constraints ->
        val size = if (px == Constraints.Infinity) null else (px * (percent / 100f).coerceIn(0f, 1f)).roundToInt()
        // Example: px 400 with percent 25 gives size 100, which the child's constraints may clamp
        // before both bounds are fixed to it. Percent 150 clamps to 400. Unbounded px leaves the
        // constraints as they are.
        val sized = when {
            size == null -> constraints
            isRow -> constraints.constrainWidth(size).let { constraints.copy(minWidth = it, maxWidth = it) }
            else -> constraints.constrainHeight(size).let { constraints.copy(minHeight = it, maxHeight = it) }
        }
        measurable.measure(sized).run { layout(width, height) { place(0, 0) } }
    }
}

// ── Size Constraints to Modifiers ──────────────────────────────────────────
fun Modifier.applySizeConstraints(layout: NodeLayout?): Modifier {
    // Zero or negative bounds count as absent, and Dp.Unspecified leaves that side open. Example:
    // minWidth 50 with maxWidth 0 gives widthIn(min = 50.dp).
    if (layout == null) return this
    var mod = this
    if (layout.minWidth > 0f || layout.maxWidth > 0f) {
        mod = mod.widthIn(
            min = if (layout.minWidth > 0f) layout.minWidth.dp else Dp.Unspecified,
            max = if (layout.maxWidth > 0f) layout.maxWidth.dp else Dp.Unspecified
        )
    }
    // Returns early when there are no height bounds.
    if (!(layout.minHeight > 0f) && !(layout.maxHeight > 0f)) return mod
    return mod.heightIn(
        min = if (layout.minHeight > 0f) layout.minHeight.dp else Dp.Unspecified,
        max = if (layout.maxHeight > 0f) layout.maxHeight.dp else Dp.Unspecified
    )
}

/**
 * Modifier order matters. Margin padding comes first, so a later fixed width or height applies
 * inside the margin and the margin adds space outside it.
 */
@Composable
private fun buildChildModifier(
    node: NativeUINode,
    isRow: Boolean,
    parentAlign: Int,
    scope: Any?,
    mainAxis: MainAxisSize,
): Modifier {
    val layout = node.layout
    var mod: Modifier = Modifier

    // Margin support — only positive margins are applied as padding.
    // Negative margins are applied as a post-layout translation (`offset`)
    // so they don't shrink the space available to the child.
    if (layout != null && (layout.marginTop != 0f || layout.marginRight != 0f ||
                layout.marginBottom != 0f || layout.marginLeft != 0f)) {
        val pL = layout.marginLeft.coerceAtLeast(0f)
        val pT = layout.marginTop.coerceAtLeast(0f)
        val pR = layout.marginRight.coerceAtLeast(0f)
        val pB = layout.marginBottom.coerceAtLeast(0f)
        // Start and end padding mirror in right-to-left layouts.
        mod = mod.padding(start = pL.dp, top = pT.dp, end = pR.dp, bottom = pB.dp)

        // Net negative margin contribution becomes a visual offset without
        // altering the layout measurement of surrounding siblings.
        val dxNeg = layout.marginLeft.coerceAtMost(0f) - layout.marginRight.coerceAtMost(0f)
        // Example: marginTop -4 with marginBottom 0 gives dyNeg -4, moving the child up 4 dp.
        val dyNeg = layout.marginTop.coerceAtMost(0f) - layout.marginBottom.coerceAtMost(0f)
        // Example: marginLeft -10 and marginRight 5 give end padding 5 and dxNeg -10. A
        // marginRight of -6 alone gives +6, moving the child right.
        if (dxNeg != 0f || dyNeg != 0f) {
            mod = mod.offset(dxNeg.dp, dyNeg.dp)
        }
    }

    // Size bounds
    mod = mod.applySizeConstraints(layout)

    // Self-alignment mapping
    val alignSelf = layout?.alignSelf ?: 0
    // alignSelf 0 and 3 add no align modifier. Without a Row or Column scope, as in the custom
    // row, nothing is added.
    if (alignSelf > 0 && alignSelf != 3) { // 3 is stretch (default)
        if (isRow && scope is RowScope) {
            val align = when (alignSelf) {
                1 -> Alignment.CenterVertically
                2 -> Alignment.Bottom
                else -> Alignment.Top
            }
            mod = with(scope) { mod.align(align) }
        } else if (!isRow && scope is ColumnScope) {
            val align = when (alignSelf) {
                1 -> Alignment.CenterHorizontally
                2 -> Alignment.End
                else -> Alignment.Start
            }
            mod = with(scope) { mod.align(align) }
        }
    }

    // Flex Grow mapping
    val flexGrow = layout?.flexGrow ?: 0f
    // Fill mode on the main axis (width for a row, height for a column) makes a child flexible
    // even without grow.
    val hasFlex = if (isRow) layout?.widthMode == 2 else layout?.heightMode == 2
    val isFlexible = flexGrow > 0f || hasFlex
    // Example: flexGrow 0 with fill width gives weight 1, and flexGrow 2 gives weight 2.
    val weight = if (flexGrow > 0f) flexGrow else 1f

    // weight needs a RowScope or ColumnScope; with scope Unit the custom row policy reads the
    // weight from the layout id instead.
    if (isFlexible) {
        if (isRow && scope is RowScope) {
            mod = with(scope) { mod.weight(weight) }
        } else if (!isRow && scope is ColumnScope) {
            mod = with(scope) { mod.weight(weight) }
        }
    }

    // Fixed main-axis width for row children only; column children get their fixed width in the
    // cross-axis branch below.
    if (isRow && layout != null && layout.widthMode == 0 && layout.width > 0f) {
        mod = mod.width(layout.width.dp)
    }

    // Fixed main-axis height for column children; row children get theirs in the cross-axis
    // branch.
    if (!isRow && layout != null && layout.heightMode == 0 && layout.height > 0f) {
        mod = mod.height(layout.height.dp)
    }

    // Percentages are proportions of the PARENT's main axis
    if (isRow && layout != null && layout.widthMode == 3 && layout.width > 0f) {
        // Example: width 50 gives half the row's width. Values over 100 clamp to the full width.
        mod = mod.then(mainAxis.share(layout.width, isRow = true))
    }
    // A percentage height takes its share of the column's recorded height, not of the space its
    // siblings leave.
    if (!isRow && layout != null && layout.heightMode == 3 && layout.height > 0f) {
        mod = mod.then(mainAxis.share(layout.height, isRow = false))
    }

    // Cross-axis sizing
    val effectiveAlign = if (alignSelf > 0) alignSelf else parentAlign

    // In a Row, cross-axis is vertical. In a Column, it's horizontal.
    if (isRow) {
        // Row cross axis: a fixed height wins, then a percentage, then fill.
        if (layout != null && layout.heightMode == 0 && layout.height > 0f) {
            mod = mod.height(layout.height.dp)
        } else if (layout != null && layout.heightMode == 3 && layout.height > 0f) {
            // Example: height 40 in mode 3 gives fillMaxHeight(0.4) of the incoming max height;
            // values over 100 clamp to 1.
            mod = mod.fillMaxHeight((layout.height / 100f).coerceIn(0f, 1f))
        } else if (layout != null && layout.heightMode == 2) {
            mod = mod.fillMaxHeight()
        }
    } else {
        // In a Column, fill the width for fill mode, stretch alignment, or a
        // stretching child in a definite-width context.
        val definite = LocalDefiniteWidth.current && columnChildStretches(node, parentAlign)
        // Column cross axis: a fixed width wins, then a percentage, then the fill conditions.
        if (layout != null && layout.widthMode == 0 && layout.width > 0f) {
            mod = mod.width(layout.width.dp)
        } else if (layout != null && layout.widthMode == 3 && layout.width > 0f) {
            // Unlike the main-axis share, this fraction is of the incoming max width. Example:
            // width 50 gives half.
            mod = mod.fillMaxWidth((layout.width / 100f).coerceIn(0f, 1f))
        } else if ((layout != null && layout.widthMode == 2) || effectiveAlign == 3 || definite) {
            // Stretch counts only through the effective alignment, so alignSelf 1 on a child
            // overrides a column's align 3.
            mod = mod.fillMaxWidth()
        }
    }

    // Returns an empty Modifier when the node has no layout data.
    return mod
}
