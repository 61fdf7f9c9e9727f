/*
 * Starts MainActivity under Robolectric through a JUnit rule and reads its first screen twice: as
 * texts from the semantics tree, and, in native graphics mode only, as pixels drawn from the
 * window's decor view.
 */
package com.meltetro.mobile

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/**
 * The start command (see README), not a test: starts the app on the PHP app of the setting
 * "php.app", prints the texts of its first screen and, where Robolectric draws with native
 * graphics, writes a picture of it to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Reads the unmerged tree so that each text is listed on its own, and skips nodes lying wholly
     * left of the screen.
     */
    private fun texts() = compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true)
        .fetchSemanticsNodes().filter { it.boundsInRoot.right > 0f }
        .flatMap { node -> node.config[SemanticsProperties.Text].map { it.text } }

    @Test
    fun start() {
        // Waits for a first text and then for idle, so the screen has settled before it is
        // printed.
        compose.waitUntil(20_000) { texts().isNotEmpty() }
        compose.waitForIdle()
        texts().forEach { println("screen: $it") }
        if (System.getProperty("robolectric.graphicsMode") != "NATIVE") return
        val view = compose.activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // The target folder must already exist. PNG is lossless, so the quality of 100 is ignored.
        File("target/start-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("picture: target/start-screen.png")
    }
}
