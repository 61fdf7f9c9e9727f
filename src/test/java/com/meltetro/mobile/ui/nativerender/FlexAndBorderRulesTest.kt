/*
 * Checks the native renderer's layout and border rules without composing anything. Each
 * NativeUINode is built from a JSON string and passed straight to a rule function, so each
 * assertion fixes one input that the rules must keep answering the same way.
 */
package com.meltetro.mobile.ui.nativerender

import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.StrokeCap
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FlexAndBorderRulesTest {
    /**
     * Leaves layout as JSON null unless one is given. That differs from an empty layout object,
     * and the row cases try both.
     */
    private fun node(type: String, layout: String? = null, props: String = "{}") =
        NativeUINode(JSONObject("""{"type": "$type", "props": $props, "layout": ${layout ?: "null"}}"""))

    @Test
    fun columnChildrenStretchByAlignmentSizeAndType() {
        // Covers type, layout and text_align. A text stretches only with widthMode 2 or text_align
        // 1 set. A row stretches unless its alignSelf is 4.
        assertFalse(columnChildStretches(node("column"), 1))
        assertTrue(columnChildStretches(node("column", """{"alignSelf": 3}"""), 1))
        assertFalse(columnChildStretches(node("column", """{"widthMode": 0, "width": 50}"""), 3))
        assertTrue(columnChildStretches(node("text", """{"widthMode": 2}"""), 0))
        assertTrue(columnChildStretches(node("row"), 0))
        assertFalse(columnChildStretches(node("row", """{"alignSelf": 4}"""), 0))
        assertTrue(columnChildStretches(node("text", props = """{"text_align": 1}"""), 0))
        assertFalse(columnChildStretches(node("text"), 0))
    }

    @Test
    fun rowChildrenKeepTheirWidthUnlessTheyGrowOrMayShrink() {
        val shrinks = node("text", "{}")
        val kept = node("text", """{"widthMode": 0, "width": 64}""")
        val grows = node("text", """{"flexGrow": 2, "flexShrink": 0}""")
        // A null layout and an empty one both let a text shrink. A fixed width or flexShrink 0
        // keeps the width, but flexGrow 2 wins over flexShrink 0.
        assertFalse(rowChildKeepsWidth(node("text")))
        assertFalse(rowChildKeepsWidth(shrinks))
        assertTrue(rowChildKeepsWidth(kept))
        assertTrue(rowChildKeepsWidth(node("text", """{"flexShrink": 0}""")))
        assertFalse(rowChildKeepsWidth(grows))
        // The weight is the flexGrow value, 2 here, and it is 1 for a node without one.
        assertEquals(2f, rowChildWeight(grows))
        assertEquals(1f, rowChildWeight(node("text", """{"widthMode": 2}""")))
        // The answer depends on order: true for shrinks, grows, kept and false for the same three
        // reversed.
        assertTrue(rowMeasuresKeptWidthsFirst(listOf(shrinks, grows, kept)))
        assertFalse(rowMeasuresKeptWidthsFirst(listOf(kept, grows, shrinks)))
        assertTrue(rowChildDefinite(node("text", """{"widthMode": 3, "width": 50}""")))
        assertFalse(rowChildDefinite(shrinks))
    }

    private fun border(props: String) = NodeBorder.from(GenericProps(JSONObject(props)), 2f, 4f)

    @Test
    fun bordersStrokeOneLoopOrARunPerStretchOfEqualEdges() {
        val size = Size(100f, 50f)
        assertNull(border("{}"))
        assertEquals(0, border("""{"border_style": 1}""")!!.runs(Size(0f, 50f), 1f).size)

        val dashed = border("""{"border_style": 1}""")!!.runs(size, 1f).single()
        assertNotNull(dashed.stroke.pathEffect)
        assertEquals(StrokeCap.Round, border("""{"border_style": 2}""")!!.runs(size, 1f).single().stroke.cap)

        // Three equal edges of 2 with the bottom at 0 join into one solid run. The widths 1, 4, 1,
        // 4 give no two equal neighbours, so each edge is its own run.
        val joined = border("""{"border_t": 2, "border_r": 2, "border_b": 0, "border_l": 2}""")!!.runs(size, 1f)
        assertNull(joined.single().stroke.pathEffect)
        assertEquals(4, border("""{"border_t": 1, "border_r": 4, "border_b": 1, "border_l": 4}""")!!.runs(size, 1f).size)
        assertEquals(0f to 4f, NodeBorder.pattern(2f, 2))
        assertEquals(5f to 4f, NodeBorder.pattern(2f, 1))
    }
}
