package com.sysanex.driverapp.realtime

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.sysanex.driverapp.AppSettings
import com.sysanex.network.SysanexApi
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Keeps the driver's live-event stream open: fetches the Mercure config of the session (and of
 * the active trip), listens on the hub, logs every event and hands it to the event router.
 */
object DriverNotificationManager {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val mainHandler = Handler(Looper.getMainLooper())
    private val statusListeners = CopyOnWriteArrayList<() -> Unit>()

    private var listener: DriverMercureListener? = null
    private var router: DriverMercureEventRouter? = null
    private var startJob: Job? = null
    /** Trip id the open stream was configured for; "" for none. */
    private var connectedTripId: String? = null

    @Volatile
    private var connected = false

    /** Topics of the current stream; empty when stopped. */
    @Volatile
    var activeTopics: List<String> = emptyList()
        private set

    /**
     * Connects when logged in. Does nothing while connected for the stored trip or while a start
     * is under way; a changed trip reconnects with that trip's topics.
     */
    @Synchronized
    fun start(context: Context) {
        val app = context.applicationContext
        val settings = AppSettings.read(app)
        if (settings.bearerToken.isBlank()) return
        if (connected && connectedTripId == settings.tripId) return
        if (startJob?.isActive == true) return
        startJob = scope.launch {
            val config = SysanexApi.shared
                .getDriverMercureConfig(settings.apiBaseUrl, settings.bearerToken, settings.tripId.ifBlank { null })
                .getOrNull() ?: return@launch
            val eventRouter = router ?: DriverMercureEventRouter(
                scope,
                MercurePresenter(
                    { ctx, title, body, tripId, playSound ->
                        DriverActionNotifier.show(ctx, title, body, tripId.orEmpty(), playSound)
                    },
                    DriverMercureActionDispatcher(app, scope),
                ),
                TeamChatNotifier::show,
            ).also { router = it }
            synchronized(this@DriverNotificationManager) {
                listener?.stop()
                connected = false
                lateinit var stream: DriverMercureListener
                stream = DriverMercureListener(
                    DriverMercureListener.sseHttpClient(),
                    onEvent = { payload ->
                        MercureReceivedMessageLog.record(payload)
                        eventRouter.handle(app, payload)
                    },
                    onOpen = { setConnected(stream, true) },
                    onDisconnected = { setConnected(stream, false) },
                )
                listener = stream
                connectedTripId = settings.tripId
                activeTopics = config.topics
                stream.start(config.hubUrl, config.topics, config.token)
            }
        }
    }

    /** Closes the stream, e.g. on logout. */
    @Synchronized
    fun stop(context: Context) {
        startJob?.cancel()
        listener?.stop()
        listener = null
        router?.cancelPending()
        activeTopics = emptyList()
        connected = false
        notifyStatus()
    }

    fun isLiveConnected(): Boolean = connected

    fun addStatusListener(listener: () -> Unit) {
        statusListeners.add(listener)
    }

    fun removeStatusListener(listener: () -> Unit) {
        statusListeners.remove(listener)
    }

    /** Events of a replaced stream are ignored. */
    @Synchronized
    private fun setConnected(stream: DriverMercureListener, open: Boolean) {
        if (stream !== listener) return
        connected = open
        if (!open) listener = null
        notifyStatus()
    }

    /** Listeners run on the main thread. */
    private fun notifyStatus() {
        mainHandler.post { statusListeners.forEach { it() } }
    }
}
