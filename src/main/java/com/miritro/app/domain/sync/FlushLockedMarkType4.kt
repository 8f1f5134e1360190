/*
 * Gson TypeToken capturing LinkedHashMap<String, WatchedMarkDto> so the erased type reaches Gson.
 */
package com.miritro.app.domain.sync

import com.miritro.app.models.WatchedMarkDto
import com.google.gson.reflect.TypeToken

private class FlushLockedMarkType4 : TypeToken<LinkedHashMap<String, WatchedMarkDto>>()
