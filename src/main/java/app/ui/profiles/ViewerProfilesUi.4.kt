/*
 * Draws profile avatars and a PIN options panel, and enters a viewer profile through the API.
 * ProfileAvatar chooses between a bundled catalog image and a fallback of the name's first letter,
 * which the account photo may cover. PinSetupFlow only writes into two MutableState values owned
 * by its caller. enterProfile turns the server reply into a user-facing message, or activates the
 * profile for watch sync and clears the profile mode.
 */
package app.ui.profiles

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.times

import app.auth2.ApiClient
import app.auth2.SessionManager
import app.mappers.mapViewerProfile
import app.theme.MiritroPalette

import coil.compose.AsyncImage

import com.miritro.app.domain.sync.WatchSyncManager
import com.miritro.app.models.EnterViewerProfileRequest
import com.miritro.app.models.ViewerProfileDto
import com.miritro.app.network.ApiService

import java.util.Locale

@Composable
public fun ProfileAvatar(avatarKey: String?, name: String, allowUserAvatar: Boolean, size: Dp, showBorder: Boolean = false) {
  // Corner radius scales with the avatar: 48.dp gives about 10.56.dp.
  val shape = RoundedCornerShape(0.22f * size)
  val resId = AvatarCatalog.avatarResId(avatarKey)
  // The account photo is only used when no built-in avatar is selected.
  val photoUrl = if (allowUserAvatar && resId == null) {
    SessionManager.currentUser()?.displayAvatar()?.takeUnless { it.isBlank() }
  } else {
    null
  }
  Box(
    modifier = Modifier
      .size(size)
      .clip(shape)
      .background(avatarBackgroundColor(name))
      .then(if (showBorder) Modifier.border(2.5.dp, Color.White, shape) else Modifier),
    contentAlignment = Alignment.Center
  ) {
    if (resId != null) {
      Image(painter = painterResource(resId), contentDescription = name, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
    } else {
      // The letter comes from the trimmed name, so a blank name shows no text. The font is 38% of
      // the size, so 48.dp gives about 18.24.sp.
      Text(text = name.trim().take(1).uppercase(Locale.ROOT), color = Color.White, fontSize = (0.38f * size.value).sp, fontWeight = FontWeight.Bold)
      // The photo is drawn over the letter, so the letter stays visible while the photo loads or
      // if it draws nothing.
      if (photoUrl != null) {
        AsyncImage(model = photoUrl, contentDescription = name, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
      }
    }
  }
}

// Picks a stable background color from the name's hash.
private fun avatarBackgroundColor(name: String): Color {
  val colors = listOf(4282276777L, 4287511455L, 4281240436L, 4290073903L, 4283068325L, 4288822101L)
  // Masking with 0x7fffffff clears the sign bit so the index is never negative. A hash of -7
  // becomes 2147483641, and 2147483641 % 6 = 1.
  return Color(colors[(name.hashCode() and 0x7fffffff) % colors.size])
}

private fun getApiService(): ApiService { return ApiClient.getApiService() }

@Composable
private fun PinSetupFlow(dialogOpen: MutableState<Boolean>, pinText: MutableState<String>) {
  val modifierIv = Modifier.clip(RoundedCornerShape(20.dp)).background(MiritroPalette.getThemeSurface()).padding(20.dp)
  Column(modifier = modifierIv) {
    Text(text = "PIN do perfil principal", color = MiritroPalette.getContentColorValue(), fontSize = 18.sp, fontWeight = FontWeight.Bold)
    Spacer(modifier = Modifier.height(16.dp))
    val dp_0_0 = Modifier.fillMaxWidth()
    dialogButton("Trocar PIN", Color(0xFF141416), Color.White, false, dp_0_0) {
      // Both buttons set pinText to "current". This one sets dialogOpen to false, while the next
      // one sets it to true.
      dialogOpen.value = false
      pinText.value = "current"
    }
    Spacer(modifier = Modifier.height(10.dp))
    val dp_0_1 = Modifier.fillMaxWidth()
    dialogButton("Remover PIN", MiritroPalette.getSurfaceColor(), Color.Transparent, true, dp_0_1) {
      dialogOpen.value = true
      pinText.value = "current"
    }
  }
}

// Returns an error message, or null once the profile has been entered.
private suspend fun enterProfile(dto: ViewerProfileDto, pin: String): String? {
  // Any exception from the call becomes null, and null returns the offline message.
  val response = runCatching {
    getApiService().enterViewerProfile(dto.id, EnterViewerProfileRequest(pin))
  }.getOrNull() ?: return "Sem conexão. Tente de novo."
  val result = response.body()?.data
  // A success status with no data also fails here and gets the generic message, since only 403 and
  // 429 map to specific messages.
  if (!response.isSuccessful || result == null) {
    return when (response.code()) {
      403 -> "PIN incorreto."
      429 -> "Muitas tentativas. Aguarde 5 minutos."
      else -> "Não foi possível entrar agora."
    }
  }
  val viewerProfile = mapViewerProfile(result.profile)
  // The profile is activated with its token before the mode is cleared, and null is returned only
  // after both steps.
  WatchSyncManager.activateProfile(viewerProfile, result.profileToken)
  ProfileStateHolder.clearMode()
  return null
}
