package app.auth2

import com.miritro.app.network.ApiService
import com.miritro.app.update.AppUpdateManager
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The Retrofit client of [ApiService] on the app's backend. Every request carries the session's
 * bearer token (when there is one) and the app's identity headers.
 */
object ApiClient {
    val baseUrl: String by lazy { AppUpdateManager.BACKEND_URL.trimEnd('/') + "/" }

    val httpClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .addInterceptor { chain ->
                val request = chain.request().newBuilder()
                    .header("X-App-Token", SessionManager.getDeviceFingerprint())
                    .header("X-Package-Name", SessionManager.getAppPackage())
                    .header("X-Device-Type", "android")
                    .apply { SessionManager.getAuthToken()?.let { header("Authorization", "Bearer $it") } }
                    .build()
                chain.proceed(request)
            }
            .build()
    }

    val apiService: ApiService by lazy {
        Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(httpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ApiService::class.java)
    }

    /** A path from the backend as a full URL; absolute URLs and null pass unchanged. */
    fun resolveUrl(path: String?): String? {
        val value = path?.trim()?.takeIf { it.isNotEmpty() } ?: return path
        if (value.startsWith("http://") || value.startsWith("https://")) return value
        return baseUrl + value.trimStart('/')
    }
}
