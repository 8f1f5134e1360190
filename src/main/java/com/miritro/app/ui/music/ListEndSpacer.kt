/*
 * Supplies a fixed 100 dp empty item for the end of a lazy list, giving its last real rows extra
 * scroll room below them.
 */
package com.miritro.app.ui.music

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun LazyItemScope.ListEndSpacer() {
    // A blank 100.dp item. LazyItemScope restricts it to lazy list item content.
    Spacer(modifier = Modifier.height(100.dp))
}
