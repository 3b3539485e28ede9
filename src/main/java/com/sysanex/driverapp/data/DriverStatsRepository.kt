/*
 * Fetches driver statistics for a given period from the API. The base URL and bearer token are
 * read from saved settings on each call, the period string is passed through unchanged, and
 * failures come back inside the Result.
 */
package com.sysanex.driverapp.data

import android.content.Context
import com.sysanex.driverapp.AppSettings
import com.sysanex.network.SysanexApi
import com.sysanex.network.model.DriverStats

class DriverStatsRepository(
    private val context: Context,
    private val api: SysanexApi = SysanexApi.shared
) {
    suspend fun getStats(period: String): Result<DriverStats> {
        val settings = AppSettings.read(context)
        return api.getDriverStats(
            baseUrl = settings.apiBaseUrl,
            token = settings.bearerToken,
            period = period,
        )
    }
}
