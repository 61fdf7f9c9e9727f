package com.meltetro.mobile.bridge.functions

import org.json.JSONObject

// Turns a JSONObject, String or Map into a JSON string; anything else becomes "{}".
fun jsonString(value: Any?): String = when (value) {
    is JSONObject -> value.toString()
    is String -> value
    is Map<*, *> -> JSONObject(value.mapKeys { it.key.toString() }).toString()
    else -> "{}"
}
