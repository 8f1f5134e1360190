/*
 * Gson TypeToken capturing LinkedHashMap<String, WatchProgressDto>, preserving the generic type
 * erased at runtime.
 */
package com.miritro.app.domain.sync

import com.miritro.app.models.WatchProgressDto
import com.google.gson.reflect.TypeToken

private class FlushLockedProgressType2 : TypeToken<LinkedHashMap<String, WatchProgressDto>>()
