/*
 * Keeps a driver's session, active-trip context, per-trip phases, GPS upload intervals, driver
 * preference flags and a cached copy of server effective settings in one private SharedPreferences
 * file. Every accessor opens that file through the application context, and every write commits
 * with apply(), so later reads in the same process see the new value at once. read() normalises
 * the stored API base URL before building a DriverSettings snapshot, and several checks such as
 * isLoggedIn build that whole snapshot. Driver preference flags resolve in a fixed order: a
 * locally stored value, then the cached settings' "driver" object, then true. saveSession,
 * clearActiveTrip and clearSession each remove a fixed list of keys, so a new key must be added to
 * whichever lists should drop it.
 */
package com.sysanex.driverapp

import android.content.Context
import android.content.SharedPreferences
import com.sysanex.driverapp.location.GpsUploadIntervals
import com.sysanex.driverapp.settings.ApiBaseUrlNormalizer
import com.sysanex.driverapp.settings.DriverAppMode
import com.sysanex.driverapp.settings.EffectiveSettingsJson
import org.json.JSONObject

/**
 * Persisted session credentials, active-trip context and cached effective settings,
 * backed by SharedPreferences.
 */
object AppSettings {
  private const val PREFS = "driver_prefs"
  private const val KEY_API_BASE = "api_base_url"
  private const val KEY_TOKEN = "bearer_token"
  private const val KEY_TRIP_ID = "active_trip_id"

  private const val KEY_TRACKING = "tracking_enabled"
  private const val KEY_USERNAME = "username"
  private const val KEY_ROLE = "user_role"
  private const val KEY_EMAIL = "email"
  private const val KEY_FULL_NAME = "full_name"
  private const val KEY_COMPANY_ID = "company_id"
  private const val KEY_DRIVER_ID = "driver_id"
  private const val KEY_USER_ID = "user_id"

  private const val KEY_REMEMBER_USERNAME = "remember_username"
  private const val KEY_REMEMBERED_USERNAME = "remembered_username"
  private const val KEY_LOCALLY_DISMISSED_TRIP_ID = "locally_dismissed_trip_id"
  private const val KEY_PREFERRED_LOCALE = "preferred_locale"
  /**
   * Used as a prefix, so there is one key per trip id: trip id "T7" is stored under trip_phase_T7.
   * clearSession removes none of these keys; only clearTripPhase does, and clearActiveTrip calls
   * it.
   */
  private const val KEY_TRIP_PHASE_PREFIX = "trip_phase_"
  private const val KEY_TRIP_GPS_INTERVAL_MS = "trip_gps_upload_interval_ms"
  private const val KEY_DRIVER_GPS_INTERVAL_MS = "driver_gps_upload_interval_ms"
  private const val KEY_LOGIN_AT = "login_at_epoch_ms"
  private const val KEY_ACTIVE_TRAVEL_ROUTE_ID = "active_trip_travel_route_id"
  private const val KEY_ACTIVE_ROUTE_LABEL = "active_trip_route_label"
  private const val KEY_BUS_SEAT_COUNT = "active_trip_bus_seat_count"
  private const val KEY_TRIP_STARTED_AT = "active_trip_started_at_ms"

  private const val KEY_EFFECTIVE_SETTINGS_JSON = "effective_settings_json"
  private const val KEY_DRIVER_APP_MODE = "driver_app_mode"
  private const val KEY_EFFECTIVE_SETTINGS_FETCHED_AT = "effective_settings_fetched_at_ms"
  private const val KEY_EFFECTIVE_SETTINGS_ETAG = "effective_settings_etag"
  private const val KEY_DRIVER_SOUNDS_ENABLED = "driver_pref_sounds_enabled"
  private const val KEY_DRIVER_VIBRATION_ENABLED = "driver_pref_vibration_enabled"
  private const val KEY_DRIVER_LIVE_ALERTS_ENABLED = "driver_pref_live_alerts_enabled"
  private const val KEY_DRIVER_GPS_UPLOAD_ENABLED = "driver_pref_gps_upload_enabled"
  private const val KEY_APP_START_REPORTED = "app_start_reported"

  /**
   * Lower bound applied when intervals are written. For example, a 500 ms interval is stored as
   * 1000 ms.
   */
  private const val MIN_STORED_INTERVAL_MS = 1_000L

