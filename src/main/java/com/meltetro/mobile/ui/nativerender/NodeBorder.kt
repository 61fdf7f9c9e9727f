package com.meltetro.mobile.ui.nativerender

import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import kotlin.math.max
import kotlin.math.roundToInt

/**
 * Border resolved from the node's props: per-edge widths (top, right,
 * bottom, left), per-corner radii (top-left, top-right, bottom-right,
 * bottom-left) and a style (0 = solid, 2 = dotted, anything else = dashed).
 */
internal class NodeBorder private constructor(
    private val widths: FloatArray,
    private val radii: FloatArray,
    private val style: Int,
) {

    /**
     * The stroke runs for a [size]: a single closed [Run] when all four edges
     * are stroked with the same width, otherwise one open [Run] per maximal
     * set of consecutive stroked edges sharing a width. An empty size yields
     * no runs.
     */
    fun runs(size: Size, density: Float): List<Run> {
        // A zero or negative size yields no runs, so no geometry is built for it.
        if (size.width <= 0f || size.height <= 0f) return emptyList()
        // Widths and radii are in logical units and are scaled by density to pixels.
        val w = FloatArray(4) { widths[it] * density }
        val r = FloatArray(4) { radii[it] * density }
        val outline = BorderGeometry(size, w, r)
        val has = BooleanArray(4) { w[it] > 0f }
        when {
            (0 until 4).all { has[it] } && w.toSet().size == 1 -> {
                // All edges share one width: stroke the whole perimeter at once.
                return listOf(stroke(outline.closedRun(), w[0], density, merged = true))
            }
            else -> {
                // Each run starts at a stroked edge whose predecessor is
                // unstroked or has a different width, and extends over the
                // following edges of equal width.
                val runs = ArrayList<Run>()
                for (e in 0 until 4) {
                    // An edge whose predecessor, (e + 3) % 4, is stroked at the same width already
                    // belongs to that edge's run. Four equal stroked edges would all be skipped
                    // here, which is why the merged case must come first.
                    if (!has[e] || (has[(e + 3) % 4] && w[(e + 3) % 4] == w[e])) continue
                    val group = mutableListOf(e)
                    // Capping the group at 4 stops it from wrapping back onto its start. Example:
                    // t=2, r=2, b=0, l=2 gives one run [3, 0, 1], going left, top, right.
                    while (group.size < 4) {
                        val next = (group.last() + 1) % 4
                        if (has[next] && w[next] == w[e]) group.add(next) else break
                    }
                    runs.add(stroke(outline.openRun(group), w[e], density, merged = false))
                }
                return runs
            }
        }
    }

    private fun stroke(
        run: BorderGeometry.Segments,
        width: Float,
        density: Float,
        merged: Boolean,
    ): Run {
        // Dotted uses round caps so each zero-length dash draws as a dot.
        val cap = if (style == 2) StrokeCap.Round else StrokeCap.Butt
        val join = if (style == 2) StrokeJoin.Round else StrokeJoin.Miter
        val path = run.path(merged)
        if (style == 0) {
            return Run(path, Stroke(width, cap = cap, join = join))
        }
        val (dash, gap) =
            pattern(width / density, style).let { (d, g) -> d * density to g * density }
        var intervalOff = gap
        val length = run.length
        if (merged) {
            // Fit a whole number of dash periods into the closed loop; a loop
            // too small for that is drawn solid.
            intervalOff = length / max(1, (length / (intervalOff + dash)).roundToInt()) - dash
            if (intervalOff <= 0f) return Run(path, Stroke(width, cap = cap, join = join))
        }
        val period = dash + intervalOff
        val start = if (merged) 0f else run.firstCorner ?: (dash / 2f)
        // Phase so that a dash is centered on the run's first corner.
        val offset = (dash / 2f - start) % period
        val phase = if (offset < 0f) offset + period else offset
        return Run(
            path,
            Stroke(
                width = width,
                cap = cap,
                join = join,
                pathEffect = PathEffect.dashPathEffect(
                    floatArrayOf(max(dash, 0.01f), intervalOff),
                    phase,
                ),
            ),
        )
    }

    /** The stroked path and its stroke for one run. */
    internal class Run(val path: Path, val stroke: Stroke)

    companion object {
        // null when neither a style nor per-edge widths are set. Without
        // per-edge widths every edge uses [width]; without per-corner radii
        // every corner uses [radius].
        fun from(props: GenericProps, width: Float, radius: Float): NodeBorder? {
            val style = props.getInt("border_style", 0)
            // The presence of border_t alone selects per-edge widths, and radius_tl alone selects
            // per-corner radii.
            val hasWidths = props.has("border_t")
            if (style == 0 && !hasWidths) return null
            val widths = if (hasWidths) {
                floatArrayOf(
                    props.getFloat("border_t", 0f),
                    props.getFloat("border_r", 0f),
                    props.getFloat("border_b", 0f),
                    props.getFloat("border_l", 0f),
                )
            } else {
                FloatArray(4) { width }
            }
            val radii = if (props.has("radius_tl")) {
                floatArrayOf(
                    props.getFloat("radius_tl", 0f),
                    props.getFloat("radius_tr", 0f),
                    props.getFloat("radius_br", 0f),
                    props.getFloat("radius_bl", 0f),
                )
            } else {
                FloatArray(4) { radius }
            }
            return NodeBorder(widths, radii, style)
        }

        /**
         * Pattern `[dash, gap]` in logical units: dotted (style 2) is a
         * zero-length round-capped dash with a gap of 2w, dashed is a dash of
         * 3 + w with a gap of w + 2.
         */
        fun pattern(width: Float, style: Int): Pair<Float, Float> =
            if (style == 2) 0f to width * 2f else (3f + width) to (width + 2f)
    }
}
