/*
 * Fetches one page of the driver's activity history from the API. The base URL and bearer token
 * are read from saved settings on every call, so changed settings take effect without rebuilding
 * the repository.
 */
package com.sysanex.driverapp.data

import android.content.Context
import com.sysanex.driverapp.AppSettings
import com.sysanex.network.SysanexApi
import com.sysanex.network.model.DriverActivityPage

class DriverActivityRepository(
    private val context: Context,
    private val api: SysanexApi = SysanexApi.shared
) {
    /**
     * page is passed through unchanged, and limit defaults to 30 items per page.
     */
    suspend fun getActivity(page: Int, limit: Int = 30): Result<DriverActivityPage> {
        val settings = AppSettings.read(context)
        return api.getDriverActivity(
            baseUrl = settings.apiBaseUrl,
            token = settings.bearerToken,
            page = page,
            limit = limit
        )
    }
}
