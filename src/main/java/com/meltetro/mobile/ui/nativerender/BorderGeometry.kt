package com.meltetro.mobile.ui.nativerender

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Path
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.sin
import kotlin.math.tan

/**
 * Border outline geometry along the centre line of the border strokes. Each side runs from the
 * second half of its starting corner arc, along a straight line, into the first half of the next
 * corner arc. Corner arcs are approximated by cubic Bézier curves (k = 4/3·tan(Δ/4)), and the
 * radii are scaled down uniformly when they don't fit the side lengths.
 *
 * Border widths and radii are given clockwise from the top: top, right, bottom, left widths and
 * top-left, top-right, bottom-right, bottom-left radii.
 */
internal class BorderGeometry(
  size: Size,
  widths: FloatArray,
  radii: FloatArray,
) {
  sealed class Segment {
    abstract val start: Offset
    abstract val end: Offset
    abstract val length: Float
    abstract fun reversed(): Segment

    class Line(override val start: Offset, override val end: Offset) : Segment() {
      override val length: Float get() = (end - start).getDistance()

      override fun reversed(): Line = Line(end, start)
    }

    class Curve(override val start: Offset, val c1: Offset, val c2: Offset, override val end: Offset) :
      Segment() {
      // Approximated by a 16-step polyline.
      override val length: Float
        get() {
          // Summing 16 chords gives a polyline inscribed in the curve, so it slightly
          // underestimates the true arc length.
          var len = 0f
          var prev = start
          for (i in 1..16) {
            val t = i / 16f
            val u = 1 - t
            val x = u * u * u * start.x + 3 * u * u * t * c1.x +
                3 * u * t * t * c2.x + t * t * t * end.x
            val y = u * u * u * start.y + 3 * u * u * t * c1.y +
                3 * u * t * t * c2.y + t * t * t * end.y
            val p = Offset(x, y)
            len += (p - prev).getDistance()
            prev = p
          }
          return len
        }

      /**
       * Swapping the control points as well as the ends traces the same curve backwards.
       */
      override fun reversed(): Curve = Curve(end, c2, c1, start)
    }
  }

  internal class Segments(
    var segments: List<Segment> = emptyList(),
    var firstCorner: Float? = null,
  ) {
    val length: Float get() = segments.fold(0f) { acc, segment -> acc + segment.length }

    fun path(closed: Boolean): Path = Path().apply {
      // With no segments the path stays empty.
      val start = segments.firstOrNull() ?: return@apply
      moveTo(start.start.x, start.start.y)
      for (segment in segments) when (segment) {
        is Segment.Line -> lineTo(segment.end.x, segment.end.y)
        is Segment.Curve -> cubicTo(
          segment.c1.x,
          segment.c1.y,
          segment.c2.x,
          segment.c2.y,
          segment.end.x,
          segment.end.y,
        )
      }
      if (closed) close()
    }
  }

  private class Corner(val centre: Offset, val rx: Float, val ry: Float, val from: Float)

  private val curved: BooleanArray
  private val sides: List<List<Segment>>

  /** Clockwise from top: top, right, bottom, left. */
  fun closedRun(): Segments = Segments(sides.flatten())

  /**
   * Joins the given consecutive sides into one open run. The run is reversed when it would end
   * above its start (or level with it and to its left); [Segments.firstCorner] is the run length
   * up to the first curved corner between the joined sides.
   */
  fun openRun(indices: List<Int>): Segments {
    val result = Segments()
    val list = mutableListOf<Segment>()
    var corner: MutableList<Float> = mutableListOf()
    indices.forEachIndexed { i, side ->
      list += sides[side]
      // Only corners between joined sides count. The side just added ends with the first half of
      // that corner, so the recorded length marks the arc's midpoint.
      if (i < indices.size - 1 && curved[(side + 1) % 4]) corner.add(Segments(list.toList()).length)
    }
    result.segments = list
    // With no indices the run is empty and firstCorner stays null.
    val start = list.firstOrNull()?.start ?: return result
    val end = list.last().end
    // The 0.001 tolerance keeps rounding noise from flipping the direction of level runs.
    if (end.y < start.y - 0.001f ||
      (abs(end.y - start.y) <= 0.001f && end.x < start.x)
    ) {
      val length = result.length
      result.segments = list.reversed().map { it.reversed() }
      // Offsets are remeasured from the new start and reordered: length 100 with corners at 20 and
      // 60 gives 40 and 80.
      corner = corner.map { length - it }.reversed().toMutableList()
    }
    result.firstCorner = corner.firstOrNull()
    return result
  }

  init {
    // Holds the radii, with negative values clamped to square corners.
    val cornerRadii = FloatArray(4) { max(0f, radii[it]) }

    // Scale-down factor for the radii: 1 if they fit, else the smallest ratio of a side length
    // to the sum of the radii on that side.
    var factor = 1f
    for (side in listOf(
      size.width to cornerRadii[0] + cornerRadii[1], size.height to cornerRadii[1] + cornerRadii[2],
      size.width to cornerRadii[2] + cornerRadii[3], size.height to cornerRadii[3] + cornerRadii[0],
    )) {
      val (len, total) = side
      // Sides with no radii are skipped. Example: width 100 with top radii 80 and 40 gives factor
      // 100/120 ≈ 0.83.
      if (total > 0) factor = minOf(factor, len / total)
    }
    for (i in 0..3) cornerRadii[i] *= factor

    // Centre lines of the four border strokes.
    val left = widths[3] / 2
    val top = widths[0] / 2
    // max keeps right from crossing left, and bottom from crossing top, when the borders are wider
    // than the box.
    val right = max(left, size.width - widths[1] / 2)
    val bottom = max(top, size.height - widths[2] / 2)

    val corners = (0..3).map { index ->
      val verticalBorder = if (index == 0 || index == 3) widths[3] else widths[1] // left / right border
      val horizontalBorder = if (index < 2) widths[0] else widths[2] // top / bottom border
      // The arc follows the stroke centre line, so each radius shrinks by half the adjacent border
      // width: radius 10 with width 4 gives 8.
      val rx = max(0f, cornerRadii[index] - verticalBorder / 2)
      val ry = max(0f, cornerRadii[index] - horizontalBorder / 2)
      val centre = when (index) {
        0 -> Offset(left + rx, top + ry)
        1 -> Offset(right - rx, top + ry)
        2 -> Offset(right - rx, bottom - ry)
        else -> Offset(left + rx, bottom - ry)
      }
      // Start angles π, 1.5π, 2π, 2.5π. With y pointing down, each arc sweeps clockwise, e.g. from
      // the left side up to the top.
      Corner(centre, rx, ry, (Math.PI * (1 + index / 2.0)).toFloat())
    }

    curved = BooleanArray(4) { corners[it].rx > 0 || corners[it].ry > 0 }

    fun point(index: Int, angle: Float): Offset {
      val corner = corners[index]
      return Offset(
        corner.centre.x + corner.rx * cos(angle),
        corner.centre.y + corner.ry * sin(angle),
      )
    }

    // One 45° half of a corner arc, or null for a square corner.
    fun half(index: Int, first: Boolean): Segment? {
      val corner = corners[index]
      if (corner.rx <= 0 && corner.ry <= 0) return null
      // first selects the later 45°, which is the half that opens the side leaving this corner.
      val start = corner.from + if (first) Math.PI.toFloat() / 4 else 0f
      val end = start + Math.PI.toFloat() / 4
      // For Δ = π/4, k ≈ 0.265.
      val k = tan((end - start) / 4) * (4f / 3)
      val a = point(index, start)
      val b = point(index, end)
      // Control points sit on the ellipse tangents (−rx·sin, ry·cos), scaled by k, at each end.
      return Segment.Curve(
        a,
        Offset(
          a.x - corner.rx * k * sin(start),
          a.y + corner.ry * k * cos(start),
        ),
        Offset(
          b.x + corner.rx * k * sin(end),
          b.y - corner.ry * k * cos(end),
        ),
        b,
      )
    }

    sides = (0..3).map { index ->
      val next = (index + 1) % 4
      val line = Segment.Line(
        point(index, corners[index].from + (Math.PI / 2).toFloat()),
        point(next, corners[next].from),
      )
      // Square corners add no curve, so such a side can be a single line.
      listOfNotNull(half(index, true), line, half(next, false))
    }
  }
}
