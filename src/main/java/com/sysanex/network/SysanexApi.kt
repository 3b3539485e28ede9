/*
 * SysanexApi sends JSON requests over a single OkHttpClient to the backend's driver endpoints and
 * returns each outcome as a Kotlin Result. The methods written out here build a request with url,
 * bearer or authorizedGet, send it through execute on Dispatchers.IO inside runCatching, and pass
 * the body text to a parser or to org.json. The many one-line methods forward to endpoint objects,
 * passing this so they reuse the same client, jsonMediaType, execute, url and bearer. Here execute
 * turns any unexpected status into SysanexHttpException and reports maintenance errors before
 * throwing. When no client is injected, the default one adds device and installation header
 * interceptors, a diagnostics event listener and 30-second connect, read and write timeouts.
 */
package com.sysanex.network

import com.sysanex.driverapp.diagnostics.DiagnosticsHttp
import com.sysanex.driverapp.maintenance.MaintenanceModeController
import com.sysanex.driverapp.settings.ApiUrlBuilder
import com.sysanex.network.model.ActiveTripSummary
import com.sysanex.network.model.BoardingEstimate
import com.sysanex.network.model.BoardingOrderLookup
import com.sysanex.network.model.BusSchemaRow
import com.sysanex.network.model.ChatMessageDto
import com.sysanex.network.model.ChatMessagesPage
import com.sysanex.network.model.ConversationSummary
import com.sysanex.network.model.ConversationsPage
import com.sysanex.network.model.DriverActivityPage
import com.sysanex.network.model.DriverCompanySnapshot
import com.sysanex.network.model.DriverMeProfile
import com.sysanex.network.model.DriverMercureConfig
import com.sysanex.network.model.DriverStats
import com.sysanex.network.model.DriverStatusPayload
import com.sysanex.network.model.DriverTripPage
import com.sysanex.network.model.FleetMapUnit
import com.sysanex.network.model.HealthStatusDto
import com.sysanex.network.model.LicenseKeyVerifyResult
import com.sysanex.network.model.MeProfile
import com.sysanex.network.model.ProfileUpdateResult
import com.sysanex.network.model.TravelRouteRow
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.TimeUnit

/**
 * High-level operations for the driver app (login, profile, bus schemas, trips, etc.).
 *
 * [httpClient] defaults to a client with 30s connect/read/write timeouts.
 */
