/*
 * Turns server error payloads, HTTP statuses and exceptions into short Portuguese messages for the
 * user. Raw text goes from errorBodyMessage through parseJsonMessage and extractMessage, which dig
 * a message string out of the JSON. That string goes into translateMessage, which normalizes it
 * with normalizeText and matches substrings in English and unaccented Portuguese to pick a fixed
 * message. The callers responseMessage, loginErrorMessage, throwableMessage and messageForStatus
 * each choose a fallback from the status or exception type. translateMessage returns that fallback
 * when the text is blank, generic or looks technical. The object keeps no state of its own.
 */
package app.errormessages

import com.google.gson.JsonElement
import com.google.gson.JsonParser
import retrofit2.Response
import java.io.IOException
import java.net.SocketTimeoutException
import java.text.Normalizer
import java.util.Locale
import java.util.regex.Pattern

object ErrorMessages {
    /**
     * Searches a parsed JSON tree depth-first and returns the first usable text, or null. Only
     * string primitives count, so {"code": 404} yields nothing from the number. An array gives the
     * first element that yields a string. An object tries the direct keys in list order, then
     * recurses into the nested keys. Example: {"errors":[{"detail":"Invalid email"}]} has no
     * direct key, so "errors" is searched and its array returns "Invalid email".
     */
    private fun extractMessage(element: JsonElement?): String? {
        if (element == null || element.isJsonNull) {
            return null
        }
        if (element.isJsonPrimitive) {
            val primitive = element.asJsonPrimitive
            return if (primitive.isString) {
                primitive.asString
            } else {
                null
            }
        }
        if (element.isJsonArray) {
            element.asJsonArray.forEach { item ->
                val message = extractMessage(item)
                if (message != null) {
                    return message
                }
            }
            return null
        }
        if (!element.isJsonObject) {
            return null
        }

        val objectValue = element.asJsonObject
        // Key order sets priority: with both "message" and "error" present, "message" wins. An
        // object or array value is searched recursively, so {"error":{"message":"x"}} gives "x".
        val directKeys = listOf("message", "error", "detail", "reason", "code", "title")
        directKeys.forEach { key ->
            val value = objectValue.get(key)
            if (value != null) {
                // Blank strings are skipped here so a later key can still supply text. A blank
                // string at the top level or inside a bare array is returned as is, and
                // translateMessage treats it as empty.
                val message = extractMessage(value)?.takeIf { it.isNotBlank() }
                if (message != null) {
                    return message
                }
            }
        }

        // Wrapper keys are tried only after every direct key fails, so a top-level message beats
        // one nested under "data".
        val nestedKeys = listOf("errors", "data")
        nestedKeys.forEach { key ->
            val value = objectValue.get(key)
            if (value != null) {
                val message = extractMessage(value)?.takeIf { it.isNotBlank() }
                if (message != null) {
                    return message
                }
            }
        }

        return null
    }

    /**
     * Builds the comparison form used by every rule. NFD splits accented letters into a base
     * letter plus a combining mark, and \p{Mn} strips the marks. Locale.ROOT keeps lowercasing
     * independent of the device language, and underscores and hyphens become spaces. Example:
     * "Código_Inválido" becomes "codigo invalido".
     */
    private fun normalizeText(value: String): String {
        val normalized = Normalizer.normalize(value, Normalizer.Form.NFD)
        val withoutAccents = Pattern.compile("\\p{Mn}+").matcher(normalized).replaceAll("")
        return withoutAccents.lowercase(Locale.ROOT).replace('_', ' ').replace('-', ' ').trim()
    }

