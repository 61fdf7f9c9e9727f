package com.meltetro.mobile.ui.nativerender

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.ui.unit.Dp
import java.util.HashMap

// Drops the pane's cached node and padding when its effect leaves the composition
class PaneDisposable(
    private val paneNodes: HashMap<String, NativeUINode?>,
    private val key: String,
    private val screenPaddings: HashMap<String, Dp>
) : DisposableEffectResult {
    /**
     * Removes both entries for key; an absent key is a no-op, so repeated disposal is harmless.
     */
    override fun dispose() {
        paneNodes.remove(key)
        screenPaddings.remove(key)
    }
}
