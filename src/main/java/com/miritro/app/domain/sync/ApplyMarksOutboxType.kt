/*
 * Gson TypeToken capturing LinkedHashMap<String, WatchedMarkDto>, a generic type erased at
 * runtime, so Gson can deserialize it.
 */
package com.miritro.app.domain.sync

import com.miritro.app.models.WatchedMarkDto
import com.google.gson.reflect.TypeToken

private class ApplyMarksOutboxType : TypeToken<LinkedHashMap<String, WatchedMarkDto>>()
