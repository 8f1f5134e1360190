/*
 * Gson TypeToken for LinkedHashMap<String, Any>; values parse into Gson's default types, not DTOs.
 */
package com.miritro.app.domain.sync

import com.google.gson.reflect.TypeToken

private class FlushKindOutboxType : TypeToken<LinkedHashMap<String, Any>>()
