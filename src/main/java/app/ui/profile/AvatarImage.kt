/*
 * Prepares avatar images, uploads or removes them through the backend, and keeps the session's
 * stored user in sync. A picked content URI is checked for type and size, then decoded with
 * subsampling. A remote URL is instead downloaded with a lazily built OkHttp client and decoded at
 * full size. Both paths go through encodeAvatar, a multipart upload, and a saved copy of the
 * current user with the new avatar URL. Each public suspend function runs on the IO dispatcher and
 * returns messages raised by error() as a failed Result.
 */
package app.ui.profile

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import com.miritro.app.models.User
import com.google.gson.JsonObject
import app.auth2.ApiClient
import app.auth2.SessionManager
import java.io.ByteArrayOutputStream
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

private val http: OkHttpClient by lazy {
    OkHttpClient.Builder()
        .connectTimeout(20, TimeUnit.SECONDS)
        .build()
}

// Largest power of two that keeps the shorter side at or above maxSize.
private fun calculateSampleSize(width: Int, height: Int, maxSize: Int): Int {
    // Non-positive sizes fall back to no subsampling. For example, 4000x3000 with maxSize 150
    // halves 3000 to 1500, 750, 375 and 187, then stops because 93 is below 150, so the result is
    // 16.
    if (width <= 0 || height <= 0) return 1
    var sample = 1
    var shortest = minOf(width, height)
    while (shortest / 2 >= maxSize) {
        shortest /= 2
        sample *= 2
    }
    return sample
}

private fun readScaledImage(context: Context, uri: Uri): ByteArray {
    // This pass reads only the dimensions, so the stream is opened again for the real decode,
    // since a consumed stream cannot be rewound.
    val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
    context.contentResolver.openInputStream(uri)?.use { input ->
        BitmapFactory.decodeStream(input, null, bounds)
    }
    val options = BitmapFactory.Options().apply {
        // Sampling keeps the shorter side at 150 or more when the source allows it, so the later
        // scale to 150x150 mostly shrinks rather than enlarges.
        inSampleSize = calculateSampleSize(bounds.outWidth, bounds.outHeight, 150)
    }
    val bitmap = context.contentResolver.openInputStream(uri)?.use { input ->
        BitmapFactory.decodeStream(input, null, options)
    } ?: error("Nao foi possivel ler a imagem.")
    return encodeAvatar(bitmap)
}

private fun encodeAvatar(bitmap: Bitmap): ByteArray {
    val side = minOf(bitmap.width, bitmap.height)
    // Center crop to a square. For example, 400x300 gives side 300, cropX 50 and cropY 0.
    val cropX = (bitmap.width - side) / 2
    val cropY = (bitmap.height - side) / 2
    val cropped = Bitmap.createBitmap(bitmap, cropX, cropY, side, side)
    val scaled = Bitmap.createScaledBitmap(cropped, 150, 150, true)
    // WEBP_LOSSY exists only from API 30; older devices use the deprecated WEBP format.
    val format = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        Bitmap.CompressFormat.WEBP_LOSSY
    } else {
        @Suppress("DEPRECATION")
        Bitmap.CompressFormat.WEBP
    }
    val output = ByteArrayOutputStream()
    // Tries quality 90, 80 and so on down to 20, which is seven attempts, then stops with whatever
    // the last attempt produced.
    var quality = 90
    // Lower the quality step by step until the image fits the size limit.
    do {
        output.reset()
        scaled.compress(format, quality, output)
        quality -= 10
    } while (output.size() > 204800 && quality >= 20)
    // Identity checks avoid recycling a bitmap that createBitmap or createScaledBitmap returned
    // unchanged and that is still needed.
    if (bitmap !== cropped) bitmap.recycle()
    if (cropped !== scaled) cropped.recycle()
    scaled.recycle()
    val bytes = output.toByteArray()
    // If even quality 20 stays above the limit, the whole operation fails.
    if (bytes.size > 204800) {
        error("Nao foi possivel reduzir a imagem para o limite permitido.")
    }
    return bytes
}

private fun extractErrorMessage(body: JsonObject?): String? {
    if (body == null) return null
    // "message" takes precedence over "error".
    return body.readFirstString("message", "error")
}

