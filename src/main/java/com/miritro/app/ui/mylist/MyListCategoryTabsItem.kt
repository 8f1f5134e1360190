/*
 * Draws a horizontally scrolling row of category pills for the list screen. The highlighted pill
 * is the one whose index matches the shared selectedCategoryIndex state, and its background and
 * text colors animate between the highlighted and plain looks. Tapping a pill first stores its
 * index in that state and then calls a navigation callback chosen by that index.
 */
package com.miritro.app.ui.mylist

import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.miritro.app.ui.theme.miritroRed
import com.miritro.app.ui.theme.textPrimary

internal class MyListCategoryTabsItem(private val categoryTabs: List<String>, private val onNavigateHome: () -> Unit, private val onNavigateExplore: () -> Unit, private val selectedCategoryIndex: MutableIntState) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        LazyRow(
            contentPadding = PaddingValues(horizontal = 18.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // Builds one pill per label, and the index serves both as the key into categoryTabs
            // and as the value stored in selectedCategoryIndex.
            items(categoryTabs.size) { index ->
                val isSelected = selectedCategoryIndex.intValue == index
                // The selected pill fades to miritroRed and the others fade to transparent, so a
                // change of selection animates only the colors.
                val pillBg by animateColorAsState(
                    targetValue = if (isSelected) miritroRed else Color.Transparent,
                    label = "cat_pill_bg"
                )
                val pillText by animateColorAsState(
                    targetValue = if (isSelected) textPrimary else Color(0xFFA0A0AA),
                    label = "cat_pill_text"
                )
                Box(
                    modifier = Modifier
                        .clip(RoundedCornerShape(20.dp))
                        .background(pillBg)
                        .clickable {
                            // The index is written before the navigation call, so the highlight
                            // updates even for indexes that map to no callback.
                            selectedCategoryIndex.intValue = index
                            // Index 0 goes home and indexes 1 through 3 go to explore; any index
                            // past 3 only changes the selection and does not navigate.
                            when (index) {
                                0 -> onNavigateHome()
                                1 -> onNavigateExplore()
                                2 -> onNavigateExplore()
                                3 -> onNavigateExplore()
                            }
                        }
                        .padding(horizontal = 18.dp, vertical = 8.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    Text(
                        text = categoryTabs[index],
                        color = pillText,
                        fontSize = 14.sp,
                        fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Medium
                    )
                }
            }
        }
    }
}
