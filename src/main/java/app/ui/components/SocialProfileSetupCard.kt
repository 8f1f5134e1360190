/*
 * Renders a card where the signed-in user fills in country, city, age and gender, then saves them
 * and reloads their profile. The composable keeps one editable state per field, seeded from the
 * passed `User` and reset whenever that user's id or the matching field changes. Pressing the
 * button runs a local `save` that checks the input, sends it with `updateProfile`, fetches the
 * fresh user with `getMe`, and hands the result to `SessionManager` and to the caller's `onUser`.
 * `SocialField` gives the three text inputs one shared look.
 */
package app.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.miritro.app.R
import com.miritro.app.models.User
import app.auth2.ApiClient
import app.auth2.SessionManager
import java.util.Calendar
import kotlinx.coroutines.launch
import theme.ChipBackground
import theme.CineColors
import theme.FieldBackground
import theme.FieldBorder
import theme.TextPrimary
import theme.TextSecondary
import app.errormessages.ErrorMessages
import app.errormessages.ResponseParser

/**
 * Pairs of the stored gender value and its label; the first element is what gets saved and
 * compared against `gender`, the second is only shown on the chip.
 */
private val GENDER_OPTIONS = listOf(
    "female" to "Mulher",
    "male" to "Homem",
    "non_binary" to "Não binário",
    "other" to "Outro",
    "prefer_not_to_say" to "Prefiro não dizer"
)

/**
 * Read once when the file's top-level values are first initialized, so a later change to
 * `CineColors.accent` is not picked up here.
 */
private val Accent = CineColors.accent
private val ButtonColor = CineColors.button

/**
 * A getter rather than a stored value, so each use reads `CineColors.card` again.
 */
private val CardBackground: Color
    get() = CineColors.card

