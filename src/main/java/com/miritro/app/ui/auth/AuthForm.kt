/*
 * Renders a shared authentication layout driven entirely by its parameters. Each field is a label,
 * its current value and a change callback, so the calling screen owns all state and this
 * composable only reads it and reports edits. The error line appears only when error is non-null.
 * The loading flag both disables the submit button and swaps its label for a spinner, which stops
 * repeated submits while a request runs. Links render in list order as text buttons under the
 * submit button.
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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.miritro.app.ui.theme.CinemaBlack
import com.miritro.app.ui.theme.MiritroRed
import com.miritro.app.ui.theme.TextPrimary
import com.miritro.app.ui.theme.TextSecondary

/** The log-in and sign-up form: heading, fields (label, value, change), error line, submit button and links. */
@Composable
internal fun AuthForm(
    title: String,
    subtitle: String,
    fields: List<Triple<String, String, (String) -> Unit>>,
    error: String?,
    loading: Boolean,
    submitLabel: String,
    onSubmit: () -> Unit,
    links: List<Pair<String, () -> Unit>>
) {
    // The content is centred vertically, so a taller form (for example one with an error line)
    // grows equally upward and downward.
    Column(
        modifier = Modifier.fillMaxSize().background(CinemaBlack).padding(28.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(title, color = TextPrimary, fontSize = 28.sp, fontWeight = FontWeight.ExtraBold)
        Spacer(Modifier.height(6.dp))
        Text(subtitle, color = TextSecondary, fontSize = 14.sp)
        Spacer(Modifier.height(16.dp))
        // Fields render in list order, each with a 12dp gap before it, so the first field sits
        // 28dp below the subtitle (16 + 12).
        fields.forEach { (label, value, onValueChange) ->
            Spacer(Modifier.height(12.dp))
            // Masking depends on the label text: only a field labelled exactly "Password" is
            // hidden, so a field with any other label shows its value in plain text.
            OutlinedTextField(
                value = value, onValueChange = onValueChange, label = { Text(label) }, singleLine = true,
                visualTransformation = if (label == "Password") PasswordVisualTransformation() else VisualTransformation.None,
                modifier = Modifier.fillMaxWidth()
            )
        }
        // No space is reserved when there is no error, so the button shifts down by the gap plus
        // the text when an error appears.
        error?.let {
            Spacer(Modifier.height(10.dp))
            Text(it, color = Color(0xFFEF4444), fontSize = 13.sp)
        }
        Spacer(Modifier.height(20.dp))
        // Disabled while loading, so onSubmit cannot fire again until the caller clears the flag.
        Button(
            onClick = onSubmit,
            enabled = !loading,
            colors = ButtonDefaults.buttonColors(containerColor = MiritroRed),
            shape = RoundedCornerShape(12.dp),
            modifier = Modifier.fillMaxWidth().height(52.dp)
        ) {
            // The 20dp spinner fits inside the 52dp-high button, so the button keeps its size
            // while it loads.
            if (loading) CircularProgressIndicator(color = TextPrimary, strokeWidth = 2.dp, modifier = Modifier.size(20.dp))
            else Text(submitLabel, fontWeight = FontWeight.Bold)
        }
        Spacer(Modifier.height(8.dp))
        links.forEach { (label, onClick) -> TextButton(onClick = onClick) { Text(label, color = TextSecondary) } }
    }
}
