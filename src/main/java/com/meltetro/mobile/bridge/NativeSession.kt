package com.meltetro.mobile.bridge

import android.content.Context
import android.os.SystemClock
import android.util.Log
import java.io.File

/**
 * Runs routes over PHP's native session and recovers when PHP stops
 * part-way through one.
 *
 * An incomplete response means the PHP side died mid-request. The runtime is
 * then rebooted and the session started again from the start URL.
 */
object NativeSession {
    private const val TAG = "NativeSession"

    /**
     * Where the output of the session that died is kept, relative to the
     * app's "storage" directory.
     */
    const val CRASH_OUTPUT_PATH =
        "persisted_data/storage/framework/.native_session_crash"

    // A session that keeps dying would otherwise reboot the runtime forever,
    // so restarts are limited to MAX_RESTARTS within RESTART_WINDOW_MS.
    private const val RESTART_WINDOW_MS = 60_000L
    private const val MAX_RESTARTS = 3
    private val restarts = mutableListOf<Long>()

    /**
     * Runs one native route, rebooting the runtime and restarting the session
     * from the start URL whenever PHP stops part-way through.
     *
     * Returns the processed response.
     */
    fun run(
        context: Context,
        phpBridge: PHPBridge,
        uri: String,
        rebootRuntime: () -> Unit,
    ): String {
        var target = uri

        while (true) {
            val raw = phpBridge.executeNativeRoute(target)
            if (phpBridge.isCompleteResponse(raw)) {
                return String(phpBridge.processRawPHPResponse(raw), Charsets.UTF_8)
            }

            // Only the first 8192 bytes are decoded; a multi-byte character cut at that edge
            // becomes a replacement character.
            val output = String(raw, 0, minOf(raw.size, 8192), Charsets.UTF_8).trim()

            Log.e(
                TAG,
                "PHP stopped part-way through the native session at $target: $output"
            )

            // Too many restarts: hand back whatever PHP produced.
            if (!mayRestart()) {
                Log.e(TAG, "The native session died ${MAX_RESTARTS} times in 60s, not restarting it again")
                return String(phpBridge.processRawPHPResponse(raw), Charsets.UTF_8)
            }

            keepCrashOutput(context, output)

            rebootRuntime()

            target = LaravelEnvironment.getStartURL(context)

            Log.i(TAG, "Restarting the native session at $target")
        }
    }

    /**
     * The restart history is shared by every call, so it is checked and updated under one lock.
     */
    private fun mayRestart(): Boolean = synchronized(restarts) {
        val now = SystemClock.elapsedRealtime()
        // Entries at least a minute old are dropped first, so with restarts at 0s, 10s and 20s a
        // fourth crash at 30s is refused, but one at 61s is allowed.
        restarts.removeAll { now - it >= RESTART_WINDOW_MS }

        // A refused attempt is not recorded, so the limit lifts as old entries age out.
        if (restarts.size >= MAX_RESTARTS) return false
        restarts += now
        true
    }

    /**
     * Writes what the dead session printed before it went down to
     * CRASH_OUTPUT_PATH so it outlives the process.
     */
    private fun keepCrashOutput(context: Context, output: String) {
        try {
            File(
                context.getDir("storage", Context.MODE_PRIVATE),
                CRASH_OUTPUT_PATH
            ).writeText(output)
        } catch (e: Exception) {
            // A failed write is only logged, so the reboot still happens.
            Log.w(TAG, "Could not keep the dead session's output: ${e.message}")
        }
    }
}