@Composable
fun SocialProfileSetupCard(
    user: User?,
    isCompact: Boolean = false,
    onUser: (User) -> Unit = {}
) {
    // Keying on both the id and the field discards local edits when a different user arrives or
    // the server value changes, and keeps them across plain recompositions.
    var country by remember(user?.id, user?.country) { mutableStateOf(user?.country.orEmpty()) }
    var city by remember(user?.id, user?.city) { mutableStateOf(user?.city.orEmpty()) }
    // The derived age is the current year minus the birth year, e.g. a birth year 30 years back
    // yields "30"; with neither value the field starts empty.
    var age by remember(user?.id, user?.age, user?.birthYear) {
        // Without a stored age, derive it from the birth year.
        mutableStateOf(
            (user?.age ?: user?.birthYear?.let { Calendar.getInstance().get(Calendar.YEAR) - it })?.toString().orEmpty()
        )
    }
    // A missing gender preselects the "prefer_not_to_say" chip, so the gender check in `save`
    // passes unless the user record holds a blank string.
    var gender by remember(user?.id, user?.gender) { mutableStateOf(user?.gender ?: "prefer_not_to_say") }
    // These two are not keyed on the user, so a status message and the busy flag survive a user
    // refresh.
    var loading by remember { mutableStateOf(false) }
    var message by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    // Only an explicit `true` counts; a null user or a null flag shows the setup wording.
    val socialActive = user?.isSocialReady == true
    // Resolved here, during composition, because `stringResource` can't be called from inside the
    // coroutine in `save`.
    val invalidMessage = stringResource(R.string.social_profile_invalid)
    val savedMessage = stringResource(R.string.social_profile_saved)
    val reloadMessage = stringResource(R.string.social_profile_saved_reload)
    val errorMessage = stringResource(R.string.social_profile_error)

    // Validates synchronously, then does the network work in the composition's coroutine scope so
    // the UI stays responsive.
    fun save() {
        val ageValue = age.toIntOrNull()
        // Age must parse and fall in 13..120 inclusive: "12" and "121" are rejected, "13" and
        // "120" pass. Country and city only need a non-blank value here; they are trimmed when
        // sent.
        if (country.isBlank() || city.isBlank() || ageValue == null || ageValue !in 13..120 || gender.isBlank()) {
            message = invalidMessage
            return
        }
        scope.launch {
            // Disables the button for the length of the request, which keeps a second tap from
            // launching an overlapping save.
            loading = true
            message = null
            // Every failure below is raised with `error`, so its message becomes the text shown to
            // the user in `onFailure`.
            runCatching {
                val payload = mapOf(
                    "country" to country.trim(),
                    "city" to city.trim(),
                    "age" to ageValue.toString(),
                    "gender" to gender
                )
                val saveResponse = ApiClient.api.updateProfile(payload)
                val saveBody = saveResponse.body()
                // A non-2xx response fails, and so does a 2xx body with `success == false`; a 2xx
                // response with no body is treated as saved.
                if (!saveResponse.isSuccessful || saveBody?.success == false) {
                    error(saveBody?.message ?: ErrorMessages.fromResponse(saveResponse))
                }
                // The profile is fetched again after saving so the session holds the server's
                // version, including any derived fields such as the ready flag.
                val meResponse = ApiClient.api.getMe()
                if (!meResponse.isSuccessful) error(ErrorMessages.fromResponse(meResponse))
                // A body that `parseUser` can't turn into a `User` becomes a failure carrying the
                // reload message, although the save itself already went through.
                ResponseParser.parseUser(meResponse.body()) ?: error(reloadMessage)
            }.onSuccess {
                // The session is updated before the callback, so `onUser` sees the same user the
                // session now holds.
                SessionManager.updateUser(it)
                onUser(it)
                message = savedMessage
            }.onFailure {
                // Exceptions without a message fall back to the generic error text.
                message = it.message ?: errorMessage
            }
            // Runs after either branch, so the button is re-enabled whether the save worked or
            // not.
            loading = false
        }
    }

    Card(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 8.dp),
        shape = RoundedCornerShape(18.dp),
        colors = CardDefaults.cardColors(containerColor = CardBackground),
        border = BorderStroke(1.dp, Accent.copy(alpha = 0.18f))
    ) {
        Column(Modifier.padding(14.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Surface(Modifier.size(42.dp), shape = CircleShape, color = Accent.copy(alpha = 0.12f)) {
                    Box(contentAlignment = Alignment.Center) {
                        Icon(Icons.Default.Person, null, tint = Accent)
                    }
                }
                // The weight lets this text column take all width left beside the 42 dp avatar.
                Column(Modifier.weight(1f).padding(start = 10.dp)) {
                    Text(
                        if (socialActive) "Perfil social ativo" else "Complete seu perfil social",
                        color = TextPrimary,
                        fontWeight = FontWeight.Black,
                        fontSize = 16.sp
                    )
                    Text(
                        "Esses dados ajudam segurança, moderação e recomendações. Idade aparece só como faixa interna.",
                        color = TextSecondary,
                        fontSize = 12.sp,
                        lineHeight = 16.sp,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = if (isCompact) 2 else 3
                    )
                }
            }
            // A compact card hides the form once the social profile is ready.
            if (!socialActive || !isCompact) {
                Spacer(Modifier.height(12.dp))
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Country and city are cut to 80 characters as they are typed, so pasted
                    // longer text is truncated, not refused.
                    SocialField(country, { country = it.take(80) }, stringResource(R.string.country), Modifier.weight(1f))
                    SocialField(city, { city = it.take(80) }, stringResource(R.string.city), Modifier.weight(1f))
                }
                Spacer(Modifier.height(8.dp))
                // Non-digits are dropped and at most three digits kept, e.g. "1a2b34" becomes
                // "123"; range checking waits for `save`.
                SocialField(age, { age = it.filter(Char::isDigit).take(3) }, stringResource(R.string.age), Modifier.fillMaxWidth(), KeyboardType.Number)
                Spacer(Modifier.height(10.dp))
                // Horizontal scrolling keeps all five chips reachable on narrow screens instead of
                // wrapping.
                Row(
                    Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    GENDER_OPTIONS.forEach { (value, label) ->
                        val selected = gender == value
                        // Tapping a chip only changes local state; nothing is sent until the
                        // button is pressed.
                        Surface(
                            modifier = Modifier.clickable { gender = value },
                            shape = RoundedCornerShape(50),
                            color = if (selected) Accent.copy(alpha = 0.12f) else ChipBackground,
                            border = BorderStroke(1.dp, if (selected) Accent.copy(alpha = 0.24f) else Color.White.copy(alpha = 0.08f))
                        ) {
                            Text(
                                label,
                                Modifier.padding(horizontal = 10.dp, vertical = 7.dp),
                                color = if (selected) TextPrimary else TextSecondary,
                                fontSize = 12.sp,
                                fontWeight = FontWeight.Black
                            )
                        }
                    }
                }
                message?.let { safeMessage ->
                    Spacer(Modifier.height(8.dp))
                    // The color is chosen by text: a message containing "salvo", in any case, is
                    // green, anything else red.
                    Text(safeMessage, color = Color(if (safeMessage.contains("salvo", true)) 0xFF58D68D else 0xFFFF8A8A), fontSize = 12.sp)
                }
                Spacer(Modifier.height(12.dp))
                // Passing `::save` references the local function, so each tap reads the field
                // values current at that moment.
                Button(
                    onClick = ::save,
                    enabled = !loading,
                    modifier = Modifier.fillMaxWidth().height(46.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = ButtonColor),
                    shape = RoundedCornerShape(14.dp)
                ) {
                    // The spinner replaces the icon and label while a request runs.
                    if (loading) CircularProgressIndicator(Modifier.size(18.dp), color = Color.White, strokeWidth = 2.dp)
                    else {
                        Icon(Icons.Default.CheckCircle, null, Modifier.size(17.dp), tint = Color.White)
                        Spacer(Modifier.size(8.dp))
                        Text(
                            if (socialActive) "Atualizar perfil social" else "Liberar Social",
                            color = Color.White,
                            fontWeight = FontWeight.Black
                        )
                    }
                }
            }
        }
    }
}

/**
 * Applies the card's colors, single-line input and an optional keyboard type to an outlined field;
 * `value` and `onValueChange` pass straight through, so callers own all filtering of the text.
 */
@Composable
private fun SocialField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    modifier: Modifier = Modifier,
    keyboardType: KeyboardType = KeyboardType.Text
) {
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier,
        label = { Text(label, color = TextSecondary) },
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
        singleLine = true,
        shape = RoundedCornerShape(12.dp),
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = TextPrimary,
            unfocusedTextColor = TextPrimary,
            focusedContainerColor = FieldBackground,
            unfocusedContainerColor = FieldBackground,
            cursorColor = Accent,
            focusedBorderColor = Accent,
            unfocusedBorderColor = FieldBorder
        )
    )
}
