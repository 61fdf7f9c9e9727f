package com.meltetro.mobile.ui.nativerender

/**
 * Pure accessibility mapping for native-rendered nodes: decides which nodes
 * act as buttons and what content description a node should carry.
 */
internal object NodeAccessibility {

    /**
     * Container types that take an authored label + hint as their
     * description. Any other type returns `null` from [description] and keeps
     * its own text semantics.
     */
    val CONTAINER_TYPES: Set<String> = setOf("pressable", "column", "row", "stack")

    /**
     * Only a pressable with a press handler counts as a button; having a menu removes the button
     * role even when a press handler is set.
     */
    fun isButton(type: String, hasPress: Boolean, hasMenu: Boolean): Boolean =
        type == "pressable" && hasPress && !hasMenu

    /**
     * The `contentDescription` to apply for a node, or `null` to leave it to
     * the node's own text. Nodes with a menu, nodes outside
     * [CONTAINER_TYPES] and nodes without a label get `null`.
     */
    fun description(type: String, label: String, hint: String, hasMenu: Boolean): String? {
        if (type !in CONTAINER_TYPES || hasMenu || label.isEmpty()) return null
        // The hint follows the label after ". ", e.g. label "Save" and hint "Stores draft" give
        // "Save. Stores draft".
        return if (hint.isEmpty()) label else "$label. $hint"
    }
}
