/*
 * Shows the engine's two current base URLs and a button that pulls the domains from the server.
 * The URLs are read when this composes. The sync runs in the screen's scope, and the toast is
 * shown only after the suspend call returns.
 */
package com.miritro.app.ui.admin

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.miritro.app.data.scraper.MiritroEngine
import com.miritro.app.data.scraper.syncDynamicScraperDomains
import com.miritro.app.ui.theme.CinemaCard
import com.miritro.app.ui.theme.TextPrimary
import com.miritro.app.ui.theme.TextSecondary
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** Support: pulls the backend's current mirror domains into this device's engine. */
@Composable
internal fun AdminPanelScreenSupport(context: Context, coroutineScope: CoroutineScope) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text("Support", color = TextPrimary, fontSize = 16.sp, fontWeight = FontWeight.Bold)
        Text("Engine: ${MiritroEngine.vegaBaseUrl} • ${MiritroEngine.rogBaseUrl}", color = TextSecondary, fontSize = 12.sp)
        Button(
            onClick = {
                coroutineScope.launch(Dispatchers.Main) {
                    // The launch uses the main dispatcher, so the Toast that follows is created on
                    // the main thread.
                    MiritroEngine.syncDynamicScraperDomains(context)
                    Toast.makeText(context, "Domains re-synced from server", Toast.LENGTH_SHORT).show()
                }
            },
            colors = ButtonDefaults.buttonColors(containerColor = CinemaCard)
        ) { Text("Re-sync Domains", color = TextPrimary) }
    }
}
