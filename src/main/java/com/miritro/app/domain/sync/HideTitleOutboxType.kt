/*
 * Gson TypeToken capturing LinkedHashMap<String, WatchProgressDto> so Gson deserializes into the
 * generic map type.
 */
package com.miritro.app.domain.sync

import com.miritro.app.models.WatchProgressDto
import com.google.gson.reflect.TypeToken

private class HideTitleOutboxType : TypeToken<LinkedHashMap<String, WatchProgressDto>>()
