/*
 * Gson TypeToken for LinkedHashMap<String, Any>, keeping key order; values get Gson's default
 * types.
 */
package com.miritro.app.domain.sync

import com.google.gson.reflect.TypeToken

private class FlushKindOutboxType2 : TypeToken<LinkedHashMap<String, Any>>()