  /**
   * Goes through applicationContext, so an Activity, Service or Application context all open the
   * same file.
   */
  private fun prefs(ctx: Context): SharedPreferences =
      ctx.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

  /** Normalises the stored API base URL and writes it back when it changed. */
  private fun normaliseStoredApiBase(context: Context): String {
    val p = prefs(context)
    val raw = p.getString(KEY_API_BASE, "") ?: ""
    val out = ApiBaseUrlNormalizer.resolve(raw, "https://api.transit.example")
    // A write happens only when the normalised value differs from the trimmed raw value. A stored
    // value that differs only by surrounding whitespace is left on disk and normalised again on
    // each read.
    if (out != raw.trim()) {
      p.edit().putString(KEY_API_BASE, out).apply()
    }
    return out
  }

  /**
   * Returns a snapshot, not a live view, and may write the API base as a side effect. String
   * fields default to "" when absent, while companyId, driverId and userId default to null.
   */
  fun read(context: Context): DriverSettings {
    val p = prefs(context)
    val normalisedBase = normaliseStoredApiBase(context)
    return DriverSettings(
        apiBaseUrl = normalisedBase,
        bearerToken = p.getString(KEY_TOKEN, "") ?: "",
        tripId = p.getString(KEY_TRIP_ID, "") ?: "",
        activeTripRouteLabel = p.getString(KEY_ACTIVE_ROUTE_LABEL, "") ?: "",
        activeTripTravelRouteId = p.getString(KEY_ACTIVE_TRAVEL_ROUTE_ID, "") ?: "",
        username = p.getString(KEY_USERNAME, "") ?: "",
        role = p.getString(KEY_ROLE, "") ?: "",
        email = p.getString(KEY_EMAIL, "") ?: "",
        fullName = p.getString(KEY_FULL_NAME, "") ?: "",
        companyId = p.getString(KEY_COMPANY_ID, null),
        driverId = p.getString(KEY_DRIVER_ID, null),
        userId = p.getString(KEY_USER_ID, null))
  }

  /**
   * Builds the full snapshot, including URL normalisation, just to test one field. The same holds
   * for the two checks below.
   */
  fun hasActiveTrip(context: Context): Boolean = read(context).tripId.isNotBlank()

  fun isLoggedIn(context: Context): Boolean = read(context).bearerToken.isNotBlank()

  /**
   * Case-sensitive exact match. saveSession trims the role before storing it, but does not change
   * its case.
   */
  fun isDriver(context: Context): Boolean = read(context).role == "driver"

  /**
   * Overwrites only these three keys. User identity, route label, seat count and trip start time
   * stay as they are.
   */
  fun save(context: Context, apiBaseUrl: String, bearerToken: String, tripId: String) {
    prefs(context).edit()
        .putString(KEY_API_BASE, apiBaseUrl.trim())
        .putString(KEY_TOKEN, bearerToken.trim())
        .putString(KEY_TRIP_ID, tripId.trim())
        .apply()
  }

  /** Updates API base URL without touching the active session or trip. */
  fun setApiBaseUrl(context: Context, apiBaseUrl: String) {
    prefs(context).edit().putString(KEY_API_BASE, apiBaseUrl.trim()).apply()
  }

  /** Overwrites session identity, clears the active trip selection and records the login time. */
  fun saveSession(
      context: Context,
      apiBaseUrl: String,
      token: String,
      username: String,
      role: String,
      email: String = "",
      fullName: String = "",
      companyId: String? = null,
      driverId: String? = null,
      userId: String? = null,
  ) {
    val e = prefs(context).edit()
        .putString(KEY_API_BASE, apiBaseUrl.trim())
        .putString(KEY_TOKEN, token.trim())
        .putString(KEY_USERNAME, username.trim())
        .putString(KEY_ROLE, role.trim())
        .putString(KEY_EMAIL, email.trim())
        .putString(KEY_FULL_NAME, fullName.trim())
    // Blank ids are removed instead of stored, so read() returns null for them rather than "".
    if (companyId.isNullOrBlank()) e.remove(KEY_COMPANY_ID) else e.putString(KEY_COMPANY_ID, companyId)
    if (driverId.isNullOrBlank()) e.remove(KEY_DRIVER_ID) else e.putString(KEY_DRIVER_ID, driverId)
    if (userId.isNullOrBlank()) e.remove(KEY_USER_ID) else e.putString(KEY_USER_ID, userId)
    // The trip id, route label and route id are dropped, but the seat count and trip start time
    // remain. Because the stored trip id is now empty, the next setActiveTripMeta with any
    // non-blank id stamps a fresh start time.
    e.remove(KEY_TRIP_ID)
    e.remove(KEY_ACTIVE_ROUTE_LABEL)
    e.remove(KEY_ACTIVE_TRAVEL_ROUTE_ID)
    e.putLong(KEY_LOGIN_AT, System.currentTimeMillis())
    e.apply()
  }

