/*
 * Uploads one trip capture photo to the driver trip captures endpoint as a multipart form POST,
 * running the blocking request on the IO dispatcher. The form carries the JPEG file, the capture
 * time, the client capture id and optional coordinates. Any exception thrown while building or
 * sending the request ends up as a failed Result.
 */
package com.sysanex.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody

private const val HTTP_CREATED = 201

object SysanexDriverCaptureEndpoints {
    suspend fun uploadTripCapture(
        api: SysanexApi,
        baseUrl: String,
        token: String,
        request: TripCaptureUploadRequest,
    ): Result<Unit> = withContext(Dispatchers.IO) {
        runCatching {
            val body = MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart(
                    "image",
                    "capture.jpg",
                    request.jpegFile.asRequestBody("image/jpeg".toMediaType()),
                )
                .addFormDataPart("capturedAt", request.capturedAt)
                .addFormDataPart("clientCaptureId", request.clientCaptureId)
                .apply {
                    // Each coordinate is added only when non-null and independently of the other,
                    // so one missing coordinate drops just its own field.
                    request.latitude?.let { addFormDataPart("latitude", it.toString()) }
                    request.longitude?.let { addFormDataPart("longitude", it.toString()) }
                }
                .build()
            api.execute(
                Request.Builder()
                    .url(api.url(baseUrl, "/api/driver/trips/${request.tripId}/captures"))
                    .header("Authorization", api.bearer(token))
                    .post(body)
                    .build(),
                expectedCodes = setOf(HTTP_CREATED),
            )
            // The response body is ignored, so success means only that execute returned without
            // throwing.
            Unit
        }
    }
}
