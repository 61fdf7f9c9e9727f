/*
 * Contract for the named native functions that PHPBridge runs with PHP's decoded parameters.
 */
package com.meltetro.mobile.bridge

/**
 * A native function that PHP calls by name. The answer goes back to PHP as JSON.
 */
interface BridgeFunction {
    fun execute(parameters: Map<String, Any?>): Map<String, Any?>
}