  /** Epoch ms when this login started. */
  fun getLoginAtEpochMs(context: Context): Long = prefs(context).getLong(KEY_LOGIN_AT, 0L)

  /**
   * Replaces the timestamp that saveSession recorded.
   */
  fun setLoginAtEpochMs(context: Context, epochMs: Long) {
    prefs(context).edit().putLong(KEY_LOGIN_AT, epochMs).apply()
  }

  fun updateProfileFields(context: Context, email: String, fullName: String) {
    prefs(context).edit()
        .putString(KEY_EMAIL, email.trim())
        .putString(KEY_FULL_NAME, fullName.trim())
        .apply()
  }

  /**
   * Changes only the id. Route label, route id, seat count and start time keep the values of
   * whatever trip was set before.
   */
  fun setActiveTripId(context: Context, tripId: String) {
    prefs(context).edit().putString(KEY_TRIP_ID, tripId.trim()).apply()
  }

  fun setActiveTripMeta(
      context: Context,
      tripId: String,
      routeLabel: String,
      travelRouteId: String,
      busSeatCount: Int = 0,
  ) {
    val p = prefs(context)
    // The previous id is read before the edit begins, so the comparison below sees the old value.
    val previousTripId = p.getString(KEY_TRIP_ID, "") ?: ""
    val trimmedTripId = tripId.trim()
    val e = p.edit()
        .putString(KEY_TRIP_ID, trimmedTripId)
        .putString(KEY_ACTIVE_ROUTE_LABEL, routeLabel.trim())
        .putString(KEY_ACTIVE_TRAVEL_ROUTE_ID, travelRouteId.trim())
    // Re-saving "T1" over "T1" keeps the original start time, while "T1" to "T2" stamps the
    // current time. The phase key of the previous trip is not removed here.
    if (previousTripId != trimmedTripId) {
      e.putLong(KEY_TRIP_STARTED_AT, System.currentTimeMillis())
    }
    // A seat count of 0 or less removes the key, so getActiveTripBusSeatCount then returns 0.
    if (busSeatCount > 0) {
      e.putInt(KEY_BUS_SEAT_COUNT, busSeatCount)
    } else {
      e.remove(KEY_BUS_SEAT_COUNT)
    }
    e.apply()
  }

  fun getActiveTripBusSeatCount(context: Context): Int =
      prefs(context).getInt(KEY_BUS_SEAT_COUNT, 0)

  /** Epoch-ms of when the current active trip was first opened; now when unknown. */
  fun getActiveTripStartedAtMs(context: Context): Long {
    val stored = prefs(context).getLong(KEY_TRIP_STARTED_AT, 0L)
    // When nothing is stored, each call returns a new current time, so two calls can return
    // different values.
    return if (stored > 0L) stored else System.currentTimeMillis()
  }

  /** Removes the selected trip, its route caches and its stored phase; session fields stay. */
  fun clearActiveTrip(context: Context) {
    // The id must be read before the removal below, because it is needed afterwards to find the
    // phase key.
    val tripId = read(context).tripId
    prefs(context).edit()
        .remove(KEY_TRIP_ID)
        .remove(KEY_ACTIVE_ROUTE_LABEL)
        .remove(KEY_ACTIVE_TRAVEL_ROUTE_ID)
        .remove(KEY_BUS_SEAT_COUNT)
        .remove(KEY_TRIP_STARTED_AT)
        .apply()
    // Runs as a second, separate edit after the trip keys are removed.
    if (tripId.isNotBlank()) clearTripPhase(context, tripId)
  }

