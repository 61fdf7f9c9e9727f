/*
 * Drives the app's navigation chrome against the PHP start screen: the top bar's action and search
 * field, a deeper screen with a collapsing bar and a back button, the tabs and the drawer. Every
 * test starts once Welcome shows. The last test uses NavigationCoordinator alone, with no UI.
 */
package com.meltetro.mobile.ui.nativerender

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsNotDisplayed
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.getUnclippedBoundsInRoot
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.unit.dp
import com.meltetro.mobile.MainActivity
import com.meltetro.mobile.awaitText
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NavigationTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Before
    fun start() = compose.awaitText("Welcome")

    @Test
    fun theTopBarsActionAndDebouncedSearchCallPhpBack() {
        compose.onNodeWithContentDescription("Refresh").performClick()
        compose.awaitText("Refreshed 1 times")

        // With auto-advance off, the clock moves only by advanceTimeBy, so the pause between the
        // two letters is exactly 200 ms and the pause after them is 500 ms.
        compose.mainClock.autoAdvance = false
        val field = compose.onNode(hasSetTextAction())
        field.performTextInput("a")
        compose.mainClock.advanceTimeBy(200)
        field.performTextInput("b")
        compose.mainClock.advanceTimeBy(500)
        // Turned back on so the clock runs while the test waits for PHP's answer.
        compose.mainClock.autoAdvance = true
        // Search #1 carrying both letters means the first letter, typed 200 ms before the second,
        // sent no search of its own.
        compose.awaitText("Search #1: ab")
    }

    @Test
    fun aDeeperLevelCollapsesTheBarWhenScrolledAndGoesBack() {
        compose.onNodeWithText("Open details").performClick()
        compose.awaitText("Likes: 0")
        val expanded = compose.onNodeWithText("Details").getUnclippedBoundsInRoot().top
        compose.onNodeWithText("Item 40").performScrollTo()
        compose.waitForIdle()
        // Scrolling to Item 40 must lift the title more than 40 dp above where the expanded bar
        // showed it.
        assertTrue(compose.onNodeWithText("Details").getUnclippedBoundsInRoot().top < expanded - 40.dp)

        compose.onNodeWithContentDescription("Back").performClick()
        compose.awaitText("Welcome")
        compose.onNodeWithText("Welcome").assertIsDisplayed()
        // Going back from the details returns to the start screen, with the drawer's Menu not
        // shown.
        compose.onNodeWithText("Menu").assertIsNotDisplayed()
    }

    @Test
    fun tabsShowTheirScreenWhenSelected() {
        compose.onNodeWithText("2", useUnmergedTree = true).assertExists()
        // Secret has no node at all at the start, not merely a hidden one.
        assertTrue(compose.onAllNodesWithText("Secret").fetchSemanticsNodes().isEmpty())
        compose.onNodeWithText("Scans").performClick()
        compose.awaitText("Nothing scanned yet")
        compose.onNodeWithText("Scans").assertIsSelected()
    }

    @Test
    fun theDrawerOpensAndItsCloseIconClosesIt() {
        compose.onNodeWithContentDescription("Open drawer").performClick()
        compose.onNodeWithText("Menu").assertIsDisplayed()
        compose.onNodeWithContentDescription("Close drawer").performClick()
        compose.onNodeWithText("Menu").assertIsNotDisplayed()
    }

    @Test
    fun theFirstLevelHasNoWayBack() {
        val coordinator = NavigationCoordinator()
        val root = NativeUINode(JSONObject("{}"))
        // Pushing / twice still leaves no way back, so back() reports false. After /detail is
        // pushed, back() returns true and the current URI is / again.
        coordinator.push("/", root)
        coordinator.push("/", root)
        assertFalse(coordinator.back())
        coordinator.push("/detail", root)
        assertTrue(coordinator.back())
        assertEquals("/", coordinator.currentUri)
    }
}