    /**
     * Returns the fixed message of the first rule whose substring occurs in the normalized text.
     * If no rule matches, it returns the trimmed original unless the text looks technical, in
     * which case it returns fallback; null or blank input also returns fallback. Order matters
     * because matching is by substring: "username required" is caught before the generic
     * "required", and "invalid content type" before "invalid content".
     */
    fun translateMessage(message: String?, fallback: String): String {
        val trimmed = message?.trim().orEmpty()
        if (trimmed.isBlank()) {
            return fallback
        }

        val normalized = normalizeText(trimmed)
        // These are exact matches only: such generic phrases carry no detail, so the caller's
        // status-based fallback is shown.
        if (normalized == "server error" || normalized == "internal error") {
            return fallback
        }

        if (
            normalized.contains("invalid credentials") ||
            normalized.contains("credenciais invalidas")
        ) {
            return "Email, usuário ou senha incorretos."
        }
        if (
            normalized.contains("email not verified") ||
            normalized.contains("conta ainda nao foi verificada")
        ) {
            return "Sua conta ainda não foi verificada. Verifique seu email."
        }
        if (
            normalized.contains("requires verification") ||
            normalized.contains("precisa verificar")
        ) {
            return "Confirme o código enviado por email para ativar sua conta."
        }
        // Example: "EMAIL_ALREADY_EXISTS" normalizes to "email already exists" and lands here.
        if (
            normalized.contains("email already") ||
            normalized.contains("email exists") ||
            normalized.contains("email ja cadastrado") ||
            normalized.contains("email cadastrado") ||
            normalized.contains("duplicate email")
        ) {
            return "Este email já está cadastrado. Entre na conta ou recupere a senha."
        }
        if (
            normalized.contains("username already") ||
            normalized.contains("usuario ja existe") ||
            normalized.contains("nome de usuario ja")
        ) {
            return "Esse nome de usuário já está em uso."
        }
        if (
            normalized.contains("invalid email") ||
            normalized.contains("email invalido")
        ) {
            return "Informe um email válido."
        }
        if (
            normalized.contains("password too short") ||
            normalized.contains("senha curta") ||
            normalized.contains("minimo 8")
        ) {
            return "A senha precisa ter pelo menos 8 caracteres."
        }
        if (
            normalized.contains("weak password") ||
            normalized.contains("senha fraca")
        ) {
            return "Escolha uma senha mais segura."
        }
        if (
            normalized.contains("passwords do not match") ||
            normalized.contains("senhas nao conferem") ||
            normalized.contains("senhas nao coincidem")
        ) {
            return "As senhas não coincidem."
        }
        if (
            normalized.contains("invalid code") ||
            normalized.contains("code invalid") ||
            normalized.contains("codigo invalido")
        ) {
            return "Código inválido. Confira os números e tente novamente."
        }
        if (
            normalized.contains("expired code") ||
            normalized.contains("code expired") ||
            normalized.contains("codigo expirado")
        ) {
            return "Esse código expirou. Solicite um novo código."
        }
        if (
            normalized.contains("user not found") ||
            normalized.contains("usuario nao encontrado") ||
            normalized.contains("conta nao encontrada")
        ) {
            return "Não encontramos uma conta com esses dados."
        }
        // The bare "suspended" here and "inactive" below match anywhere in the text, so any
        // message containing those words maps to the account-state texts.
        if (
            normalized.contains("account suspended") ||
            normalized.contains("conta suspensa") ||
            normalized.contains("suspended")
        ) {
            return "Sua conta foi suspensa. Entre em contato com o suporte."
        }
        if (
            normalized.contains("account inactive") ||
            normalized.contains("conta inativa") ||
            normalized.contains("inactive")
        ) {
            return "Sua conta está inativa. Entre em contato com o suporte."
        }
        if (
            normalized.contains("device limit") ||
            normalized.contains("limite de dispositivo")
        ) {
            return "Limite de dispositivos atingido para este plano."
        }
        if (normalized.contains("username required")) {
            return "Configure seu nome de usuário antes de publicar."
        }
        if (
            normalized.contains("moderation unavailable") ||
            normalized.contains("validar seu conteudo")
        ) {
            return "Não foi possível validar seu conteúdo agora. Tente novamente em instantes."
        }
        if (
            normalized.contains("content id required") ||
            normalized.contains("invalid content type")
        ) {
            return "Este conteúdo não está disponível para esta ação."
        }
        if (normalized.contains("conteudo mencionado")) {
            return "Esse título não está disponível para marcar agora. Publique sem marcar ou escolha outro."
        }
        if (
            normalized.contains("inappropriate content") ||
            normalized.contains("conteudo improprio")
        ) {
            return "Essa imagem não é permitida."
        }
        if (
            normalized.contains("mime mismatch") ||
            normalized.contains("nao corresponde ao tipo")
        ) {
            return "O arquivo enviado não corresponde ao tipo informado."
        }
        if (normalized.contains("comment too short")) {
            return "Escreva pelo menos 3 caracteres."
        }
        if (normalized.contains("comment too long")) {
            return "O comentário está grande demais."
        }
        if (normalized.contains("parent comment not found")) {
            return "Esse comentário não está mais disponível."
        }
        if (normalized.contains("parent content mismatch")) {
            return "Essa resposta não pertence a este conteúdo."
        }
        if (normalized.contains("too fast")) {
            return "Aguarde alguns segundos antes de tentar novamente."
        }
        // A Portuguese wait message about posting is returned trimmed, keeping its own accents and
        // casing instead of a fixed text.
        if (normalized.contains("aguarde") && normalized.contains("post")) {
            return trimmed
        }
        if (normalized.contains("rate limit") || normalized.contains("too many")) {
            return "Muitas tentativas. Aguarde um pouco."
        }
        if (
            normalized.contains("invalid content") ||
            normalized.contains("spam detected")
        ) {
            return "O texto contém conteúdo não permitido."
        }
        // Catch-all for missing fields. It sits after every more specific "required" rule above.
        if (normalized.contains("required") || normalized.contains("obrigatorio")) {
            return "Preencha os campos obrigatórios para continuar."
        }

        // Last gate for unmatched text; any of the following returns fallback. The first is text
        // naming URLs or database, parsing or network terms. The second is raw text containing an
        // underscore, checked on trimmed because normalization already turned underscores into
        // spaces. The third is a whole normalized text of 2 to 40 lowercase letters, digits and
        // spaces. Example: "conta bloqueada" matches the pattern and gives fallback, while "conta
        // bloqueada." fails it because of the period and is shown.
        val looksTechnical =
            listOf(
                "http://",
                "https://",
                "edgecore",
                "api.dataverse",
                "sql",
                "database",
                "banco",
                "db",
                "postgres",
                "constraint",
                "relation",
                "column",
                "query",
                "prisma",
                "exception",
                "stacktrace",
                "json",
                "malformed",
                "expected ",
                " at line ",
                " path ",
                "failed to connect",
                "connection refused",
                "unable to resolve host",
                "timeout",
                "socket",
            ).any { normalized.contains(it) } ||
                trimmed.contains('_') ||
                Pattern.compile("[a-z0-9 ]{2,40}").matcher(normalized).matches()
        return if (looksTechnical) fallback else trimmed
    }

