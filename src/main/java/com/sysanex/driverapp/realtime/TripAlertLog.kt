/*
 * Keeps a newest-first, in-memory list of at most 40 trip alerts, stores each new alert as a trip
 * event row, and tells registered listeners on the main thread whenever the list changes. bind
 * must run first: it keeps the application context, then on an IO coroutine replaces the list with
 * the stored rows for the trip saved in settings. add prepends, trims, notifies, then writes the
 * row on IO. Without bind, alerts still show in memory but are never stored.
 */
package com.sysanex.driverapp.realtime

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.sysanex.driverapp.AppSettings
import com.sysanex.driverapp.DriverApp
import com.sysanex.driverapp.data.TripEventEntity
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

object TripAlertLog {
  private const val MAX_ENTRIES = 40
  private val entries = CopyOnWriteArrayList<TripAlertEntry>()
  private val listeners = CopyOnWriteArrayList<() -> Unit>()
  private val mainHandler = Handler(Looper.getMainLooper())
  private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

  @Volatile
  private var appContext: Context? = null

  fun bind(context: Context) {
    appContext = context.applicationContext
    // Loading runs on IO so bind returns at once; the list is replaced, not merged.
    scope.launch {
      val ctx = appContext ?: return@launch
      // A blank stored trip id matches no stored row, since rows without a trip keep a null id.
      val tripId = AppSettings.read(ctx).tripId.trim()
      // The application object must be a DriverApp, or this cast throws inside the coroutine.
      val dao = (ctx as DriverApp).database.tripEventDao()
      entries.clear()
      entries.addAll(
        dao.listRecentForTrip(tripId, MAX_ENTRIES).map { entity ->
          TripAlertEntry(
            timestampMillis = entity.timestampMillis,
            title = entity.title,
            body = entity.body,
            playsSound = entity.playsSound,
          )
        },
      )
      notifyListeners()
    }
  }

  fun add(
    title: String,
    body: String,
    soundPlayed: Boolean = true,
    source: String = "alert",
    tripId: String? = null,
  ) {
    val entry = TripAlertEntry(
      timestampMillis = System.currentTimeMillis(),
      title = title,
      body = body,
      playsSound = soundPlayed,
    )
    // Index 0 holds the newest alert, and the oldest is dropped from the tail, so a 41st add
    // evicts the earliest entry and leaves 40.
    entries.add(0, entry)
    while (entries.size > MAX_ENTRIES) {
      entries.removeAt(entries.lastIndex)
    }
    // Listeners are told before the row is written, since the insert runs later on IO.
    notifyListeners()
    persist(entry, source, tripId)
  }

  /**
   * A copy, so callers can iterate while alerts keep arriving.
   */
  fun snapshot(): List<TripAlertEntry> = entries.toList()

  fun clear() {
    // Only the in-memory list is emptied; stored rows stay and return on the next bind.
    entries.clear()
    notifyListeners()
  }

  fun addListener(listener: () -> Unit) {
    listeners.add(listener)
  }

  fun removeListener(listener: () -> Unit) {
    listeners.remove(listener)
  }

  private fun persist(entry: TripAlertEntry, eventType: String, tripIdOverride: String?) {
    val ctx = appContext ?: return
    scope.launch {
      // An explicit trip id wins; otherwise fall back to the trip stored in settings.
      val resolvedTrip = tripIdOverride?.trim()?.takeIf { it.isNotBlank() }
        ?: AppSettings.read(ctx).tripId.trim().takeIf { it.isNotBlank() }
      (ctx as DriverApp).database.tripEventDao().insert(
        TripEventEntity(
          tripId = resolvedTrip,
          timestampMillis = entry.timestampMillis,
          title = entry.title,
          body = entry.body,
          playsSound = entry.playsSound,
          eventType = eventType,
          syncStatus = "PENDING",
        ),
      )
    }
  }

  private fun notifyListeners() {
    // Each change posts its own main-thread message, so listeners may touch views no matter which
    // thread called add or bind.
    mainHandler.post {
      listeners.forEach { listener -> listener() }
    }
  }
}
