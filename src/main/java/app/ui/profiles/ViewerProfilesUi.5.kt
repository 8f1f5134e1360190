/*
 * Keeps the app's content behind a chosen viewer profile, and edits profiles in a dialog.
 * ViewerProfileGate watches the active profile and the selection-required flag from
 * ActiveProfileStore, and the overlay mode from ProfileOverlay. It loads the profile list whenever
 * the picker is needed or opened as an overlay, and shows a spinner until a list arrives.
 * ProfileEditorDialog keeps the form fields and the saving, error and delete-confirm flags in
 * remembered state, and passes them to the dialog content. refreshProfiles writes a reloaded list
 * and limit into state that the caller owns.
 */
package app.ui.profiles

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.miritro.app.models.ViewerProfileDto
import config.FeatureFlags
import profiles.ActiveProfileStore
import session.SessionStore
import theme.BrandColors

// -----------------------------------------------------------------------------

/**
 * Dialog for creating or editing a viewer profile. Starts from the values of
 * [dto] when given, otherwise from an empty profile.
 */
@Composable
private fun ProfileEditorDialog(
  dto: ViewerProfileDto?,
  onDismiss: () -> Unit,
  onSave: suspend (String, String?, Boolean) -> Unit,
  onDelete: suspend () -> Unit,
) {
  val scope = rememberCoroutineScope()
  // remember has no key here, so the fields read dto only once; a new dto passed while the dialog
  // stays composed does not reset them.
  val name = remember { mutableStateOf(dto?.name ?: "") }
  val avatarKey = remember { mutableStateOf(dto?.avatarKey) }
  val isKids = remember { mutableStateOf(dto?.isKids ?: false) }
  val error = remember { mutableStateOf<String?>(null) }
  val saving = remember { mutableStateOf(false) }
  val confirmDelete = remember { mutableStateOf(false) }
  Dialog(onDismissRequest = onDismiss) {
    ProfileEditorDialogContent(dto, avatarKey, name, isKids, error, onDelete, scope, onSave, confirmDelete, saving)
  }
}

/**
 * Reloads the viewer profiles and the profile limit; leaves both unchanged
 * when the request fails.
 */
private suspend fun refreshProfiles(
  profiles: MutableState<List<ViewerProfileDto>>,
  limit: MutableState<Int>,
) {
  // runCatching turns a thrown request error into null, as it does a missing body, so a failed
  // call leaves profiles and limit as they were.
  val data = runCatching { apiService().listViewerProfiles().body()?.data }.getOrNull()
  if (data != null) {
    profiles.value = data.profiles
    limit.value = data.limit
  }
}

/**
 * Shows [content] once a viewer profile is active. Without an active profile,
 * or when a new selection is required, the profile picker is shown instead.
 * The picker and the manage overlay can also be opened over the content.
 */
@Composable
fun ViewerProfileGate(content: @Composable () -> Unit) {
  val context = LocalContext.current
  val session = remember(context) { SessionStore.get(context) }
  if (!FeatureFlags.viewerProfilesEnabled() || !session.isSignedIn()) {
    content()
    return
  }
  val activeProfile by ActiveProfileStore.activeProfile.collectAsState()
  val selectionRequired by ActiveProfileStore.selectionRequired.collectAsState()
  val overlayMode by ProfileOverlay.mode.collectAsState()
  val profiles = remember { mutableStateOf<List<ViewerProfileDto>?>(null) }
  var loadFailed by remember { mutableStateOf(false) }
  val scope = rememberCoroutineScope()
  // True when no profile is active or the store asks for a new choice.
  val needsPicker = activeProfile == null || selectionRequired

  LaunchedEffect(needsPicker, overlayMode) {
    // With no picker needed and no picker overlay open, there is nothing to load.
    if (!needsPicker && overlayMode != ProfileOverlay.Mode.Picker) return@LaunchedEffect
    val list = runCatching { apiService().listViewerProfiles().body()?.data?.profiles }.getOrNull()
    if (list == null) {
      // A failed load while only the overlay is open keeps loadFailed false, so the overlay shows
      // the last list, or the spinner if none has loaded.
      loadFailed = needsPicker
      return@LaunchedEffect
    }
    profiles.value = list
    loadFailed = false
    // A single main profile without a PIN is selected without asking.
    if (needsPicker && overlayMode == null && list.size == 1 && list[0].isMain && !list[0].hasPin) {
      selectViewerProfile(list[0], null)
    }
  }

  val picker: @Composable () -> Unit = {
    val list = profiles.value
    if (list == null) {
      Box(
        modifier = Modifier.fillMaxSize().background(BrandColors.Background),
        contentAlignment = Alignment.Center,
      ) {
        CircularProgressIndicator(color = BrandColors.Accent, strokeWidth = 2.dp)
      }
    } else {
      ViewerProfilePicker(
        list,
        activeProfile?.id,
        !needsPicker,
        activeProfile?.isKids == true,
        { closePicker() },
        { openProfileManager() },
        { profile, pin -> selectViewerProfile(profile, pin) },
        { retryProfileLoad(scope, profiles) },
      )
    }
  }

  // If the list cannot be loaded while a choice is needed, the content is shown rather than an
  // endless spinner.
  if (loadFailed && needsPicker) {
    content()
  } else if (needsPicker) {
    picker()
  } else {
    Box(Modifier.fillMaxSize()) {
      // Keying on the profile id drops the content's remembered state when the active profile
      // changes, so switching from one profile to another rebuilds it.
      key(activeProfile?.id) {
        content()
      }
      // A kids profile gets a notice in place of the manage overlay.
      if (overlayMode == ProfileOverlay.Mode.Manage && activeProfile?.isKids == true) {
        KidsManageNotice({ closeManageOverlay() })
      } else if (overlayMode == ProfileOverlay.Mode.Picker) {
        picker()
      }
    }
  }
}
