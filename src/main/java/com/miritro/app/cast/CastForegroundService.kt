/*
 * Keeps an ongoing media notification and a MediaSessionCompat in step with the state read from
 * CastManager while casting to a TV. A start goes through the companion's start(), which bumps
 * serviceState and launches the service. onStartCommand then publishes a snapshot, enters the
 * foreground, acquires the locks and starts a 500 ms poll loop. Buttons in the notification return
 * as service intents that command castController and force a refresh, while session callbacks
 * command castController directly. Republishing happens only on a change or a position drift,
 * measured against lastSnapshot and lastUpdateTime. Artwork loads asynchronously through Coil and
 * forces a refresh once it arrives.
 */
package com.miritro.app.cast

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.os.SystemClock
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat

import androidx.core.app.NotificationCompat
import androidx.core.graphics.drawable.toBitmap
import androidx.media.app.NotificationCompat.MediaStyle

import com.syrilia.NativeApi
import com.miritro.app.MainActivity
import com.miritro.app.R

import app.cast.CastDiagnostics
import app.cast.PendingCounter
import app.cast.PlaybackLocks

import coil.Coil
import coil.request.ImageRequest
import coil.request.SuccessResult

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Notificação de mídia que segue a transmissão para a TV; lê o estado do
 * [CastManager] que controla a TV.
 */
class CastForegroundService : Service() {

    /**
     * One poll's view of the controller; data-class equality, with positionMs zeroed out, is how
     * updateNotification detects a state change.
     */
    private data class Snap(
        val meta: CastManager.NowPlaying?,
        val device: String?,
        val connected: Boolean,
        val playing: Boolean,
        val durationMs: Long,
        val positionMs: Long,
    )

    /**
     * Fallback title used when nowPlaying has no title; onStartCommand replaces it only when the
     * start intent carries EXTRA_TITLE.
     */
    @Volatile
    private var title: String = NativeApi.text("CineLumes")

