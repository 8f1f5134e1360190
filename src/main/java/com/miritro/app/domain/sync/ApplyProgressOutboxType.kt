/*
 * Gson TypeToken that keeps the erased generic type LinkedHashMap<String, WatchProgressDto> for
 * deserializing.
 */
package com.miritro.app.domain.sync

import com.miritro.app.models.WatchProgressDto
import com.google.gson.reflect.TypeToken

private class ApplyProgressOutboxType : TypeToken<LinkedHashMap<String, WatchProgressDto>>()
