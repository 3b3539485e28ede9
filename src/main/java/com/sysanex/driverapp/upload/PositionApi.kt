package com.sysanex.driverapp.upload

import com.sysanex.driverapp.data.LocationEntity
import com.sysanex.driverapp.diagnostics.DiagnosticsHttp
import com.sysanex.driverapp.maintenance.MaintenanceModeController
import com.sysanex.network.ClientDeviceHeadersInterceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * Uploads location points to the API.
 * Includes [ClientDeviceHeadersInterceptor] on the shared client.
 *
 * Batches buffered points in a single request: an optional `points` array is sent
 * alongside the latest coordinates.
 */
class PositionApi(
    private val baseUrl: String,
    private val bearerToken: String,
    private val client: OkHttpClient = sharedHttpClient
) {
    private val jsonMedia = "application/json; charset=utf-8".toMediaType()

    data class UploadResult(val success: Boolean, val errorMessage: String? = null)

    fun uploadOne(location: LocationEntity): UploadResult =
        uploadBatch(listOf(location))

    /**
     * Uploads up to n points in one POST (newest coordinates merged at top-level, older as `points`).
     */
    fun uploadBatch(locations: List<LocationEntity>): UploadResult {
        // An empty list builds no payload. It is reported as success without sending a request.
        val body = PositionBatchPayload.buildJson(locations) ?: return UploadResult(true)

        // Trip-scoped rows go to the positions endpoint; rows without a trip go to the live-signals path.
        val tripId = locations.last().tripId?.trim().orEmpty()
        // A trip id that is only whitespace trims to empty and is sent to me/live-signals.
        val path = if (tripId.isNotEmpty()) "positions" else "me/live-signals"

        val req = Request.Builder()
            .url("$baseUrl/api/$path")
            .header("Authorization", "Bearer $bearerToken")
            .post(body.toString().toRequestBody(jsonMedia))
            .build()
        return execute(req)
    }

    private fun execute(req: Request): UploadResult {
        return try {
            // The use block closes the response on both the success path and the error path.
            client.newCall(req).execute().use { resp ->
                if (resp.isSuccessful) UploadResult(true)
                else {
                    // The error body is read only on failure so the maintenance controller can
                    // inspect it. A null body is passed on as an empty string.
                    val bodyText = resp.body?.string().orEmpty()
                    MaintenanceModeController.reportFromBody(resp.code, bodyText)
                    UploadResult(false, "HTTP ${resp.code}")
                }
            }
        } catch (e: IOException) {
            // Only IOException, such as a timeout or connection failure, is caught. If the
            // exception has no message, its class name is used instead.
            UploadResult(false, e.message ?: e.javaClass.simpleName)
        }
    }

    internal fun httpClient(): OkHttpClient = client

    companion object {
        private const val TIMEOUT_SECONDS = 30L

        /**
         * One client is built lazily and shared by every PositionApi that uses the default. It has
         * 30-second connect, read and write timeouts.
         */
        val sharedHttpClient: OkHttpClient by lazy { defaultClient() }

        private fun defaultClient(): OkHttpClient = OkHttpClient.Builder()
            .addInterceptor(ClientDeviceHeadersInterceptor())
            .eventListenerFactory(DiagnosticsHttp.eventListenerFactory())
            .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .build()
    }
}
