/*
 * Parses PHP's JSON answer into an immutable node tree. Each node reads its type, id, props,
 * optional layout and children, and builds the children recursively. Missing keys fall back to
 * empty or zero values rather than failing.
 */
package com.meltetro.mobile.ui.nativerender

import org.json.JSONObject

/**
 * One node of the screen tree that PHP answers as JSON:
 * `{"type": "row", "id": 7, "props": {...}, "layout": {...}, "children": [...]}`.
 */
class NativeUINode(json: JSONObject) {
    /**
     * An absent type reads as "" and an absent id as 0.
     */
    val type: String = json.optString("type")
    val id: Int = json.optInt("id")
    val props = GenericProps(json.optJSONObject("props") ?: JSONObject())
    val layout: NodeLayout? = json.optJSONObject("layout")?.let(::NodeLayout)
    /**
     * A children element that is not an object makes getJSONObject throw JSONException, which
     * runRoute catches like a body that does not parse.
     */
    val children: List<NativeUINode> =
        json.optJSONArray("children")?.let { a -> List(a.length()) { NativeUINode(a.getJSONObject(it)) } }.orEmpty()
}

/**
 * A node's flex layout. Modes: 0 fixed, 1 auto, 2 fill, 3 percent. Absent values are 0, but
 * flexShrink is 1.
 */
class NodeLayout(json: JSONObject) {
    /**
     * optDouble also returns the default when the value is not a number.
     */
    private fun JSONObject.float(key: String, default: Float = 0f) = optDouble(key, default.toDouble()).toFloat()

    val widthMode = json.optInt("widthMode")
    val width = json.float("width")
    val heightMode = json.optInt("heightMode")
    val height = json.float("height")
    val minWidth = json.float("minWidth")
    val maxWidth = json.float("maxWidth")
    val minHeight = json.float("minHeight")
    val maxHeight = json.float("maxHeight")
    val flexGrow = json.float("flexGrow")
    val flexShrink = json.float("flexShrink", 1f)
    val alignSelf = json.optInt("alignSelf")
    val display = json.optInt("display")
    val positionType = json.optInt("positionType")
    val positionLeft = json.float("positionLeft")
    val positionTop = json.float("positionTop")
    val positionRight = json.float("positionRight")
    val positionBottom = json.float("positionBottom")
    val marginTop = json.float("marginTop")
    val marginRight = json.float("marginRight")
    val marginBottom = json.float("marginBottom")
    val marginLeft = json.float("marginLeft")
}

/** A node's props, each read with the default its caller gives. */
class GenericProps(private val json: JSONObject) {
    fun has(key: String) = json.has(key)
    fun getString(key: String, default: String = "") = json.optString(key, default)
    /**
     * optInt also accepts numeric strings and truncates decimals, so 3.7 reads as 3.
     */
    fun getInt(key: String, default: Int = 0) = json.optInt(key, default)
    fun getFloat(key: String, default: Float = 0f) = json.optDouble(key, default.toDouble()).toFloat()
    /**
     * optBoolean accepts true or the string "true" in any case; anything else gives the default.
     */
    fun getBool(key: String, default: Boolean = false) = json.optBoolean(key, default)
}