@Suppress("TooManyFunctions")
class SysanexApi(
    internal val httpClient: OkHttpClient = defaultClient(),
) {

  /**
   * Internal so the endpoint objects can build request bodies with the same content type; every
   * JSON body in this class is encoded with it.
   */
  internal val jsonMediaType: MediaType = "application/json; charset=utf-8".toMediaType()

  /** Returns the health payload together with the round-trip time in milliseconds. */
  suspend fun fetchHealth(apiBaseUrl: String): Result<Pair<HealthStatusDto, Long>> =
      withContext(Dispatchers.IO) {
        // `runCatching` turns transport errors, `SysanexHttpException` and JSON parse errors into
        // a failed `Result` instead of a throw.
        runCatching {
          // System.nanoTime is monotonic, so wall-clock changes during the call cannot skew the
          // measured round trip.
          val startedAt = System.nanoTime()
          // The health check is a plain GET with no Authorization header, so it works before
          // login.
          val req = Request.Builder().url(url(apiBaseUrl, "/api/health")).get().build()
          val bodyText = execute(req)
          // The timing stops after the body is read but before parsing, so parse time is not
          // counted. Integer division truncates, for example 123_999_999 ns / 1_000_000 gives 123
          // ms.
          val elapsedMs = (System.nanoTime() - startedAt) / NANOS_PER_MILLI
          // The pair is built only when parsing succeeds; a malformed payload fails the whole
          // Result, and the timing is lost with it.
          HealthStatusParser.parse(bodyText) to elapsedMs
        }
      }

  /** Returns the session token on success. */
  suspend fun login(
      baseUrl: String,
      username: String,
      password: String,
  ): Result<String> =
      withContext(Dispatchers.IO) {
        // Login sends no bearer header. getString throws JSONException when the body has no
        // "token" key, and runCatching turns that into a failed Result even on HTTP 200.
        runCatching {
          val payload = JSONObject().put("username", username).put("password", password)
          val req =
              Request.Builder()
                  .url(url(baseUrl, "/api/login"))
                  .post(payload.toString().toRequestBody(jsonMediaType))
                  .build()
          JSONObject(execute(req)).getString("token")
        }
      }

  suspend fun requestPasswordReset(baseUrl: String, email: String): Result<Unit> =
      withContext(Dispatchers.IO) {
        runCatching {
          // Only the email is sent; the caller cannot tell from the Result whether the address
          // exists, just whether the server answered 200.
          val payload = JSONObject().put("email", email)
          val req =
              Request.Builder()
                  .url(url(baseUrl, "/api/forgot-password"))
                  .post(payload.toString().toRequestBody(jsonMediaType))
                  .build()
          // The response body is read and then dropped; success means nothing more than a 200
          // status.
          execute(req)
          Unit
        }
      }

  /**
   * Same endpoint as getDriverMe; the two differ only in which parser, and so which model, reads
   * the body.
   */
  suspend fun getMe(baseUrl: String, token: String): Result<MeProfile> =
      withContext(Dispatchers.IO) {
        runCatching {
          val bodyText = execute(authorizedGet(baseUrl, token, "/api/me"))
          SysanexResponseParsers.parseMe(bodyText)
        }
      }

  suspend fun getDriverMe(baseUrl: String, token: String): Result<DriverMeProfile> =
      withContext(Dispatchers.IO) {
        runCatching {
          // Reads the same /api/me body as getMe but maps it into DriverMeProfile instead.
          SysanexResponseParsers.parseDriverMe(execute(authorizedGet(baseUrl, token, "/api/me")))
        }
      }

  suspend fun getEffectiveSettings(baseUrl: String, token: String): Result<JSONObject> =
      withContext(Dispatchers.IO) {
        runCatching {
          // Settings are returned unparsed; the JSONObject constructor throws if the body is an
          // array or not JSON, which fails the Result.
          JSONObject(execute(authorizedGet(baseUrl, token, "/api/me/settings")))
        }
      }

  suspend fun updateProfile(
      baseUrl: String,
      token: String,
      fullName: String,
      preferredLocale: String? = null,
  ): Result<ProfileUpdateResult> =
      withContext(Dispatchers.IO) {
        runCatching {
          val payload = JSONObject().put("fullName", fullName)
          // The locale key is added only when a value is given, so a null argument leaves it out
          // of the request body.
          if (preferredLocale != null) {
            payload.put("preferredLocale", preferredLocale)
          }
          // Unlike the GET helpers, this request is built by hand because it needs PATCH, with the
          // bearer header set the same way authorizedGet sets it.
          val req =
              Request.Builder()
                  .url(url(baseUrl, "/api/me"))
                  .header("Authorization", bearer(token))
                  .patch(payload.toString().toRequestBody(jsonMediaType))
                  .build()
          SysanexResponseParsers.parseProfileUpdate(execute(req))
        }
      }

  suspend fun changePassword(
      baseUrl: String,
      token: String,
      currentPassword: String,
      newPassword: String,
  ): Result<Unit> =
      withContext(Dispatchers.IO) {
        runCatching {
          val payload =
              JSONObject()
                  .put("currentPassword", currentPassword)
                  .put("newPassword", newPassword)
          // Both passwords travel in the JSON body of a POST, not in the URL.
          val req =
              Request.Builder()
                  .url(url(baseUrl, "/api/me/change-password"))
                  .header("Authorization", bearer(token))
                  .post(payload.toString().toRequestBody(jsonMediaType))
                  .build()
          // The body is discarded. Any non-200, such as a rejected current password, surfaces as
          // `SysanexHttpException`.
          execute(req)
          Unit
        }
      }

  /** Expects 204 on success. */
  suspend fun pingSession(baseUrl: String, token: String): Result<Unit> =
      withContext(Dispatchers.IO) {
        runCatching {
          // No body is expected from this call, so only the status matters here.
          val req =
              Request.Builder()
                  .url(url(baseUrl, "/api/me/ping"))
                  .header("Authorization", bearer(token))
                  .get()
                  .build()
          // Only 204 counts as success; a 200, even with a body, makes execute throw
          // SysanexHttpException.
          execute(req, expectedCodes = setOf(204))
          Unit
        }
      }

  /**
   * Calls the same endpoint as getTravelRoutes but keeps the rows as a raw JSONArray.
   */
  suspend fun getTravelRoutesJson(baseUrl: String, token: String): Result<JSONArray> =
      withContext(Dispatchers.IO) {
        runCatching {
          SysanexResponseParsers.parseTravelRoutesJSONArray(
              execute(authorizedGet(baseUrl, token, "/api/driver/trip-routes")),
          )
        }
      }

  /** GET /api/driver/trips/{id}; returns its `seats` array, or an empty one. */
  suspend fun getDriverTripSeats(
      baseUrl: String,
      token: String,
      tripId: String,
  ): Result<JSONArray> =
      withContext(Dispatchers.IO) {
        runCatching {
          // The trip detail must be a JSON object; an array or invalid JSON throws and fails the
          // Result.
          val detail =
              JSONObject(
                  execute(authorizedGet(baseUrl, token, "/api/driver/trips/$tripId")),
              )
          // optJSONArray gives null when "seats" is missing or is not an array, so callers get an
          // empty array instead of a failure.
          detail.optJSONArray("seats") ?: JSONArray()
        }
      }

  /**
   * Same request as getTravelRoutesJson; here the parser maps each entry to a TravelRouteRow.
   */
  suspend fun getTravelRoutes(baseUrl: String, token: String): Result<List<TravelRouteRow>> =
      withContext(Dispatchers.IO) {
        runCatching {
          SysanexResponseParsers.parseTravelRoutes(
              execute(authorizedGet(baseUrl, token, "/api/driver/trip-routes")),
          )
        }
      }
  suspend fun getBusSchemas(baseUrl: String, token: String): Result<List<BusSchemaRow>> =
      withContext(Dispatchers.IO) {
        runCatching {
          val body = execute(authorizedGet(baseUrl, token, "/api/driver/seat-schemas"))
          // The seat-schema response must be a top-level JSON array; anything else throws here.
          val arr = JSONArray(body)
          buildList {
            for (i in 0 until arr.length()) {
              // Entries that are not JSON objects are skipped silently, so the list can be shorter
              // than the array.
              val o = arr.optJSONObject(i) ?: continue
              // Missing fields take defaults: id becomes "", seatCount becomes 0, and name falls
              // back to readableId and then "". For example
              // {"id":"a","readableId":"B-12","seatCount":40} becomes BusSchemaRow("a","B-12",40).
              add(
                  BusSchemaRow(
                      o.optString("id", ""),
                      o.optString("name", o.optString("readableId", "")),
                      o.optInt("seatCount", 0),
                  ),
              )
            }
          }
        }
      }

  /**
   * From here on most operations hand off to endpoint objects, passing this so they share the
   * client, the error handling in execute and the URL and bearer helpers.
   */
  suspend fun getDriverTrips(
      baseUrl: String,
      token: String,
      page: Int = 1,
  ): Result<DriverTripPage> = SysanexDriverEndpoints.getDriverTrips(this, baseUrl, token, page)

  suspend fun getActiveTrip(baseUrl: String, token: String): Result<ActiveTripSummary?> =
      SysanexDriverSupportEndpoints.getActiveTrip(this, baseUrl, token)

  suspend fun getDriverTripDetail(baseUrl: String, token: String, tripId: String): Result<JSONObject> =
      SysanexDriverEndpoints.getDriverTripDetail(this, baseUrl, token, tripId)

  suspend fun departTrip(baseUrl: String, token: String, tripId: String): Result<Unit> =
      SysanexDriverEndpoints.departTrip(this, baseUrl, token, tripId)

  /**
   * expectedPassengerCount is nullable and is passed through unchanged, together with the
   * departure estimate string.
   */
  suspend fun updateBoardingEstimate(
      baseUrl: String,
      token: String,
      tripId: String,
      estimatedDepartAt: String,
      expectedPassengerCount: Int?,
  ): Result<BoardingEstimate> =
      SysanexDriverEndpoints.updateBoardingEstimate(
          this,
          baseUrl,
          token,
          tripId,
          estimatedDepartAt,
          expectedPassengerCount,
      )

  suspend fun getDriverStats(
      baseUrl: String,
      token: String,
      period: String,
  ): Result<DriverStats> = SysanexDriverSupportEndpoints.getDriverStats(this, baseUrl, token, period)

  suspend fun getDriverActivity(
      baseUrl: String,
      token: String,
      page: Int = 1,
      limit: Int = 30,
  ): Result<DriverActivityPage> =
      SysanexDriverSupportEndpoints.getDriverActivity(this, baseUrl, token, page, limit)

  suspend fun getBoardingOrder(
      baseUrl: String,
      token: String,
      orderId: String,
  ): Result<BoardingOrderLookup> =
      SysanexDriverSupportEndpoints.getBoardingOrder(this, baseUrl, token, orderId)

  suspend fun confirmBoarding(
      baseUrl: String,
      token: String,
      orderId: String,
      latitude: Double? = null,
      longitude: Double? = null,
  ): Result<Unit> =
      SysanexDriverSupportEndpoints.confirmBoarding(this, baseUrl, token, orderId, latitude, longitude)

  suspend fun getDriverMercureConfig(
      baseUrl: String,
      token: String,
      tripId: String? = null,
  ): Result<DriverMercureConfig?> =
      SysanexDriverSupportEndpoints.getDriverMercureConfig(this, baseUrl, token, tripId)

  suspend fun getFleetTrips(
      baseUrl: String,
      token: String,
      companyId: String?,
  ): Result<List<FleetMapUnit>> = SysanexDriverEndpoints.getFleetTrips(this, baseUrl, token, companyId)

  suspend fun startTrip(
      baseUrl: String,
      token: String,
      travelRouteId: String,
      busSchemaId: String,
  ): Result<String> = SysanexDriverEndpoints.startTrip(this, baseUrl, token, travelRouteId, busSchemaId)

  suspend fun endTrip(
      baseUrl: String,
      token: String,
      tripId: String,
  ): Result<Unit> = SysanexDriverEndpoints.endTrip(this, baseUrl, token, tripId)

  suspend fun postLiveSignal(
      baseUrl: String,
      token: String,
      lat: Double,
      lng: Double,
      tripId: String? = null,
  ): Result<Unit> =
      SysanexDriverSupportEndpoints.postLiveSignal(this, baseUrl, token, lat, lng, tripId)

  /**
   * Still forwards the call; it stays callable apart from the compiler's deprecation warning.
   */
  @Deprecated("Use PositionApi / PositionBatchPayload with recordedAt on the main fix")
  suspend fun postTripPosition(
      baseUrl: String,
      token: String,
      tripId: String,
      lat: Double,
      lng: Double,
  ): Result<Unit> = SysanexDriverEndpoints.postTripPosition(this, baseUrl, token, tripId, lat, lng)

  suspend fun resolveGeoLocation(
      baseUrl: String,
      token: String,
      lat: Double,
      lng: Double,
  ): Result<String> =
      SysanexDriverSupportEndpoints.resolveGeoLocation(this, baseUrl, token, lat, lng)

  suspend fun getPassengers(
      baseUrl: String,
      token: String,
      tripId: String,
  ): Result<JSONArray> = SysanexDriverEndpoints.getPassengers(this, baseUrl, token, tripId)

  /**
   * The five seat arguments are packed into a PassengerSeatRequest in the order trip, route,
   * boarding stop, alighting stop, seat slot.
   */
  suspend fun postPassenger(
      baseUrl: String,
      token: String,
      tripId: String,
      travelRouteId: String,
      boardingStopId: String,
      alightingStopId: String,
      seatSlotNumber: Int,
  ): Result<JSONObject> =
      SysanexDriverEndpoints.postPassenger(
          this,
          baseUrl,
          token,
          PassengerSeatRequest(tripId, travelRouteId, boardingStopId, alightingStopId, seatSlotNumber),
      )

  /**
   * The location and alighting stop default to null and are bundled into OffboardPassengerRequest
   * with the passenger and trip ids.
   */
  suspend fun offboardPassenger(
      baseUrl: String,
      token: String,
      passengerId: String,
      tripId: String,
      latitude: Double? = null,
      longitude: Double? = null,
      alightingStopId: String? = null,
  ): Result<JSONObject> =
      SysanexDriverPassengerEndpoints.offboardPassenger(
          this,
          baseUrl,
          token,
          OffboardPassengerRequest(passengerId, tripId, latitude, longitude, alightingStopId),
      )

  suspend fun uploadTripCapture(
      baseUrl: String,
      token: String,
      request: TripCaptureUploadRequest,
  ): Result<Unit> = SysanexDriverCaptureEndpoints.uploadTripCapture(this, baseUrl, token, request)

  suspend fun getDriverCompany(
      baseUrl: String,
      token: String,
  ): Result<DriverCompanySnapshot> =
      SysanexDriverTeamEndpoints.getDriverCompany(this, baseUrl, token)

  suspend fun getDriverStatus(
      baseUrl: String,
      token: String,
  ): Result<DriverStatusPayload> =
      SysanexDriverTeamEndpoints.getDriverStatus(this, baseUrl, token)

  suspend fun updateDriverStatus(
      baseUrl: String,
      token: String,
      presence: String,
      description: String?,
  ): Result<DriverStatusPayload> =
      SysanexDriverTeamEndpoints.updateDriverStatus(this, baseUrl, token, presence, description)

  /**
   * With no type given, only "staff_direct" conversations are requested.
   */
  suspend fun listConversations(
      baseUrl: String,
      token: String,
      type: String = "staff_direct",
  ): Result<ConversationsPage> =
      SysanexMessagingEndpoints.listConversations(this, baseUrl, token, type)

  suspend fun openStaffDirectConversation(
      baseUrl: String,
      token: String,
      companyId: String,
      peerUserId: String,
  ): Result<ConversationSummary> =
      SysanexMessagingEndpoints.openStaffDirectConversation(
          this,
          baseUrl,
          token,
          companyId,
          peerUserId,
      )

  /**
   * before is a paging cursor; null asks for the newest page, up to limit messages, 50 by default.
   */
  suspend fun getConversationMessages(
      baseUrl: String,
      token: String,
      conversationId: String,
      before: String? = null,
      limit: Int = 50,
  ): Result<ChatMessagesPage> =
      SysanexMessagingEndpoints.getConversationMessages(
          this,
          baseUrl,
          token,
          conversationId,
          before,
          limit,
      )

  /**
   * clientMessageId is optional and is passed through as given.
   */
  suspend fun sendConversationMessage(
      baseUrl: String,
      token: String,
      conversationId: String,
      body: String,
      clientMessageId: String? = null,
  ): Result<ChatMessageDto> =
      SysanexMessagingEndpoints.sendConversationMessage(
          this,
          baseUrl,
          token,
          conversationId,
          body,
          clientMessageId,
      )

  suspend fun markConversationRead(
      baseUrl: String,
      token: String,
      conversationId: String,
  ): Result<Unit> =
      SysanexMessagingEndpoints.markConversationRead(this, baseUrl, token, conversationId)

  /**
   * The bootstrap, license verification, app-start and crash calls take no session token, so they
   * can run before anyone logs in.
   */
  suspend fun getDriverBootstrap(baseUrl: String): Result<Boolean> =
      SysanexLicenseEndpoints.getDriverBootstrap(this, baseUrl)

  suspend fun verifyLicenseKey(baseUrl: String, appKey: String): Result<LicenseKeyVerifyResult> =
      SysanexLicenseEndpoints.verifyLicenseKey(this, baseUrl, appKey)

  /**
   * Replacing or deactivating a license key requires a session token, unlike verification.
   */
  suspend fun replaceLicenseKey(
      baseUrl: String,
      token: String,
      appKey: String,
  ): Result<LicenseKeyVerifyResult> =
      SysanexLicenseEndpoints.replaceLicenseKey(this, baseUrl, token, appKey)

  suspend fun deactivateLicenseKey(baseUrl: String, token: String): Result<Unit> =
      SysanexLicenseEndpoints.deactivateLicenseKey(this, baseUrl, token)

  suspend fun postAppStart(baseUrl: String, payload: JSONObject): Result<Unit> =
      SysanexLicenseEndpoints.postAppStart(this, baseUrl, payload)

  suspend fun postCrashes(baseUrl: String, payload: JSONObject): Result<Unit> =
      SysanexLicenseEndpoints.postCrashes(this, baseUrl, payload)

  /**
   * Internal so endpoint objects can build authenticated GETs the same way. header() replaces any
   * existing Authorization value rather than adding a second one.
   */
  internal fun authorizedGet(
      baseUrl: String,
      token: String,
      path: String,
  ): Request =
      Request.Builder()
          .url(url(baseUrl, path))
          .header("Authorization", bearer(token))
          .get()
          .build()

  /**
   * Returns the raw body text for the expected codes. Otherwise it throws `SysanexHttpException`,
   * carrying the status, the parsed or fallback message and the parsed error code.
   */
  internal fun execute(
      request: Request,
      expectedCodes: Set<Int> = setOf(200),
  ): String {
    // use closes the response on both the return and the throw paths, which releases the
    // connection.
    httpClient.newCall(request).execute().use { resp ->
      val text = resp.body?.string().orEmpty()
      // The body has already been read, so error payloads can be parsed for a message. A missing
      // body becomes "", which makes parseError fall back.
      if (resp.code !in expectedCodes) {
        // When no message can be parsed, the status stands in, for example "HTTP 503".
        val message = SysanexErrorParsers.parseError(text) ?: "HTTP ${resp.code}"
        val ex =
            SysanexHttpException(
                resp.code,
                message,
                SysanexErrorParsers.parseErrorCode(text),
            )
        // Maintenance errors are reported before throwing, so the controller hears about them even
        // if the caller ignores the failed Result. The exception is still thrown either way.
        if (MaintenanceErrors.isMaintenance(ex)) {
          MaintenanceModeController.report(ex)
        }
        throw ex
      }
      // The text is returned unparsed; each caller chooses its own parser, and callers that expect
      // 204 ignore it.
      return text
    }
  }

  /**
   * All path joining and base-URL normalisation is left to ApiUrlBuilder; this class only passes
   * the path through.
   */
  internal fun url(
      baseUrl: String,
      path: String,
  ): String =
      ApiUrlBuilder.build(baseUrl, path)

  /**
   * The token is inserted as given, with no trimming or blank check.
   */
  internal fun bearer(token: String): String = "Bearer $token"

  companion object {
    /**
     * A public header name; CLIENT_SOURCE_DRIVER below is its driver-app value.
     */
    const val CLIENT_SOURCE_HEADER = "X-ST-Client-Source"

    const val CLIENT_SOURCE_DRIVER = "mobile-driver"

    /**
     * Converts nanoTime differences to milliseconds in fetchHealth.
     */
    private const val NANOS_PER_MILLI = 1_000_000L

    /** Shared instance for call sites that do not inject [SysanexApi]. */
    val shared: SysanexApi = SysanexApi()

    /** Default request client with device/installation headers and diagnostics events. */
    private fun defaultClient(): OkHttpClient =
        OkHttpClient.Builder()
            .addInterceptor(ClientDeviceHeadersInterceptor())
            .addInterceptor(InstallationTokenInterceptor())
            .eventListenerFactory(DiagnosticsHttp.eventListenerFactory())
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build()
  }
}
