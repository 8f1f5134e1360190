/*
 * Lays out a static welcome column with no state of its own: the app name, a tagline, and three
 * actions whose callbacks come from the caller. Sign Up is the filled primary button and Log In is
 * an outlined button of the same size. Guest access is a plain text button, so the visual weight
 * drops in that order.
 */
package com.miritro.app.ui.auth

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.miritro.app.ui.theme.CinemaBlack
import com.miritro.app.ui.theme.MiritroRed
import com.miritro.app.ui.theme.TextPrimary
import com.miritro.app.ui.theme.TextSecondary

/** First screen for someone not signed in: sign up, log in, or go on as a guest. */
@Composable
fun OnboardingScreen(onSignUp: () -> Unit, onLogin: () -> Unit, onContinueAsGuest: () -> Unit) {
    // Arrangement.Bottom pushes every child against the bottom edge, leaving the free space above
    // the brand name.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(CinemaBlack)
            .padding(28.dp),
        verticalArrangement = Arrangement.Bottom,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text("MiriTro", color = MiritroRed, fontSize = 44.sp, fontWeight = FontWeight.ExtraBold)
        Spacer(Modifier.height(10.dp))
        Text(
            "Movies, series, live TV, sports and music in one place.",
            color = TextSecondary,
            fontSize = 15.sp,
            textAlign = TextAlign.Center
        )
        Spacer(Modifier.height(40.dp))
        // The 52dp height and 12dp corners match AuthForm's submit button, so both entry paths
        // look the same.
        Button(
            onClick = onSignUp,
            colors = ButtonDefaults.buttonColors(containerColor = MiritroRed),
            shape = RoundedCornerShape(12.dp),
            modifier = Modifier.fillMaxWidth().height(52.dp)
        ) {
            Text("Sign Up", fontWeight = FontWeight.Bold)
        }
        Spacer(Modifier.height(12.dp))
        // The outlined style has no container color of its own, so the label color is set
        // explicitly to stand out on the dark background.
        OutlinedButton(
            onClick = onLogin,
            shape = RoundedCornerShape(12.dp),
            modifier = Modifier.fillMaxWidth().height(52.dp)
        ) {
            Text("Log In", color = TextPrimary, fontWeight = FontWeight.Bold)
        }
        Spacer(Modifier.height(8.dp))
        // Guest access only calls the callback; nothing here records or checks a guest state.
        TextButton(onClick = onContinueAsGuest) {
            Text("Continue as Guest", color = TextSecondary)
        }
        // The trailing 24dp keeps the guest link off the bottom edge, on top of the column's 28dp
        // padding.
        Spacer(Modifier.height(24.dp))
    }
}
