/*
 * Builds the callback, event and navigation routes and runs them through MainActivity.runRoute, so
 * they share its single queue with every other route.
 */
package com.meltetro.mobile.utils

import android.app.Activity
import android.net.Uri
import com.meltetro.mobile.MainActivity

/**
 * Hands what happens natively (presses, queries, events) to PHP as routes; PHP's answer is drawn.
 */
object NativeActionCoordinator {
    const val EVENT_ROUTE = "/_native/event"
    /**
     * Callback 5 of node 12 with value "a b" becomes "/_native/callback?id=5&node=12&value=a%20b";
     * without a value, the &value part is left out.
     */
    const val CALLBACK_ROUTE = "/_native/callback"

    /** Sends [event], a PHP event class name, with its JSON [payload]. */
    fun dispatchEvent(activity: Activity, event: String, payload: String) =
        route(activity, "$EVENT_ROUTE?event=${Uri.encode(event)}&payload=${Uri.encode(payload)}")

    /** Sends PHP's callback [callbackId] of node [nodeId], with the [value] it carries, if any. */
    fun dispatchCallback(activity: Activity, callbackId: Int, nodeId: Int, value: String? = null) =
        route(activity, "$CALLBACK_ROUTE?id=$callbackId&node=$nodeId" + value?.let { "&value=${Uri.encode(it)}" }.orEmpty())

    /** Opens [uri] as a deeper navigation level. */
    fun navigate(activity: Activity, uri: String) = route(activity, uri, push = true)

    /**
     * Events and callbacks replace the current level; only navigate pushes. The activity must be a
     * MainActivity, or the cast throws.
     */
    private fun route(activity: Activity, uri: String, push: Boolean = false) =
        (activity as MainActivity).runRoute(uri, push)
}
