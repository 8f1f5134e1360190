/*
 * Gson TypeToken capturing LinkedHashMap<String, WatchedMarkDto> for generic-safe Gson
 * deserialization.
 */
package com.miritro.app.domain.sync

import com.miritro.app.models.WatchedMarkDto
import com.google.gson.reflect.TypeToken

private class FlushLockedMarkType3 : TypeToken<LinkedHashMap<String, WatchedMarkDto>>()
