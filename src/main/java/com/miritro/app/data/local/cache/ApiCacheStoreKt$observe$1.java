/*
 * Empty Gson TypeToken subclass; the type it captures is its superclass type argument, Object.
 */
package com.miritro.app.data.local.cache;

import com.google.gson.reflect.TypeToken;

public final class ApiCacheStoreKt$observe$1 extends TypeToken<Object> {}
