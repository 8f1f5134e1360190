package app.ui.login

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.util.Calendar
import kotlinx.coroutines.launch
import app.auth2.ApiClient
import app.auth2.SessionManager
import app.errormessages.ErrorMessages
import app.errormessages.ResponseParser
import app.icons.IconCatalog
import app.resources.ResourceIds
import app.theme.MiritroPalette

/**
 * Gender key that the option list below refers to by name rather than by a literal.
 */
private const val GENDER_OTHER = "other"
/**
 * Each pair is the gender key sent to the server and the label shown on its chip, in display
 * order.
 */
private val genderOptions = listOf(
    "female" to "Mulher",
    "male" to "Homem",
    "non_binary" to "Não binário",
    GENDER_OTHER to "Outro",
    "prefer_not_to_say" to "Prefiro não dizer",
)

@Composable
fun CompleteProfileScreen(
    onDone: () -> Unit,
    onSkip: () -> Unit,
) {
    // remember reads the stored user once, so the need flags below stay tied to that first
    // snapshot and a field does not disappear while the user is typing into it.
    val user = remember { SessionManager.getCurrentUser() }
    val needCountry = user?.country.isNullOrBlank()
    val needCity = user?.city.isNullOrBlank()
    // Age counts as present if either age or birthYear is stored, so a user with only a birth year
    // is not asked again.
    val needAge = user?.age == null && user?.birthYear == null
    val needGender = user?.gender.isNullOrBlank()

    var country by remember { mutableStateOf(user?.country ?: "") }
    var city by remember { mutableStateOf(user?.city ?: "") }
    // Prefills from age, or else from the current calendar year minus birthYear, which can be one
    // year high if the birthday has not passed yet; with neither value stored, the field starts
    // empty.
    var age by remember {
        mutableStateOf(
            (user?.age ?: user?.birthYear?.let { y -> Calendar.getInstance().get(Calendar.YEAR) - y.toInt() })?.toString() ?: ""
        )
    }
    // Defaults to prefer_not_to_say, so the gender check normally passes with no chip tapped; a
    // stored blank, non-null gender starts empty and keeps the button disabled until a chip is
    // chosen.
    var gender by remember { mutableStateOf(user?.gender ?: "prefer_not_to_say") }
    var loading by remember { mutableStateOf(false) }
    var err by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()

    val ageInt = age.toIntOrNull()
    // Digits-only input means only emptiness or range can fail: "" and "12" are rejected, "13" and
    // "120" pass; when age is not needed the check is skipped.
    val ageOk = if (!needAge) true else ageInt?.let { it in 13..120 } == true
    // Each field is validated only when it is shown, so the button enables once every visible
    // field is filled.
    val ok = (if (needCountry) country.isNotBlank() else true) &&
        (if (needCity) city.isNotBlank() else true) &&
        ageOk &&
        (if (needGender) gender.isNotBlank() else true)

    // Shown when the request fails without a message of its own
    val defaultError = stringResource(ResourceIds.completeProfileError)

    AuthScreenFrame(onSkip) {
        AuthHeader(
            stringResource(ResourceIds.completeProfileTitle),
            stringResource(ResourceIds.completeProfileSubtitle),
        )
        Spacer(Modifier.height(22.dp))
        if (needCountry) {
            // Input is capped at 80 characters on every change.
            LoginTextField(country, { country = it.take(80) }, stringResource(ResourceIds.labelCountry), IconCatalog.Country)
            Spacer(Modifier.height(12.dp))
        }
        if (needCity) {
            LoginTextField(city, { city = it.take(80) }, stringResource(ResourceIds.labelCity), IconCatalog.City)
            Spacer(Modifier.height(12.dp))
        }
        if (needAge) {
            LoginTextField(
                age,
                { s -> age = s.filter { it.isDigit() }.take(3) },
                stringResource(ResourceIds.labelAge),
                IconCatalog.Age,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            )
            Spacer(Modifier.height(12.dp))
        }
        if (needGender) {
            Text(
                stringResource(ResourceIds.labelGender),
                modifier = Modifier.fillMaxWidth().padding(start = 4.dp, bottom = 8.dp),
                color = MiritroPalette.TextSecondary,
                fontSize = 13.sp,
            )
            Row(
                Modifier
                    .fillMaxWidth()
                    .horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                for ((k, label) in genderOptions) {
                    // A chip is highlighted when its key, not its label, equals the current
                    // gender.
                    val sel = gender == k
                    Surface(
                        modifier = Modifier.clickable { gender = k },
                        shape = RoundedCornerShape(50),
                        color = if (sel) MiritroPalette.Accent.copy(alpha = 0.16f) else MiritroPalette.SurfaceVariant,
                        border = BorderStroke(
                            1.dp,
                            if (sel) MiritroPalette.Accent.copy(alpha = 0.4f) else Color.White.copy(alpha = 0.08f),
                        ),
                    ) {
                        Text(
                            label,
                            modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
                            color = if (sel) MiritroPalette.TextPrimary else MiritroPalette.TextSecondary,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.Medium,
                        )
                    }
                }
            }
        }
        AuthErrorText(err)
        Spacer(Modifier.height(20.dp))
        LoginPrimaryButton(
            label = stringResource(ResourceIds.completeProfileSubmit),
            loading = loading,
            enabled = ok,
            onClick = {
                loading = true
                err = null
                scope.launch {
                    runCatching {
                        // Only the fields the screen asked for are sent, and the text fields are
                        // trimmed first.
                        val fields = buildMap {
                            if (needCountry) put("country", country.trim())
                            if (needCity) put("city", city.trim())
                            // The 0 fallback is reached only if ageInt is null, which ok already
                            // rules out while the button is enabled.
                            if (needAge) put("age", (ageInt ?: 0).toString())
                            if (needGender) put("gender", gender)
                        }
                        val res = ApiClient.apiService.updateProfile(fields)
                        val body = res.body()
                        // A successful response with a null body passes this check; only an HTTP
                        // failure or an explicit success == false throws.
                        if (!res.isSuccessful || body?.success == false) {
                            // error throws IllegalStateException, which runCatching turns into
                            // onFailure with the server message, or the message derived from the
                            // response, as its text.
                            error(body?.message ?: ErrorMessages.fromResponse(res))
                        }
                        // Refresh the stored user with the updated profile
                        val me = ApiClient.apiService.getMe()
                        // A failed refresh is ignored: the stored user stays as it was and the
                        // flow still reaches onSuccess.
                        if (me.isSuccessful) {
                            ResponseParser.parseUser(me.body())?.let { SessionManager.saveUser(it) }
                        }
                    }.onSuccess {
                        loading = false
                        // onDone runs only after both requests have returned, so the stored user
                        // is refreshed first when getMe succeeds.
                        onDone()
                    }.onFailure { e ->
                        loading = false
                        // The default text is used only for exceptions without a message of their
                        // own.
                        err = e.message ?: defaultError
                    }
                }
            },
        )
        Spacer(Modifier.height(4.dp))
        TextButton(
            onClick = {
                if (!loading) {
                    onSkip()
                }
            },
            modifier = Modifier.fillMaxWidth(),
        ) {
            Text(
                "Agora não",
                color = MiritroPalette.TextSecondary,
                fontSize = 14.sp,
            )
        }
    }
}
