/*
 * Shows a screen that lists the account's viewer profiles, lets the user add, edit or delete them,
 * and turns a 4-digit PIN on or off for the main profile. All state is kept in remembered
 * variables inside ProfilesManageScreen. A local reload fills the list and the limit from
 * ProfilesApi: once on first composition, then after each successful save, delete or PIN change.
 * Tapping a row sets creating, selected or showPinDialog, which opens ProfileEditorDialog or
 * PinSetupDialog. Their callbacks call viewerProfilesApi and return an error string, or null on
 * success after clearing the flag that opened the dialog.
 */
package app.ui.profiles

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.miritro.app.models.CreateViewerProfileRequest
import com.miritro.app.models.ViewerProfileDto
import com.google.gson.JsonNull
import com.google.gson.JsonObject

import app.icons.IconCatalog
import session.ActiveProfileStore
import app.theme.MiritroPalette

@Composable
fun ProfilesManageScreen(onBack: () -> Unit) {
	val scope = rememberCoroutineScope()
	var profiles by remember { mutableStateOf<List<ViewerProfileDto>>(emptyList()) }
	// Stays 5 until a reload succeeds and sets it. It decides whether the "add profile" row is
	// shown.
	var maxProfiles by remember { mutableStateOf(5) }
	var selected by remember { mutableStateOf<ViewerProfileDto?>(null) }
	var creating by remember { mutableStateOf(false) }
	var showPinDialog by remember { mutableStateOf(false) }
	// Only success texts from a PIN change are written here; PIN failure texts are returned to
	// PinSetupDialog instead.
	var pinError by remember { mutableStateOf<String?>(null) }

	// runCatching swallows network failures, so on error the previous list and limit stay as they
	// were. A null data becomes an empty list and a null maxProfiles falls back to 5.
	suspend fun reload() {
		runCatching { ProfilesApi.listProfiles() }
			.onSuccess {
				profiles = it.data ?: emptyList()
				maxProfiles = it.maxProfiles ?: 5
			}
	}

	BackHandler(onBack = onBack)

	// Keyed on Unit, so the first load runs once when the screen enters composition and not on
	// each recomposition.
	LaunchedEffect(Unit) {
		reload()
	}

	// Recomputed on every recomposition from the current list. When no profile has isMain it is
	// null, which hides the PIN section and keeps the PIN dialog from opening.
	val main = profiles.firstOrNull { it.isMain }

	Column(
		modifier = Modifier.fillMaxSize().background(MiritroPalette.backgroundColor()).statusBarsPadding().navigationBarsPadding()
	) {
		// Cabeçalho
		Row(
			modifier = Modifier.fillMaxWidth().height(56.dp).padding(horizontal = 8.dp),
			verticalAlignment = Alignment.CenterVertically
		) {
			Icon(IconCatalog.arrowBack(), contentDescription = "Voltar", modifier = Modifier.size(44.dp).clip(CircleShape).clickable(onClick = onBack).padding(10.dp), tint = MiritroPalette.textPrimaryColor())
			Text("Gerenciar perfis", modifier = Modifier.padding(start = 4.dp), color = MiritroPalette.textPrimaryColor(), fontSize = 20.sp, fontWeight = FontWeight.Bold, lineHeight = 26.sp)
		}

		Column(
			modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 16.dp)
		) {
			Text("Toque num perfil para editar.", color = MiritroPalette.textSecondaryColor(), fontSize = 13.sp, modifier = Modifier.padding(top = 4.dp, bottom = 14.dp))

			// Lista dos seus perfis — toque para editar
			profiles.forEach { profile ->
				Row(
					modifier = Modifier.fillMaxWidth().padding(vertical = 5.dp).clip(RoundedCornerShape(14.dp)).background(MiritroPalette.surfaceColor()).clickable { selected = profile }.padding(12.dp),
					verticalAlignment = Alignment.CenterVertically
				) {
					ProfileAvatar(avatarKey = profile.avatarKey, name = profile.name, isMain = profile.isMain, size = 48.dp)
					Column(modifier = Modifier.weight(1f).padding(horizontal = 12.dp)) {
						Text(profile.name, color = MiritroPalette.textPrimaryColor(), fontSize = 15.sp, fontWeight = FontWeight.SemiBold, overflow = TextOverflow.Ellipsis, maxLines = 1)
						// isMain is checked first, so a main profile also flagged as kids is still
						// labelled as main.
						Text(
							when {
								profile.isMain -> if (profile.hasPin) "Principal · com PIN" else "Principal · dono do social"
								profile.isKids -> "Infantil · catálogo filtrado"
								else -> "Extra · sem social"
							},
							color = MiritroPalette.textSecondaryColor(), fontSize = 12.sp,
						)
					}
					Icon(IconCatalog.edit(), contentDescription = "Editar", modifier = Modifier.size(18.dp), tint = MiritroPalette.accentColor())
				}
			}

			// The add row shows only while the count is below the limit. With 5 profiles and a
			// limit of 5 it is hidden. A 409 from the server is still handled in the save callback
			// below.
			if (profiles.size < maxProfiles) {
				Row(
					modifier = Modifier.fillMaxWidth().padding(vertical = 5.dp).clip(RoundedCornerShape(14.dp))
						.border(1.dp, Color.White.copy(alpha = 0.14f), RoundedCornerShape(14.dp))
						.clickable { creating = true }.padding(16.dp),
					horizontalArrangement = Arrangement.Center,
					verticalAlignment = Alignment.CenterVertically
				) {
					Icon(IconCatalog.add(), contentDescription = null, modifier = Modifier.size(20.dp), tint = MiritroPalette.textPrimaryColor())
					Spacer(Modifier.width(8.dp))
					Text("Adicionar perfil", color = MiritroPalette.textPrimaryColor(), fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
				}
			}

			// Proteção do perfil principal com PIN.
			if (main != null) {
				Spacer(Modifier.height(22.dp))
				Text("Proteção do perfil principal", color = MiritroPalette.textPrimaryColor(), fontSize = 16.sp, fontWeight = FontWeight.Bold)
				Text(
					"Com PIN, só quem souber entra no seu perfil — e só ele posta, comenta, conversa e mexe na conta.",
					color = MiritroPalette.textSecondaryColor(), fontSize = 12.5.sp, lineHeight = 18.sp,
					modifier = Modifier.padding(top = 4.dp, bottom = 10.dp),
				)
				Row(
					modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp)).background(MiritroPalette.surfaceColor()).clickable { showPinDialog = true }.padding(14.dp),
					verticalAlignment = Alignment.CenterVertically
				) {
					Icon(IconCatalog.lock(), contentDescription = null, modifier = Modifier.size(20.dp), tint = if (main.hasPin) MiritroPalette.successColor() else MiritroPalette.accentColor())
					Text(
						text = if (main.hasPin) "PIN ativo · trocar ou remover" else "Ativar PIN de 4 dígitos",
						modifier = Modifier.padding(start = 12.dp).weight(1f),
						color = MiritroPalette.textPrimaryColor(),
						fontSize = 14.sp,
						fontWeight = FontWeight.Medium
					)
					Icon(IconCatalog.chevronRight(), contentDescription = null, modifier = Modifier.size(18.dp), tint = MiritroPalette.textSecondaryColor())
				}
			}
			pinError?.let { Text(it, color = MiritroPalette.errorColor(), fontSize = 13.sp, modifier = Modifier.padding(top = 12.dp)) }

			Spacer(Modifier.height(32.dp))
		}
	}

	// Editor de perfil: novo perfil ou o perfil tocado
	if (creating || selected != null) {
		// Arguments are positional: the profile or null, the dismiss callback, the suspend save
		// callback, and an optional delete callback.
		ProfileEditorDialog(
			selected,
			{
				creating = false
				selected = null
			},
			{ name: String, avatarKey: String?, isKids: Boolean ->
				val current = selected
				val response = if (current != null) {
					// Edits are sent as a raw JsonObject so avatar_key can be sent as an explicit
					// JSON null to clear the avatar. Creation uses the typed request instead.
					val body = JsonObject()
					body.addProperty("name", name)
					if (avatarKey != null) {
						body.addProperty("avatar_key", avatarKey)
					} else {
						body.add("avatar_key", JsonNull.INSTANCE)
					}
					// o perfil principal nunca vira infantil
					if (!current.isMain) {
						body.addProperty("is_kids", isKids)
					}
					runCatching { viewerProfilesApi().updateViewerProfile(current.id, body) }.getOrNull()
				} else {
					runCatching { viewerProfilesApi().createViewerProfile(CreateViewerProfileRequest(name, avatarKey, isKids)) }.getOrNull()
				}
				// A null response means the call threw. A 409 reports the current limit, e.g.
				// "Limite de 5 perfis." with maxProfiles 5. Any other failure gets the generic
				// text.
				if (response == null || !response.isSuccessful) {
					if (response != null && response.code() == 409) "Limite de $maxProfiles perfis." else "Não foi possível salvar."
				} else {
					// reload is awaited before the flags are cleared, so the list is already
					// refreshed when the editor closes.
					reload()
					creating = false
					selected = null
					null
				}
			},
			selected?.takeIf { !it.isMain }?.let { target ->
				suspend {
					// Counts as deleted only when the call did not throw and the response was
					// successful. Otherwise selected is kept and the failure text is returned.
					val deleted = runCatching { viewerProfilesApi().deleteViewerProfile(target.id) }.getOrNull()?.isSuccessful == true
					if (deleted) {
						reload()
						selected = null
					}
					if (!deleted) "Não foi possível excluir." else null
				}
			},
		)
	}

	// Also requires main, because the PIN request is sent to main.id and its hasPin picks the
	// dialog's mode.
	if (showPinDialog && main != null) {
		PinSetupDialog(
			main.hasPin,
			{ showPinDialog = false },
			{ currentPin: String?, newPin: String? ->
				val body = JsonObject()
				// A null newPin sends pin as an explicit JSON null, which removes the PIN.
				// current_pin is added only when the dialog supplies one.
				if (newPin != null) {
					body.addProperty("pin", newPin)
				} else {
					body.add("pin", JsonNull.INSTANCE)
				}
				if (currentPin != null) {
					body.addProperty("current_pin", currentPin)
				}
				val response = runCatching { viewerProfilesApi().updateViewerProfile(main.id, body) }.getOrNull()
				if (response == null || !response.isSuccessful) {
					// 403 is reported as a wrong current PIN and 429 as too many attempts. A
					// thrown call or any other status gets the generic message.
					when {
						response != null && response.code() == 403 -> "PIN atual incorreto."
						response != null && response.code() == 429 -> "Muitas tentativas. Aguarde 5 minutos."
						else -> "Não foi possível salvar o PIN."
					}
				} else {
					reload()
					pinError = if (newPin != null) "PIN ativado." else "PIN removido."
					// mantém o perfil ativo da sessão em dia com o novo estado do PIN
					val active = ActiveProfileStore.current.value
					if (active != null) {
						val ownerId = ActiveProfileStore.ownerId
						if (ownerId != null) {
							ActiveProfileStore.select(active.copy(hasPin = newPin != null), ownerId)
						}
					}
					showPinDialog = false
					null
				}
			},
		)
	}
}
