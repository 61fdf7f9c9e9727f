/*
 * Shows the placeholder only when value is empty and placeholder is non-empty. Then it always
 * calls inner in the same parent, so the hint and the field are drawn together.
 */
package com.meltetro.mobile.ui.nativerender

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

internal class SearchHeaderFieldContent(private val value: String, private val placeholder: String) {
    @Composable
    operator fun invoke(inner: @Composable () -> Unit) {
        if (value.isEmpty() && placeholder.isNotEmpty()) {
            Text(
                text = placeholder,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 17.sp,
            )
        }
        inner()
    }
}
