/*
 * Checks on the running app that the native renderer lays out and wires the PHP start screen as
 * its layout data ask. Each test waits for Welcome first and then measures nodes by their
 * unclipped bounds in the root, in dp, so clipping does not change the numbers.
 */
package com.meltetro.mobile.ui.nativerender

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.getUnclippedBoundsInRoot
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.unit.dp
import com.meltetro.mobile.MainActivity
import com.meltetro.mobile.awaitText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NodeViewTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Before
    fun start() = compose.awaitText("Welcome")

    private fun bounds(text: String) = compose.onNodeWithText(text).getUnclippedBoundsInRoot()

    @Test
    fun drawsTheScreenByItsFlexRules() {
        // The column's padding is 12 and each box's is 8: justify 3 spreads the boxes edge to edge.
        assertEquals(20.dp, bounds("Solid").left)
        // The root is taken as 400 dp wide, so the last box's right edge is 20 dp in from it, at
        // 380.
        assertEquals(400.dp - 20.dp, bounds("Edges").right)
        // Four boxes of 80 fit in a line.
        assertEquals(bounds("Alpha").top, bounds("Delta").top)
        // Echo wraps onto a line below Delta's.
        assertTrue(bounds("Echo").top > bounds("Delta").bottom)
        // The label takes what the price, measured first, leaves.
        bounds("$ 9.99").let { assertEquals(64.dp, it.right - it.left) }
        // A percentage is of the row's whole width (400 less the column's padding), not of what the
        // fixed sibling before it leaves.
        bounds("Half the row").let { assertEquals(188.dp, it.right - it.left) }
        // An absolute child pinned at the top and right edges of its stack.
        bounds("A stack with a corner tag").let { stack ->
            assertEquals(stack.top, bounds("New").top)
            assertEquals(stack.right, bounds("New").right)
        }
    }

    @Test
    fun aPressableIsAButtonThatCallsPhpBack() {
        // The pressable is found by its whole accessible description, and it must carry the Button
        // role before it is clicked.
        compose.onNodeWithContentDescription("Press me. Counts presses")
            .assert(SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button))
            .performClick()
        // The count rises only once PHP has answered the press.
        compose.awaitText("Presses: 1")
    }
}
