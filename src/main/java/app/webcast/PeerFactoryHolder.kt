/*
 * Keeps one PeerConnectionFactory per process, created on first request under a lock.
 */
package app.webcast

import android.content.Context
import org.webrtc.PeerConnectionFactory

/**
 * Instância única do `PeerConnectionFactory`, inicializada e criada sob demanda na primeira
 * chamada e reaproveitada nas seguintes.
 */
object PeerFactoryHolder {

    @Volatile private var factory: PeerConnectionFactory? = null

    @Synchronized
    fun getOrCreate(ctx: Context): PeerConnectionFactory {
        // Later calls return the stored factory without initializing again.
        factory?.let { return it }
        // Uses the application context, so a passed Activity is not kept.
        PeerConnectionFactory.initialize(
            PeerConnectionFactory.InitializationOptions.builder(ctx.applicationContext)
                .createInitializationOptions(),
        )
        return PeerConnectionFactory.builder()
            .createPeerConnectionFactory()
            .also { factory = it }
    }

}