  /** Sign-out wipe: session, active trip, cached effective settings and geo labels. */
  fun clearSession(context: Context) {
    // Keeps the API base, tracking flag, remember-username state, preferred locale, GPS intervals,
    // driver preference flags, app-start flag and per-trip phase keys.
    prefs(context).edit()
        .remove(KEY_TOKEN)
        .remove(KEY_USERNAME)
        .remove(KEY_ROLE)
        .remove(KEY_EMAIL)
        .remove(KEY_FULL_NAME)
        .remove(KEY_COMPANY_ID)
        .remove(KEY_DRIVER_ID)
        .remove(KEY_USER_ID)
        .remove(KEY_LOGIN_AT)
        .remove(KEY_TRIP_ID)
        .remove(KEY_ACTIVE_ROUTE_LABEL)
        .remove(KEY_ACTIVE_TRAVEL_ROUTE_ID)
        .remove(KEY_BUS_SEAT_COUNT)
        .remove(KEY_TRIP_STARTED_AT)
        .remove(KEY_LOCALLY_DISMISSED_TRIP_ID)
        .remove(KEY_EFFECTIVE_SETTINGS_JSON)
        .remove(KEY_DRIVER_APP_MODE)
        .remove(KEY_EFFECTIVE_SETTINGS_ETAG)
        .remove(KEY_EFFECTIVE_SETTINGS_FETCHED_AT)
        .apply()
    (context.applicationContext as? DriverApp)?.geoLabelResolver?.clear()
  }

  fun setTrackingEnabled(context: Context, enabled: Boolean) {
    prefs(context).edit().putBoolean(KEY_TRACKING, enabled).apply()
  }

  /**
   * Returns false until it is set explicitly.
   */
  fun isTrackingEnabled(context: Context): Boolean = prefs(context).getBoolean(KEY_TRACKING, false)

  fun isRememberUsername(context: Context): Boolean =
      prefs(context).getBoolean(KEY_REMEMBER_USERNAME, false)

  fun getRememberedUsername(context: Context): String =
      prefs(context).getString(KEY_REMEMBERED_USERNAME, "") ?: ""

  /**
   * remember=true with a blank username keeps any name already remembered. remember=false deletes
   * the remembered name.
   */
  fun setRememberUsername(context: Context, remember: Boolean, username: String = "") {
    val e = prefs(context).edit().putBoolean(KEY_REMEMBER_USERNAME, remember)
    if (remember && username.isNotBlank()) e.putString(KEY_REMEMBERED_USERNAME, username.trim())
    else if (!remember) e.remove(KEY_REMEMBERED_USERNAME)
    e.apply()
  }

  fun getLocallyDismissedTripId(context: Context): String =
      prefs(context).getString(KEY_LOCALLY_DISMISSED_TRIP_ID, "") ?: ""

  /**
   * An id that is blank after trimming deletes the key instead of storing "".
   */
  fun setLocallyDismissedTripId(context: Context, tripId: String) {
    val t = tripId.trim()
    val e = prefs(context).edit()
    if (t.isBlank()) e.remove(KEY_LOCALLY_DISMISSED_TRIP_ID)
    else e.putString(KEY_LOCALLY_DISMISSED_TRIP_ID, t)
    e.apply()
  }

  fun clearLocallyDismissedTripId(context: Context) {
    prefs(context).edit().remove(KEY_LOCALLY_DISMISSED_TRIP_ID).apply()
  }

  /** Stored locale tag; empty when none is set. */
  fun getPreferredLocale(context: Context): String =
      prefs(context).getString(KEY_PREFERRED_LOCALE, "") ?: ""

  fun setPreferredLocale(context: Context, locale: String) {
    prefs(context).edit().putString(KEY_PREFERRED_LOCALE, locale.trim()).apply()
  }

  /** Last known phase for a trip, keyed by trip id. */
  fun setTripPhase(context: Context, tripId: String, phase: String) {
    // Blank ids are ignored. The phase value is trimmed but the trip id is not, so " T1" and "T1"
    // map to different keys.
    if (tripId.isBlank()) return
    prefs(context).edit().putString(KEY_TRIP_PHASE_PREFIX + tripId, phase.trim()).apply()
  }

  fun getTripPhase(context: Context, tripId: String): String? {
    if (tripId.isBlank()) return null
    return prefs(context).getString(KEY_TRIP_PHASE_PREFIX + tripId, null)
  }

  fun clearTripPhase(context: Context, tripId: String) {
    if (tripId.isBlank()) return
    prefs(context).edit().remove(KEY_TRIP_PHASE_PREFIX + tripId).apply()
  }

