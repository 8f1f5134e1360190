package cast

import android.content.Context
import com.google.android.gms.cast.framework.CastContext
import java.util.concurrent.Executor

/** Creates the shared Cast context off the main thread; a device without Cast support fails here. */
object CastSetup {
    fun init(context: Context, executor: Executor) {
        CastContext.getSharedInstance(context.applicationContext, executor)
    }
}
