/*
 * Keeps the stack of URIs and a map from URI to root node. Both are snapshot state, so
 * NativeRootScreen recomposes when they change; MainActivity changes them on the UI thread.
 */
package com.meltetro.mobile.ui.nativerender

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf

/**
 * The navigation stack: one level a URI, each drawn from the root node PHP answered for it.
 */
class NavigationCoordinator {
    val rootNodeCache = mutableStateMapOf<String, NativeUINode>()
    private val stack = mutableStateListOf<String>()

    val currentUri: String get() = stack.lastOrNull().orEmpty()
    val depth: Int get() = stack.size

    /** Opens [uri] as a deeper level. */
    fun push(uri: String, root: NativeUINode) {
        rootNodeCache[uri] = root
        // Pushing the URI already on top only replaces its root: push "/a" twice and the depth
        // stays 1.
        if (stack.lastOrNull() != uri) stack += uri
    }

    /** Draws [root] in place of the current level. */
    fun show(root: NativeUINode) {
        rootNodeCache[currentUri] = root
    }

    /** Makes [uri] the only level. */
    fun reset(uri: String, root: NativeUINode) {
        stack.clear()
        rootNodeCache.clear()
        push(uri, root)
    }

    /** Drops the current level; false at the first level. */
    fun back(): Boolean {
        if (stack.size < 2) return false
        // The dropped level's root leaves the cache with it.
        rootNodeCache.remove(stack.removeAt(stack.lastIndex))
        return true
    }
}
