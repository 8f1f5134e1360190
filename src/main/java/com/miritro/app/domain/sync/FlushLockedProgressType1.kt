/*
 * Gson TypeToken capturing LinkedHashMap<String, WatchProgressDto> for deserializing an ordered
 * progress map.
 */
package com.miritro.app.domain.sync

import com.miritro.app.models.WatchProgressDto
import com.google.gson.reflect.TypeToken

private class FlushLockedProgressType1 : TypeToken<LinkedHashMap<String, WatchProgressDto>>()
