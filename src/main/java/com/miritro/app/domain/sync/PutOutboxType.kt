/*
 * Gson TypeToken for LinkedHashMap<String, Any>, keeping insertion order; values stay untyped Gson
 * defaults.
 */
package com.miritro.app.domain.sync

import com.google.gson.reflect.TypeToken

private class PutOutboxType : TypeToken<LinkedHashMap<String, Any>>()
