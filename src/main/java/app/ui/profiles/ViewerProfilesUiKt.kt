/*
 * Suspending helpers and a lazy-grid builder for viewer profiles. Several helpers run a supplied
 * call, write its result into Compose MutableState, and then reset a busy or selection flag.
 * profileGridItemContent emits one item per profile. A click is ignored while a selection is
 * pending, hands the PIN-protected main profile to selectedProfileState, and otherwise marks the
 * profile selected and launches selectProfile.
 */
package app.ui.profiles

import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.miritro.app.models.ViewerProfileDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * saving is reset whatever the block returns, and a null result keeps the typed name and the
 * earlier result.
 */
private suspend fun saveName(
    saveNameBlock: suspend (String) -> String?,
    nameField: MutableState<String>,
    saving: MutableState<Boolean>,
    result: MutableState<String?>,
) {
    val saved = saveNameBlock(nameField.value)
    saving.value = false
    // A non-null result is stored and the input is cleared.
    if (saved != null) {
        result.value = saved
        nameField.value = ""
    }
}

private suspend fun loadLabel(label: MutableState<String?>, busy: MutableState<Boolean>, verify: suspend () -> String) {
    label.value = verify()
    busy.value = false
}

private suspend fun updateProfile(
    profile: String,
    pinField: MutableState<String>,
    pinEnabled: MutableState<Boolean>,
    label: MutableState<String?>,
    busy: MutableState<Boolean>,
    fetchProfiles: suspend (String, String, Boolean) -> String,
) {
    // Sends the current PIN text and PIN-enabled flag, and busy is cleared only after the call
    // returns.
    label.value = fetchProfiles(profile, pinField.value, pinEnabled.value)
    busy.value = false
}

private suspend fun selectProfile(
    p: ViewerProfileDto,
    pinField: MutableState<String?>,
    selectedId: MutableState<Long?>,
    selectBlock: suspend (ViewerProfileDto, String?) -> String?,
) {
    // The block gets a null PIN and its result lands in the PIN state, while clearing selectedId
    // lets the grid accept clicks again.
    pinField.value = selectBlock(p, null)
    selectedId.value = null
}

private suspend fun fetchProfile(profile: ViewerProfileDto, pin: String?): String? = enterProfile(profile, pin)

// Keeps the current list when the request fails or returns no profiles.
private suspend fun fetchProfiles(profiles: MutableState<List<ViewerProfileDto>>) {
    profiles.value = runCatching { getApiService().listViewerProfiles().body()?.data?.profiles }.getOrNull() ?: profiles.value
}

private fun LazyGridScope.profileGridItemContent(
    profiles: List<ViewerProfileDto>,
    activeProfileId: Long?,
    scope: CoroutineScope,
    selectBlock: suspend (ViewerProfileDto, String?) -> String?,
    selectedIdState: MutableState<Long?>,
    pinInputState: MutableState<String?>,
    selectedProfileState: MutableState<ViewerProfileDto?>,
) {
    items(profiles) { profile ->
        val isActive = activeProfileId != null && profile.id == activeProfileId
        val isSelected = selectedIdState.value == profile.id
        // Keyed on profile, scope and selectBlock, so the handler is rebuilt only when one of them
        // changes, and the states are read at click time.
        val onClick: () -> Unit = remember(profile, scope, selectBlock) {
            click@{
                // A non-null selectedId means a selection is still running, so clicks are dropped
                // until selectProfile clears it.
                if (selectedIdState.value != null) return@click
                pinInputState.value = null
                // The main profile with a PIN is handed over for PIN entry instead of being selected directly.
                if (profile.isMain && profile.hasPin) {
                    selectedProfileState.value = profile
                    return@click
                }
                // This is set before launching, so a second click in the meantime hits the guard
                // above.
                selectedIdState.value = profile.id
                scope.launch { selectProfile(profile, pinInputState, selectedIdState, selectBlock) }
            }
        }
        showViewerProfileContent(profile, isActive, isSelected, onClick)
    }
}
