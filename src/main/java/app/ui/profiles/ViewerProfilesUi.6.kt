/*
 * Renders a dialog that creates or edits a viewer profile and routes the result to suspend
 * callbacks. The dialog keeps its own editable copy of name, avatar and kids flag, seeded from the
 * existing profile, plus flags for delete confirmation and an in-flight request. Save and delete
 * run on a coroutine scope remembered by the dialog, and each callback's returned String, or null,
 * becomes the error text shown below the form. The small top-level functions at the end hand
 * dismissal, the manage screen and profile loading to ProfileStateHolder.
 */
package app.ui.profiles

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.miritro.app.domain.profiles.ViewerProfile
import com.miritro.app.models.ViewerProfileDto
import app.theme.MiritroPalette
import com.miritro.app.ui.components.TextLimitHint
import com.miritro.app.ui.components.collapseWhitespace
import com.miritro.app.ui.components.nameLimitMessage
import com.miritro.app.ui.components.truncateTextFieldValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Excerpt of the profile UI file: the profile editor dialog and the profile
// actions used by the screen. ProfileAvatar and DialogActionButton are declared
// with the rest of the file.

@Composable
private fun ProfileEditorDialog(
    existingProfile: ViewerProfileDto?,
    onSave: suspend (String, String, Boolean) -> String?,
    onDelete: (suspend () -> String?)?,
    onDismiss: () -> Unit,
) {
    // remember has no key here, so these values are seeded only once when the dialog enters
    // composition; a different existingProfile passed later does not reset the fields.
    var name by remember { mutableStateOf(existingProfile?.name.orEmpty()) }
    var avatarKey by remember { mutableStateOf(existingProfile?.avatar.orEmpty()) }
    // The safe call makes the value a nullable Boolean, and comparing with true maps the
    // no-profile case (null) to false.
    var isKids by remember { mutableStateOf(existingProfile?.isKids == true) }
    var errorMessage by remember { mutableStateOf<String?>(null) }
    var confirmDelete by remember { mutableStateOf(false) }
    var saving by remember { mutableStateOf(false) }
    // Coroutines launched from this scope are cancelled when the dialog leaves composition, so
    // dismissing during a save or delete also stops the updates to saving and errorMessage.
    val scope = rememberCoroutineScope()
    Dialog(onDismissRequest = onDismiss) {
        Column(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(20.dp))
                    .background(MiritroPalette.surface)
                    .padding(18.dp)
                    .verticalScroll(rememberScrollState()),
        ) {
            Text(
                if (existingProfile == null) "Novo perfil" else "Editar perfil",
                color = MiritroPalette.textPrimary,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
            )
            Row(
                Modifier.padding(vertical = 14.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // A blank name shows "?" so the avatar always has a label, and the main-profile
                // flag is passed through.
                ProfileAvatar(
                    avatarKey,
                    if (name.isBlank()) "?" else name,
                    existingProfile?.isMain == true,
                    64.dp,
                )
                // Every keystroke goes through truncateTextFieldValue with a limit of 20, which is
                // the same limit the hint and the save check use.
                OutlinedTextField(
                    value = name,
                    onValueChange = { name = it.truncateTextFieldValue(20) },
                    modifier = Modifier.padding(start = 12.dp).weight(1f),
                    placeholder = { Text("Nome") },
                    singleLine = true,
                    colors =
                        OutlinedTextFieldDefaults.colors(
                            focusedTextColor = MiritroPalette.textPrimary,
                            unfocusedTextColor = MiritroPalette.textPrimary,
                            cursorColor = Color.White,
                            focusedBorderColor = Color.White.copy(alpha = 0.5f),
                            unfocusedBorderColor = Color.White.copy(alpha = 0.16f),
                        ),
                )
            }
            // The hint receives the raw field length against the same limit of 20.
            TextLimitHint(name.length, 20, Modifier.padding(bottom = 10.dp), nameLimitMessage(20))
            // Kids profiles only get the restricted avatar set
            AvatarPicker(
                avatarKey,
                isKids && existingProfile?.isMain != true,
                { avatarKey = it },
            )
            if (existingProfile?.isMain == true) {
            } else {
                // This switch is the only control in the dialog that changes isKids.
                Row(
                    Modifier.fillMaxWidth().padding(top = 16.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Column(Modifier.weight(1f)) {
                        Text(
                            "Perfil infantil",
                            color = MiritroPalette.textPrimary,
                            fontSize = 15.sp,
                            fontWeight = FontWeight.SemiBold,
                        )
                        Text(
                            "S\u00f3 t\u00edtulos livres at\u00e9 12 anos, sem Shots e sem social.",
                            color = MiritroPalette.textSecondary,
                            fontSize = 12.sp,
                        )
                    }
                    Switch(
                        checked = isKids,
                        onCheckedChange = { isKids = it },
                        colors =
                            SwitchDefaults.colors(
                                checkedThumbColor = Color.White,
                                checkedTrackColor = MiritroPalette.accent,
                            ),
                    )
                }
            }
            errorMessage?.let {
                Text(
                    it,
                    Modifier.padding(top = 10.dp),
                    color = MiritroPalette.danger,
                    fontSize = 13.sp,
                )
            }
            // The row always holds Salvar, and holds the delete button only when an onDelete
            // callback was supplied.
            Row(
                Modifier.fillMaxWidth().padding(top = 18.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                if (onDelete != null) {
                    // First click asks for confirmation, second click deletes
                    DialogActionButton(
                        if (confirmDelete) "Confirmar" else "Excluir",
                        MiritroPalette.danger,
                        Color.Black,
                        true,
                        Modifier.weight(1f),
                    ) {
                        // Tracing the button: the first tap only sets confirmDelete, which changes
                        // the label from "Excluir" to "Confirmar" and reveals the warning text
                        // below the row; the next tap calls onDelete.
                        if (!confirmDelete) {
                            confirmDelete = true
                        } else {
                            saving = true
                            scope.launch {
                                // A null result clears any earlier error, and a non-null string is
                                // displayed as the error.
                                errorMessage = onDelete()
                                saving = false
                            }
                        }
                    }
                }
                // The name is normalized on every recomposition, and this cleaned value, not the
                // raw field text, is what the enable check measures and what onSave receives.
                val cleanName = collapseWhitespace(name)
                // The sixth argument is true only when the cleaned name is non-empty, at most 20
                // characters long and no request is running. The saving part blocks a second save
                // until onSave returns.
                DialogActionButton(
                    "Salvar",
                    Color(0xFF141416),
                    Color.White,
                    false,
                    Modifier.weight(1f),
                    cleanName.isNotEmpty() && cleanName.length <= 20 && !saving,
                ) {
                    saving = true
                    scope.launch {
                        // The callback receives the cleaned name, the selected avatar key and the
                        // kids flag, and its return value replaces errorMessage, so a successful
                        // save with a null result clears an earlier error.
                        errorMessage = onSave(cleanName, avatarKey, isKids)
                        saving = false
                    }
                }
            }
            // This text appears only after the first delete tap and stays visible while
            // confirmDelete remains true.
            if (confirmDelete) {
                Text(
                    "Apaga o perfil e o progresso, olhinho e favoritos dele.",
                    Modifier.padding(top = 8.dp),
                    color = MiritroPalette.textSecondary,
                    fontSize = 12.sp,
                )
            }
        }
    }
}

/**
 * Hands the dismissal to ProfileStateHolder.clearMode, the same call that onCloseEditor makes.
 */
private fun onDismissRequest() {
    ProfileStateHolder.clearMode()
}

/**
 * Delegates to ProfileStateHolder.showManage.
 */
private fun onSecondaryAction() {
    ProfileStateHolder.showManage()
}

/**
 * The fetch runs asynchronously on the given scope, and the whole list in the state is replaced
 * once fetchProfiles returns, so readers of profiles see the old list until then.
 */
private fun launchInCoroutine(scope: CoroutineScope, profiles: MutableState<List<ViewerProfile>>) {
    scope.launch {
        profiles.value = ProfileStateHolder.fetchProfiles()
    }
}

/**
 * Makes the same clearMode call as onDismissRequest.
 */
private fun onCloseEditor() {
    ProfileStateHolder.clearMode()
}