    private val castController: CastManager by lazy { CastManager.getInstance(this) }
    /**
     * All coroutines run on the main thread, so the mutable fields below are read and written only
     * there, alongside onStartCommand.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    private val serviceHelper: PlaybackLocks by lazy { PlaybackLocks(this, "cast") }

    private var mediaSession: MediaSessionCompat? = null
    private var pollJob: Job? = null
    private var artworkJob: Job? = null
    private var artworkUrl: String? = null
    private var artwork: Bitmap? = null
    /**
     * Last published snapshot and its elapsedRealtime stamp; together they give the baseline for
     * estimating where playback should be now.
     */
    private var lastSnapshot: Snap? = null
    private var lastUpdateTime: Long = 0L

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        // If creating the session throws, mediaSession stays null: updateMediaSession then does
        // nothing and MediaStyle gets a null token.
        mediaSession = runCatching {
            MediaSessionCompat(this, NativeApi.text("MiriTroCast")).apply {
                setCallback(object : MediaSessionCompat.Callback() {
                    override fun onPlay() {
                        castController.resumePlayback()
                    }

                    override fun onPause() {
                        castController.pausePlayback()
                    }

                    override fun onFastForward() {
                        castController.seekRelative(10_000L)
                    }

                    override fun onRewind() {
                        castController.seekRelative(-10_000L)
                    }

                    // pos is an absolute position in milliseconds, passed through unchanged.
                    override fun onSeekTo(pos: Long) {
                        castController.seekTo(pos)
                    }

                    override fun onStop() {
                        castController.stopCast()
                    }

                    // These strings must match the custom action ids registered in
                    // updateMediaSession; any other action is ignored.
                    override fun onCustomAction(action: String?, extras: Bundle?) {
                        when (action) {
                            "cast_back10" -> castController.seekRelative(-10_000L)
                            "cast_fwd10" -> castController.seekRelative(10_000L)
                            "cast_stop" -> castController.stopCast()
                        }
                    }
                })
                // Marks playback as remote with a fixed-volume provider, so the system routes
                // volume to the session rather than to local streams.
                setPlaybackToRemote(CastVolumeProvider())
                setActive(true)
            }
        }.getOrNull()
    }

    /**
     * Releases the locks, then cancels the scope, which ends the poll loop and any artwork load
     * before the session is deactivated and released.
     */
    override fun onDestroy() {
        serviceHelper.releaseLocks()
        scope.cancel()
        mediaSession?.let {
            it.isActive = false
            it.release()
        }
        mediaSession = null
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // The three button actions only act and refresh; they return before the title,
        // startForeground and serviceState handling below.
        when (intent?.action) {
            ACTION_CAST_TOGGLE -> {
                castController.togglePlayback()
                requestRefresh()
                return START_NOT_STICKY
            }
            ACTION_CAST_BACK10 -> {
                castController.seekRelative(-10_000L)
                requestRefresh()
                return START_NOT_STICKY
            }
            ACTION_CAST_FWD10 -> {
                castController.seekRelative(10_000L)
                requestRefresh()
                return START_NOT_STICKY
            }
        }

        // A start without the extra keeps the previous title.
        title = intent?.getStringExtra(EXTRA_TITLE) ?: title
        val snapshot = buildSnapshot()
        updateMediaSession(snapshot)

        // startForeground can throw on newer Android versions, so failure is caught and turned
        // into a diagnostic log plus stopSelf.
        val started = runCatching {
            startForeground(NOTIFICATION_ID, buildNotification(snapshot))
        }.isSuccess
        // finish() is called whether or not startForeground succeeded, and its result decides
        // whether a stop arrived while this start was pending.
        val stopRequested = serviceState.finish()
        if (!started) {
            CastDiagnostics.log("FGS_FAIL", "service=cast")
            stopSelf()
            return START_NOT_STICKY
        }
        if (stopRequested) {
            stopSelf()
            return START_NOT_STICKY
        }
        serviceHelper.acquireLocks()
        lastSnapshot = snapshot
        lastUpdateTime = SystemClock.elapsedRealtime()

        // Repeated starts reuse the running loop instead of launching a second one.
        if (pollJob?.isActive != true) {
            // Atualização periódica enquanto o serviço estiver ativo.
            pollJob = scope.launch {
                while (isActive) {
                    delay(500)
                    updateNotification(force = false)
                }
            }
        }
        return START_NOT_STICKY
    }

    private fun buildSnapshot(): Snap {
        // The device name falls back to the pending device, but connected is true only once
        // selectedDevice is set.
        return Snap(
            meta = castController.nowPlaying,
            device = castController.selectedDevice?.name
                ?: castController.getPendingDevice()?.name,
            connected = castController.selectedDevice != null,
            playing = castController.isPlaying,
            durationMs = castController.duration,
            positionMs = castController.position,
        )
    }

    private fun updateNotification(force: Boolean) {
        // Só republica quando forçado, quando o estado mudou ou quando a posição
        // se afastou da estimada em 2 s ou mais.
        val snapshot = buildSnapshot()
        val meta = snapshot.meta
        updateArtwork(meta?.artworkUrl)

        val prev = lastSnapshot
        // Zeroing positionMs on both sides means normal progress of the position alone never
        // counts as a change.
        val stateChanged = prev == null || prev.copy(positionMs = 0) != snapshot.copy(positionMs = 0)
        val estimatePos = if (prev != null) {
            // Example: prev was playing at 30 000 ms and 500 ms have passed, so the estimate is 30
            // 500. A reading of 31 000 differs by 500 and is skipped, while a seek to 60 000
            // differs by 29 500 and republishes.
            if (prev.playing) prev.positionMs + (SystemClock.elapsedRealtime() - lastUpdateTime)
            else prev.positionMs
        } else 0L
        val positionJumped = kotlin.math.abs(estimatePos - snapshot.positionMs) >= 2000L

        if (force || stateChanged || positionJumped) {
            updateMediaSession(snapshot)
            runCatching {
                (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
                    .notify(NOTIFICATION_ID, buildNotification(snapshot))
            }
            lastSnapshot = snapshot
            lastUpdateTime = SystemClock.elapsedRealtime()
        }
    }

    /**
     * Runs a forced update. With Main.immediate, a call from the main thread executes it right
     * away rather than on a later dispatch.
     */
    private fun requestRefresh(): Job {
        return scope.launch {
            updateNotification(force = true)
        }
    }

    /**
     * A repeated URL, including null twice, is a no-op. A new URL clears the old bitmap and
     * cancels the previous load before starting another.
     */
    private fun updateArtwork(url: String?) {
        if (url == artworkUrl) return
        artworkUrl = url
        artwork = null
        artworkJob?.cancel()
        if (url == null || url.isBlank()) return
        artworkJob = scope.launch {
            // Asks for a software bitmap at 640x360, because it is handed to both the notification
            // and the session metadata.
            val request = ImageRequest.Builder(this@CastForegroundService)
                .data(url)
                .size(640, 360)
                .allowHardware(false)
                .build()
            val result = runCatching { 
                Coil.imageLoader(this@CastForegroundService).execute(request) 
            }.getOrNull() as? SuccessResult ?: return@launch
            val bitmap = runCatching { 
                result.drawable.toBitmap() 
            }
                .getOrNull() ?: return@launch
            // The URL may have changed while the load was running; a stale result is dropped
            // instead of overwriting newer artwork.
            if (artworkUrl == url) {
                artwork = bitmap
                updateNotification(force = true)
            }
        }
    }

    /**
     * Pushes the metadata and playback state for a snapshot. Failures are swallowed so a session
     * error cannot stop the notification path.
     */
    private fun updateMediaSession(snapshot: Snap) {
        val session = mediaSession ?: return
        val meta = snapshot.meta
        runCatching {
            session.setMetadata(
                MediaMetadataCompat.Builder()
                    .putString(MediaMetadataCompat.METADATA_KEY_TITLE, meta?.title ?: title)
                    .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, meta?.subtitle.orEmpty())
                    .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, meta?.subtitle.orEmpty())
                    .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, snapshot.durationMs.takeIf { it > 0 } ?: -1L)
                    .apply { artwork?.let { putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, it) } }
                    .build(),
            )
            // While no device is selected the state is CONNECTING, even if isPlaying reports true.
            val state = when {
                !snapshot.connected -> PlaybackStateCompat.STATE_CONNECTING
                snapshot.playing -> PlaybackStateCompat.STATE_PLAYING
                else -> PlaybackStateCompat.STATE_PAUSED
            }
            session.setPlaybackState(
                PlaybackStateCompat.Builder()
                    .setActions(
                        PlaybackStateCompat.ACTION_PLAY or
                            PlaybackStateCompat.ACTION_PAUSE or
                            PlaybackStateCompat.ACTION_PLAY_PAUSE or
                            PlaybackStateCompat.ACTION_STOP or
                            PlaybackStateCompat.ACTION_SEEK_TO or
                            PlaybackStateCompat.ACTION_FAST_FORWARD or
                            PlaybackStateCompat.ACTION_REWIND,
                    )
                    .addCustomAction(
                        "cast_back10",
                        "Voltar 10 segundos",
                        R.drawable.vd_cast_back10,
                    )
                    .addCustomAction(
                        "cast_fwd10",
                        "Avançar 10 segundos",
                        R.drawable.vd_cast_fwd10,
                    )
                    .addCustomAction(
                        "cast_stop",
                        "Parar transmissão",
                        R.drawable.vd_cast_stop,
                    )
                    .setState(
                        state,
                        snapshot.positionMs,
                        if (snapshot.playing && snapshot.connected) 1f else 0f,
                        SystemClock.elapsedRealtime(),
                    )
                    .build(),
            )
        }
    }

    /**
     * Rebuilds the whole notification from the snapshot and the current artwork; it is called both
     * for startForeground and for notify.
     */
    private fun buildNotification(snapshot: Snap): Notification {
        // Runs on every build; on API 26+ creating a channel that already exists leaves it in
        // place.
        createNotificationChannel()

        val openApp = PendingIntent.getActivity(
            this,
            0,
            Intent(this, MainActivity::class.java)
                .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
        // Stop goes out as a package-restricted broadcast with ACTION_CAST_STOP, unlike the other
        // three buttons, which come back into onStartCommand.
        val stop = PendingIntent.getBroadcast(
            this,
            0,
            Intent(ACTION_CAST_STOP).setPackage(packageName),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
        val meta = snapshot.meta
        // Example: no selected device and a pending device named Sala gives "Conectando a Sala…".
        // Otherwise the metadata subtitle is used, then the generic text.
        val subtitle = when {
            !snapshot.connected && snapshot.device != null -> 
                "Conectando a ${snapshot.device}…"
            meta?.subtitle != null -> meta.subtitle
            else -> "Transmitindo na TV"
        }

        // The compact view shows action indexes 0, 1 and 2, which are back 10 s, play/pause and
        // forward 10 s in the order they are added; stop appears only in the expanded view.
        return NotificationCompat.Builder(this, "cv_cast_channel")
            .setSmallIcon(R.drawable.ic_stat_cast)
            .setContentTitle(meta?.title ?: title)
            .setContentText(subtitle)
            .setSubText(snapshot.device)
            .setLargeIcon(artwork)
            .setContentIntent(openApp)
            .setOngoing(true)
            .setSilent(true)
            .setShowWhen(false)
            .setOnlyAlertOnce(true)
            .setCategory(NotificationCompat.CATEGORY_TRANSPORT)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .addAction(
                R.drawable.vd_cast_back10,
                "Voltar 10 segundos",
                createActionIntent(ACTION_CAST_BACK10, 1),
            )
            .addAction(
                if (snapshot.playing) R.drawable.vd_cast_pause
                else R.drawable.vd_cast_play,
                if (snapshot.playing) "Pausar" else 
                    "Continuar",
                createActionIntent(ACTION_CAST_TOGGLE, 2),
            )
            .addAction(
                R.drawable.vd_cast_fwd10,
                "Avançar 10 segundos",
                createActionIntent(ACTION_CAST_FWD10, 3),
            )
            .addAction(
                R.drawable.vd_cast_stop,
                "Parar transmissão",
                stop,
            )
            .setStyle(
                MediaStyle()
                    .setMediaSession(mediaSession?.sessionToken)
                    .setShowActionsInCompactView(0, 1, 2),
            )
            .build()
    }

    private fun createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel("cv_cast_channel", "Transmissão para TV",
                NotificationManager.IMPORTANCE_LOW,
            ).apply {
                description =
                    "Controles da transmissão; mantém a TV tocando com o app em segundo plano."
                setShowBadge(false)
            }.let {
                (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
                    .createNotificationChannel(it)
            }
        }
    }

    /**
     * Builds a PendingIntent that sends the action back to this service. Each button passes its
     * own request code (1, 2 or 3).
     */
    private fun createActionIntent(action: String, requestCode: Int): PendingIntent {
        return PendingIntent.getService(
            this,
            requestCode,
            Intent(this, CastForegroundService::class.java).setAction(action),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
    }

    companion object {
        private const val NOTIFICATION_ID = 1001
        private const val EXTRA_TITLE = "title"
        const val ACTION_CAST_TOGGLE = "com.miritro.app.action.CAST_TOGGLE"
        const val ACTION_CAST_BACK10 = "com.miritro.app.action.CAST_BACK10"
        const val ACTION_CAST_FWD10 = "com.miritro.app.action.CAST_FWD10"
        const val ACTION_CAST_STOP = "com.miritro.app.action.STOP_CAST"

        /**
         * Shared between start(), stop() and onStartCommand to track starts that have not yet
         * reached onStartCommand.
         */
        val serviceState = PendingCounter()

        /**
         * begin() is called before the start attempt and undone with decrement() if starting
         * throws, so a failed start leaves nothing counted.
         */
        fun start(ctx: Context, title: String) {
            val i = Intent(ctx, CastForegroundService::class.java)
                .putExtra(EXTRA_TITLE, title)
            serviceState.begin()
            runCatching {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ctx.startForegroundService(i) 
                else ctx.startService(i)
            }.onFailure { serviceState.decrement() }
        }

        /**
         * Does nothing while serviceState is not idle, leaving a pending start to settle through
         * finish() in onStartCommand.
         */
        fun stop(ctx: Context) {
            if (!serviceState.isIdle()) return
            runCatching { ctx.stopService(Intent(ctx, CastForegroundService::class.java)) }
        }
    }
}