  fun getGpsUploadIntervals(context: Context): GpsUploadIntervals {
    val p = prefs(context)
    // Defaults apply when no interval is stored.
    val trip = p.getLong(KEY_TRIP_GPS_INTERVAL_MS, 0L)
    val driver = p.getLong(KEY_DRIVER_GPS_INTERVAL_MS, 0L)
    // Any value of 0 or less, not only a missing one, falls back to the default.
    return GpsUploadIntervals(
        tripUploadIntervalMs = if (trip > 0L) trip else GpsUploadIntervals.DEFAULT_TRIP_UPLOAD_MS,
        driverIdleUploadIntervalMs = if (driver > 0L) driver else GpsUploadIntervals.DEFAULT_DRIVER_IDLE_UPLOAD_MS,
    )
  }

  fun setGpsUploadIntervals(context: Context, intervals: GpsUploadIntervals) {
    // Each interval is raised to at least MIN_STORED_INTERVAL_MS before it is stored.
    prefs(context).edit()
        .putLong(KEY_TRIP_GPS_INTERVAL_MS, intervals.tripUploadIntervalMs.coerceAtLeast(MIN_STORED_INTERVAL_MS))
        .putLong(KEY_DRIVER_GPS_INTERVAL_MS, intervals.driverIdleUploadIntervalMs.coerceAtLeast(MIN_STORED_INTERVAL_MS))
        .apply()
  }

  fun mergeGpsUploadIntervalsFromJson(context: Context, root: JSONObject): GpsUploadIntervals {
    // The current values, which already include defaults for missing keys, form the base that the
    // JSON is merged over. The result is then persisted.
    val merged = GpsUploadIntervals.mergeFromJson(root, getGpsUploadIntervals(context))
    setGpsUploadIntervals(context, merged)
    return merged
  }

  fun saveEffectiveSettings(context: Context, root: JSONObject) {
    // The mode is stored as its lowercase enum name and read back through
    // DriverAppMode.fromStored. The fetch time records the moment of caching, not when the server
    // produced the data.
    val mode = EffectiveSettingsJson.parseMode(root)
    val etag = EffectiveSettingsJson.parseEtag(root)
    prefs(context).edit()
        .putString(KEY_EFFECTIVE_SETTINGS_JSON, root.toString())
        .putString(KEY_DRIVER_APP_MODE, mode.name.lowercase())
        .putString(KEY_EFFECTIVE_SETTINGS_ETAG, etag)
        .putLong(KEY_EFFECTIVE_SETTINGS_FETCHED_AT, System.currentTimeMillis())
        .apply()
    // Runs after the cache write, as a separate edit, and fills only the flags that are not yet
    // stored.
    seedDriverPreferencesFromEffective(context, root)
  }

  fun getCachedEffectiveSettingsJson(context: Context): JSONObject? {
    // Returns null both when nothing is cached and when the stored text no longer parses as a JSON
    // object.
    val raw = prefs(context).getString(KEY_EFFECTIVE_SETTINGS_JSON, null) ?: return null
    return runCatching { JSONObject(raw) }.getOrNull()
  }

  fun getDriverAppMode(context: Context): DriverAppMode =
      DriverAppMode.fromStored(prefs(context).getString(KEY_DRIVER_APP_MODE, null))

  /**
   * Depends only on the stored mode string, not on the cached JSON.
   */
  fun isLocalTripStorageVisible(context: Context): Boolean =
      getDriverAppMode(context).showsLocalTripStorage()

  fun isSystemStatusVisible(context: Context): Boolean =
      getDriverAppMode(context).showsSystemStatus()

  /**
   * Returns 0 when settings have never been cached or after clearSession.
   */
  fun getEffectiveSettingsFetchedAtMs(context: Context): Long =
      prefs(context).getLong(KEY_EFFECTIVE_SETTINGS_FETCHED_AT, 0L)

  fun getEffectiveSettingsEtag(context: Context): String =
      prefs(context).getString(KEY_EFFECTIVE_SETTINGS_ETAG, "") ?: ""

  /**
   * A flag the user set locally wins. Otherwise the value comes from the cached settings, with
   * true as the last fallback.
   */
  fun getDriverSoundsEnabled(context: Context): Boolean =
      getDriverPrefBoolean(context, KEY_DRIVER_SOUNDS_ENABLED, "soundsEnabled", true)

