/*
 * Gson TypeToken capturing LinkedHashMap<String, WatchedMarkDto>, whose insertion-ordered map type
 * is otherwise erased.
 */
package com.miritro.app.domain.sync

import com.miritro.app.models.WatchedMarkDto
import com.google.gson.reflect.TypeToken

private class EnqueueMarkOutboxType : TypeToken<LinkedHashMap<String, WatchedMarkDto>>()
