/*
 * Exact, case-sensitive match of host types, used by NativeRootScreen to pick them out of a root's
 * children.
 */
package com.meltetro.mobile.ui.nativerender

/**
 * The node types that root hosts draw around a level instead of inside it: tabs and the drawer.
 */
object NativeRootHostRegistry {
    const val TABS = "tabs"
    const val DRAWER = "drawer"

    private val hosts = setOf(TABS, DRAWER)

    fun consumes(type: String): Boolean = type in hosts
}
