/*
 * Gson TypeToken for LinkedHashMap<String, Any>; values deserialize as Gson's default maps, lists,
 * strings, numbers.
 */
package com.miritro.app.domain.sync

import com.google.gson.reflect.TypeToken

private class LoadOutboxType : TypeToken<LinkedHashMap<String, Any>>()
