/*
 * Shows a TV sign-in screen that asks UserRepository for a pairing, shows its token as a QR image
 * and its code as text, then polls until a phone account confirms the link. Four remembered state
 * values connect the steps. The first effect fills either pairingData and qrBitmap or
 * errorMessage. Setting pairingData starts the second effect, which checks the pairing status
 * every five seconds and calls onLoginSuccess once a user comes back. The layout picks error text,
 * pairing content or a spinner from those same values.
 */
package com.miritro.app.ui.auth

import android.graphics.Bitmap
import android.widget.Toast
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.miritro.app.data.repository.TvPairingData
import com.miritro.app.data.repository.UserRepository
import com.miritro.app.ui.theme.AccentGold
import com.miritro.app.ui.theme.CinemaBlack
import com.miritro.app.ui.theme.MiritroRed
import com.miritro.app.ui.theme.TextMuted
import com.miritro.app.ui.theme.TextPrimary
import com.miritro.app.ui.theme.TextSecondary
import com.miritro.app.utils.QrUtils
import kotlinx.coroutines.delay

@Composable
fun TvLoginScreen(onLoginSuccess: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()

    // pairingData is the key of the polling effect, so polling starts only after a successful
    // generation and would restart if a new pairing were stored.
    var pairingData by remember { mutableStateOf<TvPairingData?>(null) }
    var qrBitmap by remember { mutableStateOf<Bitmap?>(null) }
    var errorMessage by remember { mutableStateOf<String?>(null) }
    var isChecking by remember { mutableStateOf(false) }

    // 1. Initial Generation
    LaunchedEffect(Unit) {
        // The Unit key means generation runs once while the screen stays composed. The call
        // returns a Result, so a failure lands in onFailure instead of throwing here.
        UserRepository.generateTvPairing()
            .onSuccess { data ->
                pairingData = data
                // The QR encodes pairingToken, not the short pairingCode shown beside it, and 512
                // is passed as the size.
                qrBitmap = QrUtils.generateQrBitmap(data.pairingToken, 512)
            }
            .onFailure { e ->
                errorMessage = e.message ?: "Failed to connect to pairing server."
            }
    }

    // 2. Polling Effect
    LaunchedEffect(pairingData) {
        // Before generation succeeds, this run ends at once. It runs again with the token once
        // pairingData is set.
        val token = pairingData?.pairingToken ?: return@LaunchedEffect
        // The loop has no exit. It ends only when the effect's coroutine is cancelled, and delay
        // is where that cancellation is seen.
        while (true) {
            delay(5000) // Check every 5 seconds
            // isChecking is set before each status check and cleared after it, so a check is
            // skipped while another is still marked as running.
            if (!isChecking) {
                isChecking = true
                // A failed check, or success with a null user, is ignored, and the loop tries
                // again after the next delay.
                UserRepository.checkTvPairingStatus(context, token).onSuccess { user ->
                    if (user != null) {
                        Toast.makeText(context, "Logged in as !", Toast.LENGTH_LONG).show()
                        // The loop does not break after this call. It stops only when the screen
                        // leaves composition and the effect is cancelled.
                        onLoginSuccess()
                    }
                }
                isChecking = false
            }
        }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(CinemaBlack),
        contentAlignment = Alignment.Center
    ) {
        // An error takes precedence, so generation failures never show a half-filled pairing view.
        if (errorMessage != null) {
            Text(text = errorMessage!!, color = MiritroRed)
        } else if (pairingData != null && qrBitmap != null) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(48.dp),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Left Side: Instructions
                Column(
                    modifier = Modifier.weight(1f).padding(end = 48.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        text = "Sign in to MiriTro",
                        color = TextPrimary,
                        fontSize = 42.sp,
                        fontWeight = FontWeight.Bold
                    )
                    
                    Spacer(modifier = Modifier.height(24.dp))
                    
                    Text(
                        text = "1. Open the MiriTro mobile app",
                        color = TextSecondary,
                        fontSize = 24.sp
                    )
                    Spacer(modifier = Modifier.height(12.dp))
                    Text(
                        text = "2. Go to Profile > Link TV",
                        color = TextSecondary,
                        fontSize = 24.sp
                    )
                    Spacer(modifier = Modifier.height(12.dp))
                    Text(
                        text = "3. Scan the QR code or enter the code below",
                        color = TextSecondary,
                        fontSize = 24.sp
                    )

                    Spacer(modifier = Modifier.height(48.dp))

                    Text(
                        text = "TV CODE",
                        color = TextMuted,
                        fontSize = 18.sp,
                        fontWeight = FontWeight.SemiBold
                    )
                    Spacer(modifier = Modifier.height(8.dp))
                    // The code is split into groups of three joined by dashes, so "ABC123" shows
                    // as "ABC-123" and "ABCDEFG" as "ABC-DEF-G".
                    val formattedCode = pairingData!!.pairingCode.chunked(3).joinToString("-")
                    Text(
                        text = formattedCode,
                        color = AccentGold,
                        fontSize = 48.sp,
                        fontWeight = FontWeight.Bold,
                        letterSpacing = 4.sp
                    )
                }

                // Right Side: QR Code
                Box(
                    modifier = Modifier
                        .size(300.dp)
                        .clip(RoundedCornerShape(16.dp))
                        .background(Color.White)
                        .padding(16.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    // The 16dp padding on the white box keeps a light margin around the dark QR
                    // pattern, and the bitmap is scaled to fill the space that is left.
                    Image(
                        bitmap = qrBitmap!!.asImageBitmap(),
                        contentDescription = "QR Code",
                        modifier = Modifier.fillMaxSize()
                    )
                }
            }
        } else {
            // The spinner shows while generation is pending. It also shows if pairingData or
            // qrBitmap is still null without an error.
            CircularProgressIndicator(color = MiritroRed)
        }
    }
}
