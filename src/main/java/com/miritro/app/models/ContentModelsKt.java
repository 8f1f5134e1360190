package com.miritro.app.models;

import com.google.gson.JsonElement;

public final class ContentModelsKt {
    /** Extrai o campo {@code key} de um objeto JSON como texto não vazio; devolve null caso contrário. */
    static final String asProfileString(JsonElement element, String key) {
        // A null element yields null instead of throwing.
        if (element == null) {
            return null;
        }
        // Any exception during JSON access is swallowed and yields null, so callers never see
        // parse errors.
        try {
            if (element.isJsonObject()) {
                JsonElement value = element.getAsJsonObject().get(key);
                if (value != null && value.isJsonPrimitive()) {
                    // A numeric primitive comes back as text too, e.g. 42 gives "42".
                    String text = value.getAsString();
                    if (text != null && !text.isBlank()) {
                        return text;
                    }
                }
            }
            return null;
        } catch (Throwable e) {
            return null;
        }
    }

    /** Lê um número diretamente ou a partir do campo {@code key} de um objeto JSON; devolve null caso contrário. */
    static final Integer asProfileInt(JsonElement element, String key) {
        if (element == null) {
            return null;
        }
        try {
            // A bare number is returned whatever key is given; key is only consulted for objects.
            if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isNumber()) {
                return element.getAsInt();
            }
            if (element.isJsonObject()) {
                JsonElement value = element.getAsJsonObject().get(key);
                if (value != null && value.isJsonPrimitive() && value.getAsJsonPrimitive().isNumber()) {
                    return value.getAsInt();
                }
            }
            return null;
        } catch (Throwable e) {
            return null;
        }
    }
}
