/*
 * Binds two text fields to the hoisted domain inputs. Each field has a Sync button that launches
 * its own sync function with the text as typed. The test button sets isTestingDomains, which
 * disables it and shows "Testing...". It then tests both domains one after the other and passes
 * the second element of each result to showDomainTestResult. The result text is drawn only when it
 * is non-empty.
 */
package com.miritro.app.ui.admin

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.miritro.app.data.scraper.testDomainConnectivity
import com.miritro.app.ui.theme.CinemaBorder
import com.miritro.app.ui.theme.CinemaCard
import com.miritro.app.ui.theme.MiritroRed
import com.miritro.app.ui.theme.TextPrimary
import com.miritro.app.ui.theme.TextSecondary
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** The two mirror domains: each saved live to the engine and the backend, both tested together. */
@Composable
internal fun AdminPanelScreenDomainInputs(
    vegaDomainInput: MutableState<String>,
    coroutineScope: CoroutineScope,
    context: Context,
    rogDomainInput: MutableState<String>,
    isTestingDomains: MutableState<Boolean>,
    testResultText: MutableState<String>
) {
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Text("Scraper Domains", color = TextPrimary, fontSize = 16.sp, fontWeight = FontWeight.Bold)
        // The field is read when Sync is tapped, so edits that were never synced go out exactly as
        // typed. No trimming happens here.
        DomainRow("VegaMovies domain", vegaDomainInput) { coroutineScope.launch(Dispatchers.Main) { syncVegaMoviesDomain(vegaDomainInput.value, context) } }
        DomainRow("RogMovies domain", rogDomainInput) { coroutineScope.launch(Dispatchers.Main) { syncRogMoviesDomain(rogDomainInput.value, context) } }
        // The flag is set before launching, so after the next recomposition the button is disabled
        // and a repeat tap cannot start a second test.
        Button(
            onClick = {
                isTestingDomains.value = true
                coroutineScope.launch(Dispatchers.Main) {
                    // The second test starts only after the first returns, so the wait is the sum
                    // of both.
                    val vega = testDomainConnectivity(vegaDomainInput.value)
                    val rog = testDomainConnectivity(rogDomainInput.value)
                    // showDomainTestResult receives the two state holders. The button stays
                    // disabled until isTestingDomains is false again.
                    showDomainTestResult(vega.second, rog.second, isTestingDomains, testResultText)
                }
            },
            enabled = !isTestingDomains.value,
            colors = ButtonDefaults.buttonColors(containerColor = CinemaCard)
        ) { Text(if (isTestingDomains.value) "Testing..." else "Test Domains", color = TextPrimary) }
        if (testResultText.value.isNotEmpty()) {
            Text(testResultText.value, color = TextSecondary, fontSize = 12.sp)
        }
    }
}

/**
 * Every keystroke is written to input. Only the Sync button calls onSync. The field takes the
 * width left over after the button.
 */
@Composable
private fun DomainRow(label: String, input: MutableState<String>, onSync: () -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        OutlinedTextField(
            value = input.value,
            onValueChange = { input.value = it },
            label = { Text(label, fontSize = 12.sp) },
            singleLine = true,
            modifier = Modifier.weight(1f),
            colors = OutlinedTextFieldDefaults.colors(focusedBorderColor = MiritroRed, unfocusedBorderColor = CinemaBorder, focusedTextColor = Color.White, unfocusedTextColor = Color.White)
        )
        Button(onClick = onSync, colors = ButtonDefaults.buttonColors(containerColor = MiritroRed)) { Text("Sync") }
    }
}
