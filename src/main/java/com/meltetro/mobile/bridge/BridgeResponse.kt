/*
 * Builds the two map shapes that bridge functions return. callNative turns them into JSON, so PHP
 * tells them apart by "status".
 */
package com.meltetro.mobile.bridge

/**
 * The answers a [BridgeFunction] gives PHP: a status and, on success, its data.
 */
object BridgeResponse {
    fun success(data: Map<String, Any?>): Map<String, Any?> =
        mapOf("status" to "success", "data" to data)

    fun error(message: String): Map<String, Any?> =
        mapOf("status" to "error", "message" to message)
}
