/*
 * Icon button for one "top_bar_action" node; the icon defaults to "circle" and the label to an
 * empty description.
 */
package com.meltetro.mobile.ui.nativerender

import android.app.Activity
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import com.meltetro.mobile.ui.MaterialIcon
import com.meltetro.mobile.utils.NativeActionCoordinator

// A top bar action: its icon, labelled for accessibility; a press calls PHP back.

@Composable
internal fun TopBarActionView(action: NativeUINode) {
    val activity = LocalContext.current as Activity
    // An action with no on_press still sends callback id 0 with its node id.
    IconButton(onClick = { NativeActionCoordinator.dispatchCallback(activity, action.props.getInt("on_press"), action.id) }) {
        MaterialIcon(name = action.props.getString("icon", "circle"), contentDescription = action.props.getString("label"))
    }
}
