// Stand-in for the Google Cast framework (play-services-cast-framework, not served by Maven
// Central): there are no Google Play services here, so the shared context is never created.
package com.google.android.gms.cast.framework

import android.content.Context
import com.google.android.gms.tasks.Task
import java.util.concurrent.Executor

class CastContext private constructor() {
    companion object {
        /**
         * Always a failed task, even on devices with Play services.
         */
        fun getSharedInstance(context: Context, executor: Executor): Task<CastContext> =
            Task.forException(IllegalStateException("Google Play services are not available"))
    }
}