  fun setDriverSoundsEnabled(context: Context, enabled: Boolean) {
    prefs(context).edit().putBoolean(KEY_DRIVER_SOUNDS_ENABLED, enabled).apply()
  }

  fun getDriverVibrationEnabled(context: Context): Boolean =
      getDriverPrefBoolean(context, KEY_DRIVER_VIBRATION_ENABLED, "vibrationEnabled", true)

  fun setDriverVibrationEnabled(context: Context, enabled: Boolean) {
    prefs(context).edit().putBoolean(KEY_DRIVER_VIBRATION_ENABLED, enabled).apply()
  }

  fun getDriverLiveAlertsEnabled(context: Context): Boolean =
      getDriverPrefBoolean(context, KEY_DRIVER_LIVE_ALERTS_ENABLED, "liveAlertsEnabled", true)

  fun setDriverLiveAlertsEnabled(context: Context, enabled: Boolean) {
    prefs(context).edit().putBoolean(KEY_DRIVER_LIVE_ALERTS_ENABLED, enabled).apply()
  }

  fun getDriverGpsUploadEnabled(context: Context): Boolean =
      getDriverPrefBoolean(context, KEY_DRIVER_GPS_UPLOAD_ENABLED, "gpsUploadEnabled", true)

  fun setDriverGpsUploadEnabled(context: Context, enabled: Boolean) {
    prefs(context).edit().putBoolean(KEY_DRIVER_GPS_UPLOAD_ENABLED, enabled).apply()
  }

  /** Defaults to true when the cached effective settings lack the flag. */
  fun getEnableEmptyDepartureConfirmation(context: Context): Boolean {
    // Also returns true when nothing is cached or the cached JSON has no "driver" object.
    return getCachedEffectiveSettingsJson(context)
        ?.optJSONObject("driver")
        ?.optBoolean("enableEmptyDepartureConfirmation", true)
        ?: true
  }

  /** Seeds driver prefs that are not yet stored locally from the effective settings. */
  fun seedDriverPreferencesFromEffective(context: Context, root: JSONObject) {
    // Without a "driver" object nothing is seeded, and the getters keep falling back to the cache
    // and then to true.
    val driver = root.optJSONObject("driver") ?: return
    val p = prefs(context)
    val e = p.edit()
    var changed = false
    // The contains check means a stored choice is never overwritten. If sounds were set to false
    // locally, a server value of true leaves them false.
    if (!p.contains(KEY_DRIVER_SOUNDS_ENABLED)) {
      e.putBoolean(KEY_DRIVER_SOUNDS_ENABLED, driver.optBoolean("soundsEnabled", true)); changed = true
    }
    if (!p.contains(KEY_DRIVER_VIBRATION_ENABLED)) {
      e.putBoolean(KEY_DRIVER_VIBRATION_ENABLED, driver.optBoolean("vibrationEnabled", true)); changed = true
    }
    if (!p.contains(KEY_DRIVER_LIVE_ALERTS_ENABLED)) {
      e.putBoolean(KEY_DRIVER_LIVE_ALERTS_ENABLED, driver.optBoolean("liveAlertsEnabled", true)); changed = true
    }
    if (!p.contains(KEY_DRIVER_GPS_UPLOAD_ENABLED)) {
      e.putBoolean(KEY_DRIVER_GPS_UPLOAD_ENABLED, driver.optBoolean("gpsUploadEnabled", true)); changed = true
    }
    // When every flag already exists, no editor is applied.
    if (changed) e.apply()
  }

  /**
   * Stays false until setAppStartReported(true). clearSession does not reset it.
   */
  fun isAppStartReported(context: Context): Boolean =
      prefs(context).getBoolean(KEY_APP_START_REPORTED, false)

  fun setAppStartReported(context: Context, reported: Boolean) {
    prefs(context).edit().putBoolean(KEY_APP_START_REPORTED, reported).apply()
  }

  /**
   * Resolves a flag in order: the local key if present, then apiKey inside the cached "driver"
   * object, then default. With no local key, a cached {"driver":{"soundsEnabled":false}} yields
   * false, and no cache yields default.
   */
  private fun getDriverPrefBoolean(context: Context, key: String, apiKey: String, default: Boolean): Boolean {
    val p = prefs(context)
    if (p.contains(key)) return p.getBoolean(key, default)
    return getCachedEffectiveSettingsJson(context)?.optJSONObject("driver")?.optBoolean(apiKey, default) ?: default
  }
}
