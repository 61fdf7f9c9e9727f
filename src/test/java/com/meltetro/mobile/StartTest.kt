/*
 * Checks on the running app that the PHP app's first screen appears and that each generated R id
 * resolves to its own type and name. awaitText, which the UI tests share, polls the merged tree
 * and fails after 20 seconds without a match.
 */
package com.meltetro.mobile

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Waits for PHP's answer to show [text]. */
fun ComposeTestRule.awaitText(text: String, substring: Boolean = false) =
    waitUntil(20_000) { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun showsThePhpAppsStartScreen() {
        compose.awaitText("Welcome")
        compose.onNodeWithText("Presses: 0").assertIsDisplayed()
    }

    @Test
    fun theIdsOfRJavaNameItsResources() {
        val resources = compose.activity.resources
        assertEquals("Meltetro", resources.getString(R.string.app_name))
        // Reads every static field of every nested R class by reflection. A dot in a resource name
        // stands as an underscore in its field name, so dots become underscores before the names
        // are compared.
        for (type in R::class.java.declaredClasses) for (field in type.declaredFields) {
            val id = field.getInt(null)
            assertEquals(type.simpleName, resources.getResourceTypeName(id))
            assertEquals(field.name, resources.getResourceEntryName(id).replace('.', '_'))
        }
    }
}
