/*
 * Drives NativeSession and PHPBridge against the php-cgi runtime of the test setup. Each test
 * boots a fresh bridge, and after it the bridge is shut down and php.app is cleared, so later
 * tests fall back to the default app. run() gives NativeSession a reboot callback that counts its
 * calls before it reboots, so the tests can read how many restarts a route caused.
 */
package com.meltetro.mobile.bridge

import androidx.test.core.app.ApplicationProvider
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowSystemClock
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class NativeSessionTest {
    private val context = ApplicationProvider.getApplicationContext<android.content.Context>()
    private val bridge = PHPBridge(context)
    private var reboots = 0

    /**
     * restarts is read with get(null), so it is static and outlives each test instance.
     */
    @Before
    fun boot() {
        // Robolectric's clock starts anew in each test: the restarts of earlier tests are dropped.
        NativeSession::class.java.getDeclaredField("restarts").apply { isAccessible = true }
            .let { (it.get(null) as MutableList<*>).clear() }
        bridge.boot()
    }

    @After
    fun shutdown() {
        bridge.shutdown()
        System.clearProperty("php.app")
    }

    private fun run(uri: String) = NativeSession.run(context, bridge, uri) {
        reboots++
        bridge.reboot()
    }

    @Test
    fun aRouteThatDiesKeepsItsOutputRebootsAndRestartsAtTheStartUrl() {
        val body = run("/crash")

        assertEquals(1, reboots)
        assertTrue(body, body.contains("\"Welcome\""))
        val kept = File(LaravelEnvironment.storageDir(context), NativeSession.CRASH_OUTPUT_PATH).readText()
        assertTrue(kept, kept.endsWith("Crashing part-way"))
    }

    @Test
    fun aSessionThatKeepsDyingIsHandedBackAfterThreeRestarts() {
        System.setProperty("php.app", "src/test/resources/dying-app")

        // After three restarts NativeSession stops retrying and returns the dying app's own
        // output.
        assertEquals("Dying part-way", run("/"))
        assertEquals(3, reboots)
        // Restarts a minute old no longer count.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(60))
        run("/")
        // Once the first three restarts have aged out, the same route again costs three reboots,
        // six in all.
        assertEquals(6, reboots)
    }

    @Test
    fun aResponseIsCompleteOnlyWithEndedHeadersAndTheWholeBody() {
        assertFalse(bridge.isCompleteResponse(ByteArray(0)))
        assertFalse(bridge.isCompleteResponse("Content-Type: text/plain\r\n".toByteArray()))
        // A Content-Length of 5 with only 3 body bytes is incomplete. The header name matches in
        // any case, and a bare \n\n ends the headers with no length needed.
        assertFalse(bridge.isCompleteResponse("Content-Length: 5\r\n\r\nabc".toByteArray()))
        assertTrue(bridge.isCompleteResponse("content-length: 3\r\n\r\nabc".toByteArray()))
        assertTrue(bridge.isCompleteResponse("Content-Type: text/plain\n\nabc".toByteArray()))
    }

    @Test
    fun processingStripsTheHeadersOrHandsBackAResponseWithout() {
        assertEquals("{}", String(bridge.processRawPHPResponse("A: b\r\nC: d\r\n\r\n{}".toByteArray())))
        // Without a blank line there are no headers to strip, so the bytes come back unchanged.
        assertArrayEquals("partial".toByteArray(), bridge.processRawPHPResponse("partial".toByteArray()))
    }
}
