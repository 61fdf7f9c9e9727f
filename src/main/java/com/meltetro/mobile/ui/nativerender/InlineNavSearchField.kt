/*
 * Keeps the typed text as local state and turns it into callback routes to PHP through
 * NativeActionCoordinator, after the debounce.
 */
package com.meltetro.mobile.ui.nativerender

import android.app.Activity
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.sp
import com.meltetro.mobile.utils.NativeActionCoordinator
import kotlinx.coroutines.delay

/**
 * The search field under the top bar. A query goes to PHP's callback [onQueryCb] once it has not
 * changed for [debounceMs]; each keystroke restarts the wait.
 */
@Composable
internal fun InlineNavSearchField(
    placeholder: String,
    onQueryCb: Int,
    nodeId: Int,
    debounceMs: Int,
    modifier: Modifier = Modifier,
) {
    val activity = LocalContext.current as Activity
    // Null until the first keystroke, so nothing is sent when the field first appears.
    var query by remember { mutableStateOf<String?>(null) }
    // Keyed on the text, so each change cancels the pending delay. With 300 ms, typing "a" and
    // then "ab" 100 ms later sends only "ab", 300 ms after it. Clearing the field still sends an
    // empty value.
    LaunchedEffect(query) {
        val typed = query ?: return@LaunchedEffect
        delay(debounceMs.toLong())
        NativeActionCoordinator.dispatchCallback(activity, onQueryCb, nodeId, typed)
    }
    BasicTextField(
        value = query.orEmpty(),
        onValueChange = { query = it },
        modifier = modifier,
        singleLine = true,
        textStyle = TextStyle(color = MaterialTheme.colorScheme.onSurface, fontSize = 17.sp),
        decorationBox = { inner -> SearchHeaderFieldContent(query.orEmpty(), placeholder)(inner) },
    )
}
