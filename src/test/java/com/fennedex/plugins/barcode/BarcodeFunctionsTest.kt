/*
 * Runs MainActivity under Robolectric and waits for the start screen's "Welcome" text before each
 * test. It drives the barcode functions through buttons on that screen and checks the texts PHP
 * answers with. Images are made with ZXing and written to temporary files. The "barcode.image"
 * system property carries a path into the run and is cleared after every test, so none leaks into
 * the next.
 */
package com.fennedex.plugins.barcode

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import com.meltetro.mobile.MainActivity
import com.meltetro.mobile.awaitText
import com.meltetro.mobile.bridge.PHPBridge
import com.meltetro.mobile.bridge.functions.jsonString
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.awt.image.BufferedImage
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class BarcodeFunctionsTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val folder = TemporaryFolder()

    @Before
    fun start() = compose.awaitText("Welcome")

    @After
    fun noImage() {
        System.clearProperty("barcode.image")
    }

    /**
     * Encodes the contents in the given format at 300 by 150 and writes them as a PNG; set bits
     * become black pixels and the rest white.
     */
    private fun image(format: BarcodeFormat, contents: String): String {
        val matrix = MultiFormatWriter().encode(contents, format, 300, 150)
        val image = BufferedImage(matrix.width, matrix.height, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until matrix.width) for (y in 0 until matrix.height) {
            image.setRGB(x, y, if (matrix[x, y]) 0 else 0xFFFFFF)
        }
        return folder.newFile().also { ImageIO.write(image, "png", it) }.path
    }

    private fun scan(image: String?) {
        // A null image leaves the property unset, which the cancel test relies on.
        image?.let { System.setProperty("barcode.image", it) }
        compose.onNodeWithText("Scan barcode").performClick()
    }

    @Test
    fun prepareRequestsTheScannerModule() {
        compose.onNodeWithText("Prepare scanner").performClick()
        compose.awaitText("""Prepare: {"requested":true}""")
    }

    @Test
    fun aScannedCodeReachesPhpWithItsFormat() {
        scan(image(BarcodeFormat.EAN_13, "4006381333931"))
        compose.awaitText("Scanned: 4006381333931 (format 1)")
        // The Scan call's own answer is checked after the scanned code has shown.
        compose.onNodeWithText("""Scan: {"started":true}""").assertExists()
        scan(image(BarcodeFormat.QR_CODE, "hello"))
        compose.awaitText("Scanned: hello (format 10)")
    }

    @Test
    fun noImageIsACancel() {
        scan(null)
        compose.awaitText("Cancelled: cancelled")
    }

    @Test
    fun anUnreadableImageIsAFailure() {
        scan(folder.newFile().also { it.writeText("not an image") }.path)
        compose.awaitText("Cancelled: unavailable - Not an image", substring = true)
    }

    @Test
    fun anUnknownFunctionGetsAnErrorAndAnswersBecomeJson() {
        // A fresh bridge has no functions registered, so any name gets an error. The lines after
        // it pin down jsonString, including "{}" for a value that is not an object.
        val answer = JSONObject(PHPBridge(compose.activity).callNative("Barcode.Missing", "{}"))
        assertEquals("error", answer.getString("status"))
        assertEquals("""{"a":1}""", jsonString(JSONObject().put("a", 1)))
        assertEquals("""{"a":{"b":true}}""", jsonString(mapOf("a" to mapOf("b" to true))))
        assertEquals("{}", jsonString(42))
    }
}
