/*
 * Hosts the app. It registers the barcode functions PHP may call, sets up the Compose screen,
 * boots the PHP runtime and runs the start URL. Boot and every route go through one single-thread
 * executor. Each answer is parsed into a node tree and handed to the NavigationCoordinator on the
 * UI thread, where NativeRootScreen reads it.
 */
package com.meltetro.mobile

import android.os.Bundle
import android.util.Log
import androidx.activity.compose.setContent
import androidx.compose.material3.MaterialTheme
import androidx.fragment.app.FragmentActivity
import com.fennedex.plugins.barcode.BarcodeFunctions
import com.meltetro.mobile.bridge.LaravelEnvironment
import com.meltetro.mobile.bridge.NativeSession
import com.meltetro.mobile.bridge.PHPBridge
import com.meltetro.mobile.ui.nativerender.NativeRootScreen
import com.meltetro.mobile.ui.nativerender.NativeUINode
import com.meltetro.mobile.ui.nativerender.NavigationCoordinator
import org.json.JSONException
import org.json.JSONObject
import java.util.concurrent.Executors

/**
 * Boots the PHP app, runs its start URL and draws the screens its routes answer.
 */
class MainActivity : FragmentActivity() {
    private val phpBridge = PHPBridge(this)
    private val coordinator = NavigationCoordinator()

    // Routes run one at a time, off the main thread, in the order they were asked for.
    private val routes = Executors.newSingleThreadExecutor()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        phpBridge.register("Barcode.Prepare", BarcodeFunctions.Prepare(this))
        phpBridge.register("Barcode.Scan", BarcodeFunctions.Scan(this))
        setContent { MaterialTheme { NativeRootScreen(coordinator) } }
        // Queued before the start route on the same single thread, so boot always finishes before
        // the first request runs.
        routes.execute { phpBridge.boot() }
        runRoute(LaravelEnvironment.getStartURL(this), push = true)
    }

    override fun onDestroy() {
        // shutdownNow drops queued routes and interrupts the running one before the runtime is
        // stopped under it.
        routes.shutdownNow()
        phpBridge.shutdown()
        super.onDestroy()
    }

    /**
     * Runs [uri] through the native session and draws PHP's answer: as a deeper level when [push],
     * else in place of the current level. After a restart the start URL's screen is the only level.
     */
    fun runRoute(uri: String, push: Boolean = false) = routes.execute {
        // Set only if NativeSession invokes the block below, which reboots the bridge on this same
        // executor thread.
        var restarted = false
        val body = NativeSession.run(this, phpBridge, uri) {
            phpBridge.reboot()
            restarted = true
        }
        val root = try {
            NativeUINode(JSONObject(body))
        } catch (e: JSONException) {
            Log.e("MainActivity", "PHP answered $uri with no screen: $body")
            return@execute
        }
        // The coordinator's stack and cache are Compose snapshot state read while drawing, so they
        // are changed on the UI thread.
        runOnUiThread {
            when {
                restarted -> coordinator.reset(LaravelEnvironment.getStartURL(this), root)
                push -> coordinator.push(uri, root)
                else -> coordinator.show(root)
            }
        }
    }
}
