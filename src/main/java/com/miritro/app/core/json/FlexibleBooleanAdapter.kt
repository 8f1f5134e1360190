/*
 * Gson deserializer that turns loosely typed JSON into a nullable Boolean. JSON booleans pass
 * through unchanged, numbers are true when non-zero, and a fixed set of trimmed, lowercased words
 * maps to true or false. Null, objects, arrays and unrecognised strings all yield null.
 */
package com.miritro.app.core.json

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import java.lang.reflect.Type
import java.util.Locale

class FlexibleBooleanAdapter : JsonDeserializer<Boolean?> {
    override fun deserialize(
        element: JsonElement?,
        type: Type?,
        context: JsonDeserializationContext?,
    ): Boolean? {
        if (element == null || element.isJsonNull) return null
        if (!element.isJsonPrimitive) return null

        val primitive = element.asJsonPrimitive
        if (primitive.isBoolean) return primitive.asBoolean
        // The value is truncated through asInt, so 0.5 reads as 0 and gives false, while 2 or -1
        // give true.
        if (primitive.isNumber) return primitive.asInt != 0
        if (!primitive.isString) return null

        // Accepts English and Portuguese words; anything unrecognised maps to null.
        return when (primitive.asString.trim().lowercase()) {
            "true", "1", "yes", "sim", "active", "ativo" -> true
            "false", "0", "no", "nao", "não", "inactive", "inativo" -> false
            else -> null
        }
    }
}