    /**
     * Returns null for null or blank input, for text that fails to parse, or when extractMessage
     * finds nothing. runCatching turns any parse exception into null.
     */
    fun parseJsonMessage(json: String?): String? {
        if (json.isNullOrBlank()) {
            return null
        }
        return runCatching {
            val root = JsonParser().parse(json)
            extractMessage(root)
        }.getOrNull()
    }

    /**
     * string() consumes the OkHttp body stream, so the text is available to one read per response.
     * Any read failure becomes null, which translateMessage treats as missing.
     */
    fun errorBodyMessage(response: Response<*>): String? {
        val errorBody = runCatching { response.errorBody()?.string() }.getOrNull()
        return parseJsonMessage(errorBody)
    }

    /**
     * SocketTimeoutException is itself an IOException, so its branch must come first or timeouts
     * would get the generic connection text. Other throwables have their localized message run
     * through translateMessage.
     */
    fun throwableMessage(throwable: Throwable): String {
        return when (throwable) {
            is SocketTimeoutException -> "A conexão demorou demais. Tente novamente."
            is IOException -> "Falha de conexão. Verifique sua internet."
            else -> translateMessage(throwable.localizedMessage, "Erro inesperado. Tente novamente.")
        }
    }

    /**
     * Picks a fallback from the HTTP code, then lets a recognized server message replace it. when
     * takes the first matching branch, so 503 gets its own text before the 500..599 range.
     * Example: a 500 with {"message":"Internal error"} ends with "Servidor indisponível no
     * momento.". A 409 with {"message":"Email already registered"} gets the email-taken text.
     */
    fun responseMessage(response: Response<*>): String {
        val fallback = when (response.code()) {
            400 -> "Verifique os dados e tente novamente."
            401 -> "Sua sessão expirou. Entre novamente."
            403 -> "Você não tem permissão para esta ação."
            404 -> "Não encontramos essa informação."
            408 -> "A conexão demorou demais. Tente novamente."
            409 -> "Essa informação já está em uso."
            422 -> "Algum dado está incorreto. Confira e tente de novo."
            429 -> "Muitas tentativas. Aguarde um pouco."
            503 -> "Serviço temporariamente indisponível. Tente novamente em instantes."
            in 500..599 -> "Servidor indisponível no momento."
            else -> "Não foi possível concluir a ação."
        }
        return translateMessage(errorBodyMessage(response), fallback)
    }

    /**
     * Message keywords are checked before the status, so an account-state message wins over the
     * code. The keywords "verificada", "dispositivo", "suspensa" and "inativa" are broader than
     * translateMessage's phrases. With a null or unmatched message the status decides, and 400 and
     * 401 both mean wrong credentials. Example: status 401 with "Invalid credentials" matches no
     * keyword and returns the 401 text.
     */
    fun loginErrorMessage(status: Int?, serverMessage: String?): String {
        val normalized = normalizeText(serverMessage.orEmpty())
        return when {
            normalized.contains("email not verified") || normalized.contains("verificada") ->
                "Sua conta ainda não foi verificada. Verifique seu email antes de entrar."
            normalized.contains("device limit") || normalized.contains("dispositivo") ->
                translateMessage(serverMessage, "Limite de dispositivos atingido para este plano.")
            normalized.contains("suspended") || normalized.contains("suspensa") ->
                "Sua conta foi suspensa. Entre em contato com o suporte."
            normalized.contains("inactive") || normalized.contains("inativa") ->
                "Sua conta está inativa. Entre em contato com o suporte."
            status == 401 -> "Email, usuário ou senha incorretos."
            status == 400 -> "Email, usuário ou senha incorretos."
            status == 403 -> translateMessage(serverMessage, "Você não tem permissão para entrar nesta conta.")
            status == 429 -> "Muitas tentativas. Aguarde um pouco e tente novamente."
            // The null check smart-casts status to Int so the range test compiles.
            status != null && status in 500..599 -> "Não foi possível entrar agora. Tente novamente em instantes."
            else -> translateMessage(serverMessage, "Não foi possível entrar. Verifique os dados e tente novamente.")
        }
    }

    /**
     * 404 and 5xx answers ignore serverMessage entirely. Any other status, null included, shows a
     * translated server message or the generic load failure.
     */
    fun messageForStatus(status: Int?, serverMessage: String?): String {
        return when (status) {
            404 -> "Este conteúdo não está disponível no momento."
            in 500..599 -> "Não foi possível carregar este conteúdo agora."
            else -> translateMessage(serverMessage, "Não foi possível carregar este conteúdo.")
        }
    }
}
