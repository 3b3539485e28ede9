/*
 * Holds the verified app key, installation token, key prefix and a check flag in one preferences
 * file, built lazily once and cached for the process. Encrypted storage is tried first, with a
 * plain private file otherwise. saveVerified writes all four values and hands the token to
 * InstallationTokenProvider, and clear removes the three strings and unsets the provider but
 * leaves the flag as it was. restoreInstallationTokenIntoMemory copies the stored token back into
 * the provider's memory.
 */
package com.sysanex.driverapp.security

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import com.sysanex.network.InstallationTokenProvider

object AppKeyStore {
  private const val PREFS_FILE = "driver_app_key_prefs"
  private const val KEY_APP_KEY = "app_key"
  private const val KEY_INSTALLATION_TOKEN = "installation_token"
  private const val KEY_APP_KEY_PREFIX = "app_key_prefix"
  private const val KEY_CHECK_APP_KEY_ENABLED = "check_app_key_enabled"

  /**
   * Read without a lock on the fast path of prefs, so it must be volatile for other threads to see
   * the built instance.
   */
  @Volatile
  private var cachedPrefs: SharedPreferences? = null

  private fun prefs(context: Context): SharedPreferences {
    val existing = cachedPrefs
    if (existing != null) {
      return existing
    }
    // Checked again inside the lock so two threads racing here build the preferences only once.
    return synchronized(this) {
      cachedPrefs ?: buildSecurePrefs(context.applicationContext).also { cachedPrefs = it }
    }
  }

  // Falls back to plain preferences when encrypted storage cannot be created.
  private fun buildSecurePrefs(context: Context): SharedPreferences {
    return try {
      val masterKey = MasterKey.Builder(context)
        .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
        .build()
      EncryptedSharedPreferences.create(
        context,
        PREFS_FILE,
        masterKey,
        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
      )
    } catch (_: Exception) {
      // Reached on any exception from key or file creation, and values written here are stored
      // unencrypted.
      context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
    }
  }

  /**
   * A blank stored value counts as absent, so hasAppKey is false after saving "  ", which is
   * trimmed to "".
   */
  fun getAppKey(context: Context): String? =
    prefs(context).getString(KEY_APP_KEY, null)?.takeIf { it.isNotBlank() }

  fun hasAppKey(context: Context): Boolean = getAppKey(context) != null

  fun getInstallationToken(context: Context): String? =
    prefs(context).getString(KEY_INSTALLATION_TOKEN, null)?.takeIf { it.isNotBlank() }

  /**
   * Returns "" rather than null when nothing is stored.
   */
  fun getAppKeyPrefix(context: Context): String =
    prefs(context).getString(KEY_APP_KEY_PREFIX, "") ?: ""

  fun isCheckAppKeyEnabled(context: Context): Boolean =
    prefs(context).getBoolean(KEY_CHECK_APP_KEY_ENABLED, false)

  fun setCheckAppKeyEnabled(context: Context, enabled: Boolean) {
    prefs(context).edit().putBoolean(KEY_CHECK_APP_KEY_ENABLED, enabled).apply()
  }

  fun saveVerified(context: Context, appKey: String, installationToken: String, appKeyPrefix: String) {
    // apply makes the values readable at once and writes them to disk in the background.
    prefs(context).edit()
      .putString(KEY_APP_KEY, appKey.trim())
      .putString(KEY_INSTALLATION_TOKEN, installationToken.trim())
      .putString(KEY_APP_KEY_PREFIX, appKeyPrefix.trim())
      .putBoolean(KEY_CHECK_APP_KEY_ENABLED, true)
      .apply()
    InstallationTokenProvider.configure(installationToken)
  }

  fun clear(context: Context) {
    // The check flag is not removed, so isCheckAppKeyEnabled can stay true with no key stored.
    prefs(context).edit()
      .remove(KEY_APP_KEY)
      .remove(KEY_INSTALLATION_TOKEN)
      .remove(KEY_APP_KEY_PREFIX)
      .apply()
    InstallationTokenProvider.configure(null)
  }

  fun restoreInstallationTokenIntoMemory(context: Context) {
    InstallationTokenProvider.configure(getInstallationToken(context))
  }

  @Suppress("unused")
  fun clearForTests() {
    // The next prefs call rebuilds the storage from scratch.
    cachedPrefs = null
    InstallationTokenProvider.clearForTests()
  }
}