// Returns the first non-blank string value among the given keys.
private fun JsonObject.readFirstString(vararg keys: String): String? {
    for (key in keys) {
        val element = get(key)
        if (element != null && !element.isJsonNull) {
            // asString throws on objects and arrays, so such values are skipped instead of
            // aborting the lookup.
            val value = runCatching { element.asString }.getOrNull()
            if (value != null && !value.isBlank()) return value
        }
    }
    return null
}

/**
 * Remove o avatar no backend e atualiza o usuario local.
 * Retorna o [User] atualizado ou a falha com a mensagem de erro.
 */
suspend fun removeAvatar(): Result<User> = withContext(Dispatchers.IO) {
    runCatching {
        val response = ApiClient.apiService.deleteAvatar()
        val body = response.body()
        if (!response.isSuccessful) {
            error(extractErrorMessage(body) ?: "Nao foi possivel remover a foto.")
        }
        // The server-side removal has already happened when this login check runs.
        val current = SessionManager.currentUser
            ?: error("Voce precisa estar logado.")
        val updatedUser = current.copy(
            avatarUrl = null,
            updatedAt = System.currentTimeMillis().toString()
        )
        SessionManager.saveUser(updatedUser)
        updatedUser
    }
}

private fun fetchBytes(url: String): ByteArray {
    val request = Request.Builder().url(url).build()
    http.newCall(request).execute().use { response ->
        if (!response.isSuccessful) error("Falha ao baixar o avatar (${response.code}).")
        // Returning inside use still closes the response.
        return response.body?.bytes() ?: error("Avatar vazio.")
    }
}

private fun JsonObject.getJsonObjectOrNull(key: String): JsonObject? =
    runCatching { getAsJsonObject(key) }.getOrNull()

private suspend fun uploadAvatar(bytes: ByteArray): User {
    // Part name, file name and type match the WebP bytes produced by encodeAvatar.
    val body = bytes.toRequestBody("image/webp".toMediaType())
    val multipart = MultipartBody.Part.createFormData("avatar", "avatar.webp", body)
    val response = ApiClient.apiService.uploadAvatar(multipart)
    val payload = response.body()
    if (!response.isSuccessful || payload == null) {
        error(extractErrorMessage(payload) ?: "Nao foi possivel atualizar a foto.")
    }
    // Top-level keys are tried in order first, then the same keys inside a "data" object.
    val avatarUrl = payload.readFirstString("avatar_url", "avatarUrl", "avatar")
        ?: payload.getJsonObjectOrNull("data")?.readFirstString("avatar_url", "avatarUrl", "avatar")
        ?: error(extractErrorMessage(payload) ?: "A API nao retornou a foto atualizada.")
    val current = SessionManager.currentUser
        ?: error("Voce precisa estar logado.")
    val updatedUser = current.copy(
        avatarUrl = avatarUrl,
        updatedAt = System.currentTimeMillis().toString()
    )
    SessionManager.saveUser(updatedUser)
    return updatedUser
}

/**
 * Baixa a imagem externa, reduz para 150x150 WebP e envia para o backend.
 */
suspend fun syncAvatarFromUrl(url: String): Result<User> = withContext(Dispatchers.IO) {
    runCatching {
        val rawBytes = fetchBytes(url)
        // This path decodes at full resolution, unlike the subsampled URI path.
        val bitmap = BitmapFactory.decodeByteArray(rawBytes, 0, rawBytes.size)
            ?: error("N\u00e3o foi poss\u00edvel carregar o avatar.")
        val bytes = encodeAvatar(bitmap)
        uploadAvatar(bytes)
    }
}

/**
 * Prepara a imagem escolhida e envia para o backend.
 */
suspend fun updateAvatarFromUri(context: Context, uri: Uri): Result<User> = withContext(Dispatchers.IO) {
    runCatching {
        // A null type becomes empty and so fails the allowed-type check.
        val mimeType = context.contentResolver.getType(uri).orEmpty()
        val allowedMime = setOf("image/jpeg", "image/png", "image/gif", "image/webp")
        if (mimeType !in allowedMime) error("Use uma imagem JPG, PNG, GIF ou WebP.")
        // If no descriptor opens, the size is -1 and the check passes, leaving the limit to the
        // later decode and compression.
        val sourceSize = context.contentResolver.openAssetFileDescriptor(uri, "r")?.use { it.length } ?: -1L
        if (sourceSize > 10485760L) error("Imagem muito grande. Maximo 10MB.")
        val bytes = readScaledImage(context, uri)
        uploadAvatar(bytes)
    }
}
