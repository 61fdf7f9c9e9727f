/*
 * Only an empty string picks the dot; any other text, even a single space, is shown in the font
 * passed in.
 */
package com.meltetro.mobile.ui.nativerender

import androidx.compose.material3.Badge
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontFamily

// A tab's badge: its text, or a plain dot for "news".

@Composable
internal fun TabBadgeContent(badge: String, fontFamily: FontFamily) {
    if (badge.isEmpty()) Badge() else Badge { Text(badge, fontFamily = fontFamily) }
}
