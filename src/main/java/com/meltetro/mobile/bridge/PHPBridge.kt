/*
 * Wraps PHPRuntime. boot prepares storage and hands the runtime callNative, through which PHP
 * reaches the functions registered here. Routes return raw output, which isCompleteResponse and
 * processRawPHPResponse split at the first blank line.
 */
package com.meltetro.mobile.bridge

import android.content.Context
import com.meltetro.mobile.bridge.functions.jsonString
import org.json.JSONObject

/**
 * Runs routes in the PHP runtime and takes PHP's calls of the native functions registered here.
 */
class PHPBridge(private val context: Context) {
    private val functions = HashMap<String, BridgeFunction>()

    fun register(name: String, function: BridgeFunction) {
        // A second registration under the same name replaces the first.
        functions[name] = function
    }

    fun boot() {
        LaravelEnvironment.prepare(context)
        PHPRuntime.boot(LaravelEnvironment.storageDir(context), ::callNative)
    }

    fun shutdown() = PHPRuntime.shutdown()

    fun reboot() {
        shutdown()
        boot()
    }

    /** PHP's raw output for [uri]: headers, a blank line, the body. */
    fun executeNativeRoute(uri: String): ByteArray = PHPRuntime.request(uri)

    /**
     * False when PHP stopped part-way: the headers never ended, or the body is shorter than its
     * Content-Length.
     */
    fun isCompleteResponse(raw: ByteArray): Boolean {
        // Example: "Content-Length: 5\r\n\r\nabc" has its body at 21, which leaves 3 bytes, so it
        // is incomplete. With no Content-Length, or one that does not parse, any body counts as
        // complete.
        val bodyStart = bodyStart(raw) ?: return false
        val length = headers(raw, bodyStart)
            .firstOrNull { it.substringBefore(':').trim().equals("Content-Length", ignoreCase = true) }
            ?.substringAfter(':')?.trim()?.toIntOrNull() ?: return true
        return raw.size - bodyStart >= length
    }

    /** The body of a response; a response without headers is handed back whole. */
    fun processRawPHPResponse(raw: ByteArray): ByteArray {
        val bodyStart = bodyStart(raw) ?: return raw
        return raw.copyOfRange(bodyStart, raw.size)
    }

    /** Runs the function PHP asked for by name; its answer, or an error, goes back as JSON. */
    fun callNative(name: String, parametersJson: String): String {
        val function = functions[name] ?: return jsonString(BridgeResponse.error("Unknown function $name"))
        // Malformed parameter JSON makes JSONObject throw here. Values arrive as org.json gives
        // them, so nested objects stay JSONObject.
        val parameters = JSONObject(parametersJson)
        return jsonString(function.execute(parameters.keys().asSequence().associateWith { parameters.opt(it) }))
    }

    private fun headers(raw: ByteArray, bodyStart: Int): List<String> =
        String(raw, 0, bodyStart, Charsets.ISO_8859_1).lines()

    // The headers end at the first blank line, CRLF or LF.
    private fun bodyStart(raw: ByteArray): Int? {
        for (i in raw.indices) {
            if (raw[i] != '\n'.code.toByte()) continue
            // After "\n\n" the body starts at i + 2. After "\n\r\n", the end of a CRLF blank line,
            // it starts at i + 3.
            if (i + 1 < raw.size && raw[i + 1] == '\n'.code.toByte()) return i + 2
            if (i + 2 < raw.size && raw[i + 1] == '\r'.code.toByte() && raw[i + 2] == '\n'.code.toByte()) return i + 3
        }
        return null
    }
}
