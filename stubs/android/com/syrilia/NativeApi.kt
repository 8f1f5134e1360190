// Stand-in for another product's native bridge (com.syrilia.NativeApi, a native library not in
// this tree): only the members the app calls, doing nothing. It grants no access to anything.
package com.syrilia

import android.content.Context

object NativeApi {
    fun init(context: Context) {}

    fun logout() {}
}
