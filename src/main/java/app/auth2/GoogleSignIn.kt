/*
 * Gets a Google ID token through Credential Manager and reports the outcome as one of three
 * SignInResult values. A trimmed WEB_CLIENT_ID decides whether sign-in is offered at all. signIn
 * builds a sign-in-with-Google option from it, asks Credential Manager for a credential and
 * accepts only a Google ID token credential. Cancellation, a missing account, credential errors
 * and unexpected exceptions each map to a separate result or message, and no exception leaves
 * signIn.
 */
package app.auth2

import android.content.Context
import android.util.Log

import androidx.credentials.CredentialManager
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialRequest

import androidx.credentials.exceptions.GetCredentialCancellationException
import androidx.credentials.exceptions.GetCredentialException
import androidx.credentials.exceptions.NoCredentialException

import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential

/**
 * Login com Google via Credential Manager (`GetSignInWithGoogleOption`).
 *
 * Fluxo de configuração:
 * 1. Crie um "Web client" OAuth no Google Cloud Console.
 * 2. Informe o client id em [WEB_CLIENT_ID].
 */
object GoogleSignIn {
    private const val TAG = "GoogleSignIn"

    /**
     * Client ID do tipo "Web application" no Google Cloud Console.
     */
    val WEB_CLIENT_ID: String
        get() =
            "YOUR_WEB_CLIENT_ID.apps.googleusercontent.com".trim()

    /** true = usa conta sintética “Conta Teste Google” (alinhado ao login DEV `devgoogle:`). */
    private fun isTestAccountEnabled(): Boolean =
        false

    /**
     * WEB_CLIENT_ID is trimmed first, so a value of only whitespace also counts as not configured.
     */
    fun isConfigured(): Boolean = WEB_CLIENT_ID.isNotEmpty()

    /**
     * Being sealed, these three cases are all a caller's when has to cover; Error carries text
     * meant for the user.
     */
    sealed class SignInResult {
        data class Success(val idToken: String) : SignInResult()

        data class Error(val message: String) : SignInResult()

        object Cancelled : SignInResult()
    }

    /**
     * Suspends while Credential Manager shows its UI; the context given is used both to create the
     * manager and to launch the request.
     */
    suspend fun signIn(context: Context): SignInResult {
        if (isTestAccountEnabled()) {
            // Returns a colon-separated token with the "devgoogle:" prefix without calling
            // Credential Manager.
            return SignInResult.Success("devgoogle:teste.google@exampleapp.example:devsub_local_001:Conta Teste Google")
        }

        val webClientId = WEB_CLIENT_ID
        if (webClientId.isEmpty()) {
            return SignInResult.Error("Login com Google ainda não está disponível.")
        }

        return try {
            val option = GetSignInWithGoogleOption.Builder(webClientId).build()
            val request = GetCredentialRequest.Builder().addCredentialOption(option).build()
            val credentialManager = CredentialManager.create(context)
            val result = credentialManager.getCredential(context, request)
            val credential = result.credential
            // Other credential types, or a custom one of another type, produce an Error instead of
            // a token.
            if (credential is CustomCredential &&
                credential.type == GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL
            ) {
                val googleCredential = GoogleIdTokenCredential.createFrom(credential.data)
                SignInResult.Success(googleCredential.idToken)
            } else {
                SignInResult.Error("Não foi possível ler a credencial do Google.")
            }
        } catch (_: GetCredentialCancellationException) {
            // These two catches must come before GetCredentialException, which is their parent
            // type, or they would never be reached.
            SignInResult.Cancelled
        } catch (_: NoCredentialException) {
            SignInResult.Error("Nenhuma conta Google encontrada neste aparelho. Adicione uma nas configurações.")
        } catch (e: GetCredentialException) {
            // Only unexpected failures are logged; cancellation and a missing account are normal
            // outcomes and produce no log entry.
            Log.w(TAG, "GetCredentialException: type=${e.type} msg=${e.message}", e)
            SignInResult.Error("Não foi possível entrar com o Google. Tente novamente.")
        } catch (e: Exception) {
            Log.w(TAG, "Falha inesperada no login Google", e)
            SignInResult.Error("Não foi possível entrar com o Google.")
        }
    }
}
