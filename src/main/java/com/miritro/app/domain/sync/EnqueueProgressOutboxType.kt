/*
 * Gson TypeToken capturing LinkedHashMap<String, WatchProgressDto> so its generic type survives
 * erasure.
 */
package com.miritro.app.domain.sync

import com.miritro.app.models.WatchProgressDto
import com.google.gson.reflect.TypeToken

private class EnqueueProgressOutboxType : TypeToken<LinkedHashMap<String, WatchProgressDto>>()
