/*
 * Empty Gson TypeToken subclass, so the type captured from its generic superclass is plain Object.
 */
package com.miritro.app.data.local.cache;

import com.google.gson.reflect.TypeToken;

public final class ApiCacheStoreKt$read$2 extends TypeToken<Object> {}
