/*
 * Drives the app under Robolectric against the backend from BackendTest to check several things:
 * how GPS fixes are stored and uploaded, interval photo capture and its upload, the local trip
 * storage screen and QR boarding confirmation. It also checks the plain rules behind upload
 * retries, stale SYNCING recovery and the database migration. Most tests follow one path: log in,
 * start a trip at the backend and mirror it locally with startTrip, and let the app ask for a
 * service. startedService then pulls that request from the shadow application, run runs it, and
 * waitUntil polls the database or backend until the expected rows appear. The tests share the app
 * database, AppSettings, the paused main looper (moved on with advance) and the shadow's queue of
 * started services, which startedService and startedServices drain as they read it.
 */
package com.sysanex.driverapp

import android.app.Activity
import android.app.Service
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.graphics.Bitmap
import android.graphics.Color
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.work.WorkManager
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.sysanex.driverapp.data.AppDatabase
import com.sysanex.driverapp.data.LocalTripArchiveRepository
import com.sysanex.driverapp.data.LocationEntity
import com.sysanex.driverapp.data.TripCaptureEntity
import com.sysanex.driverapp.location.LocationTrackingService
import com.sysanex.driverapp.sync.TripSyncCoordinator
import com.sysanex.driverapp.trip.TripCaptureService
import com.sysanex.driverapp.trip.TripNavigation
import com.sysanex.driverapp.trip.TripPhase
import com.sysanex.driverapp.trip.TripPhaseController
import com.sysanex.driverapp.ui.qr.QrScanActivity
import com.sysanex.driverapp.ui.settings.LocalTripStorageActivity
import com.sysanex.driverapp.upload.CaptureSyncingRecovery
import com.sysanex.driverapp.upload.UploadWorkDecision
import com.sysanex.driverapp.upload.UploadWorkDecision.Outcome.RETRY
import com.sysanex.driverapp.upload.UploadWorkDecision.Outcome.SUCCESS
import com.sysanex.network.SysanexApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.device.StandInCamera
import java.io.File
import java.time.Duration
import java.util.concurrent.atomic.AtomicLong

/** J17-J20, J32, J34: GPS tracking and upload, trip camera capture and upload, local trips, QR boarding. */
@RunWith(RobolectricTestRunner::class)
class TrackingAndCaptureTest : BackendTest() {

    /**
     * A getter rather than a stored value, so each use reads app.database at that moment.
     */
    private val db get() = app.database

    @After
    fun clearScene() {
        // Runs after every test, so a QR bitmap left as the scene cannot be read by a scanner
        // screen in a later test.
        StandInCamera.scene = null
    }

    // ---- helpers ----

    /** Starts a trip for the driver at the backend and stores it as StartTripBootstrap does. */
    private fun startTrip(depart: Boolean): String = runBlocking {
        // Uses the base URL and token that logIn stored; getOrThrow fails the test if the backend
        // refuses the start.
        val s = AppSettings.read(app)
        val tripId = SysanexApi.shared.startTrip(s.apiBaseUrl, s.bearerToken, "r-1", "ss-12").getOrThrow()
        // Repeats the local bookkeeping of a real start: trip meta with a seat count of 12, the
        // phase stored as BoardingAtOrigin, and a local archive entry carrying that phase's API
        // value.
        AppSettings.setActiveTripMeta(app, tripId, "Cubao — Baguio", "r-1", 12)
        TripPhaseController.persist(app, tripId, TripPhase.BoardingAtOrigin)
        LocalTripArchiveRepository(app).ensureLocalTrip(tripId, "Cubao — Baguio", "r-1", TripPhase.BoardingAtOrigin.apiValue)
        // With depart, the backend is told the trip left and the stored phase moves to InTransit;
        // the capture and trip-position tests call it this way.
        if (depart) {
            SysanexApi.shared.departTrip(s.apiBaseUrl, s.bearerToken, tripId).getOrThrow()
            TripPhaseController.persist(app, tripId, TripPhase.InTransit)
        }
        tripId
    }

    /** The intent of the next service the app asked Android to start that is a [T]. */
    private inline fun <reified T : Service> startedService(): Intent {
        var intent: Intent? = null
        // Each poll pops the shadow's started-service queue until an intent for T turns up;
        // intents for other services popped on the way are dropped, so a later call cannot see
        // them.
        waitUntil {
            generateSequence { shadowOf(app).nextStartedService }.firstOrNull { it.component?.className == T::class.java.name }
                ?.also { intent = it } != null
        }
        return intent!!
    }

    /** Runs the service as Android would for [intent]. */
    private inline fun <reified T : Service> run(intent: Intent) =
        Robolectric.buildService(T::class.java, intent).create().startCommand(0, 1)

    /**
     * Empties the queue of started services and returns their class names; calling it only to
     * drain, as the boot test does, means the next call counts just what was started afterwards.
     */
    private fun startedServices() = generateSequence { shadowOf(app).nextStartedService }.map { it.component?.className }.toList()

    /**
     * A GPS fix stamped now with 5 m accuracy.
     */
    private fun fix(lat: Double, lng: Double) = Location(LocationManager.GPS_PROVIDER).apply {
        latitude = lat
        longitude = lng
        accuracy = 5f
        time = System.currentTimeMillis()
    }

    /** (tripId, syncStatus) of every stored fix. */
    private fun locations() = runBlocking(Dispatchers.IO) { db.query("SELECT tripId, syncStatus FROM locations", null).use { c ->
        generateSequence { if (c.moveToNext()) c.getString(0) to c.getString(1) else null }.toList()
    } }

    private fun captures(tripId: String) = runBlocking { db.tripCaptureDao().listForTrip(tripId) }

    /** Work of that unique name was enqueued and has finished. */
    private fun workDone(name: String) =
        WorkManager.getInstance(app).getWorkInfosForUniqueWork(name).get().let { w -> w.isNotEmpty() && w.all { it.state.isFinished } }

    /**
     * True if any shown TextView in the window has exactly this text, found by a depth-first walk
     * from the decor view; hidden views do not count.
     */
    private fun Activity.shows(text: String): Boolean {
        fun View.find(): Boolean = (this is TextView && isShown && this.text.toString() == text) ||
            (this is ViewGroup && (0 until childCount).any { getChildAt(it).find() })
        return window.decorView.find()
    }

    /** Like waitUntil, one main-looper task at a time: for what shows only a moment (a toast). */
    private fun waitToSee(condition: () -> Boolean) {
        // Allows 10 s of wall time, running one main-looper task per pass with a 2 ms sleep, so a
        // brief toast is checked after each task before a later task can remove it.
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "not seen in 10 s" }
            shadowOf(Looper.getMainLooper()).runOneTask()
            Thread.sleep(2)
        }
    }

    /**
     * Renders the text as a 240 by 240 black-on-white QR bitmap, pixel by pixel from the ZXing bit
     * matrix.
     */
    private fun qr(text: String): Bitmap {
        val m = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240)
        return Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888).apply {
            for (x in 0 until 240) for (y in 0 until 240) setPixel(x, y, if (m[x, y]) Color.BLACK else Color.WHITE)
        }
    }

    /**
     * Moves the paused main looper's clock forward by ms and runs what came due, which is how
     * delayed posts such as the capture interval fire here.
     */
    private fun advance(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    // ---- jobs ----

    @Test
    fun `J17 tracking stores fixes as PENDING, and boot restarts it only for a logged-in driver`() {
        logIn()
        LocationTrackingService.start(app)
        run<LocationTrackingService>(startedService<LocationTrackingService>())
        // Waits for the upload work started with tracking to finish first, so the fix simulated
        // next is not sent by that run and can still be read as PENDING.
        waitUntil { workDone("location_batch_upload") }
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(fix(14.6197, 121.0530))
        waitUntil { locations().isNotEmpty() }
        // With no active trip the fix is stored with a null tripId.
        assertEquals(listOf<Pair<String?, String>>(null to "PENDING"), locations())

        // Drained so the check below sees only what the boot broadcast started.
        startedServices()
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        idle()
        assertTrue(LocationTrackingService::class.java.name in startedServices())
        // Once the session is cleared, the same boot broadcast must start nothing.
        AppSettings.clearSession(app)
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        idle()
        assertFalse(LocationTrackingService::class.java.name in startedServices())
    }

    @Test
    fun `J17 a refresh that creates the service stores the next fix`() {
        logIn()
        // With tracking enabled, refreshing the notification alone must start the service, and the
        // service created that way must store fixes like one started normally.
        AppSettings.setTrackingEnabled(app, true)
        LocationTrackingService.refreshNotification(app)
        run<LocationTrackingService>(startedService<LocationTrackingService>())
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(fix(14.6197, 121.0530))
        waitUntil { locations().isNotEmpty() }
    }

    @Test
    fun `J18 the upload worker sends trip fixes to positions and idle ones to live-signals, and the trip screen says GPS signal sent`() {
        logIn()
        val tripId = startTrip(depart = true)
        runBlocking {
            // An idle fix with no trip, two seconds older, and one for the departed trip; they
            // must reach different endpoints.
            db.locationDao().insert(LocationEntity(tripId = null, lat = 14.6197, lng = 121.0530, speed = 0f, timestamp = System.currentTimeMillis() - 2000))
            db.locationDao().insert(LocationEntity(tripId = tripId, lat = 14.6574, lng = 121.0037, speed = 10f, timestamp = System.currentTimeMillis()))
        }
        // The feedback shows at most once in 45 s of uptime, counted from the last one (of any test).
        (GpsUploadFeedback::class.java.getDeclaredField("lastToastAt").apply { isAccessible = true }.get(GpsUploadFeedback) as AtomicLong).set(0)
        // Moves the clock past the 45 s window after lastToastAt was set to 0, so the GPS feedback
        // may show.
        advance(46_000)
        val screen = Robolectric.buildActivity(DriverTripActivity::class.java, TripNavigation.createTripIntent(app)).setup().get()

        TripSyncCoordinator(app).enqueueLocationUpload()
        waitUntil { locations().all { it.second == "SYNCED" } }
        // The backend may hold positions from other tests, so only rows for this trip or for no
        // trip are compared, as a set of endpoint and trip pairs.
        assertEquals(
            setOf("positions" to tripId, "live-signals" to null),
            backend.positions.filter { it.tripId in setOf(tripId, null) }.map { it.endpoint to it.tripId }.toSet(),
        )
        // The confirmation is a toast that shows only briefly, hence waitToSee.
        waitToSee { screen.shows(app.getString(R.string.gps_signal_sent)) }
    }

    @Test
    fun `J18 fixes the backend refuses are marked FAILED and go with the next upload`() {
        logIn()
        val tripId = startTrip(depart = true)
        runBlocking { db.locationDao().insert(LocationEntity(tripId = tripId, lat = 14.6574, lng = 121.0037, speed = 0f, timestamp = System.currentTimeMillis())) }
        // Only the next positions POST fails with 500, so the first run marks its fix FAILED and
        // nothing for the trip reaches the backend.
        backend.failNext("POST", "/api/positions", 500, "error.internal")
        TripSyncCoordinator(app).enqueueLocationUpload()
        waitUntil { locations().single().second == "FAILED" }
        assertTrue(backend.positions.none { it.tripId == tripId })

        // The second upload, limited to the trip, takes the FAILED fix along; exactly one position
        // must arrive, so it is not sent twice.
        TripSyncCoordinator(app).enqueueLocationUpload(tripId)
        waitUntil { locations().single().second == "SYNCED" }
        assertEquals(1, backend.positions.count { it.tripId == tripId })
    }

    @Test
    fun `J19 in transit with capture on, the trip screen's capture service takes a photo each interval`() {
        // The backend setting turns capture on every 5 s, which the trip screen must hand to the
        // service as an EXTRA_INTERVAL_MS of 5000.
        backend.updateSettings(JSONObject("""{"tripCapture": {"enabled": true, "intervalSeconds": 5}}"""))
        logIn()
        val tripId = startTrip(depart = true)
        Robolectric.buildActivity(DriverTripActivity::class.java, TripNavigation.createTripIntent(app)).setup()
        val start = startedService<TripCaptureService>()
        assertEquals(5_000L, start.getLongExtra(TripCaptureService.EXTRA_INTERVAL_MS, 0))
        run<TripCaptureService>(start)
        // Each 5 000 ms advance should produce one more capture, so two advances give at least two
        // rows.
        advance(5_000)
        waitUntil { captures(tripId).isNotEmpty() }
        advance(5_000)
        waitUntil { captures(tripId).size >= 2 }
        for (c in captures(tripId)) {
            assertEquals("PENDING", c.syncStatus)
            val bytes = File(c.localPath).readBytes()
            assertTrue(bytes[0] == 0xFF.toByte() && bytes[1] == 0xD8.toByte()) // a JPEG
            // The stored fileSizeBytes must equal the byte count of the file on disk.
            assertEquals(bytes.size.toLong(), c.fileSizeBytes)
        }
    }

    @Test
    fun `J20 captures go up as multipart, are marked synced, and a refused one is sent again`() {
        logIn()
        val tripId = startTrip(depart = true)
        // Started directly with a 60 s interval, so one 60 000 ms advance yields a capture; the
        // service is destroyed afterwards so no further capture changes the counts.
        TripCaptureService.start(app, tripId, 60_000)
        val camera = run<TripCaptureService>(startedService<TripCaptureService>())
        advance(60_000)
        waitUntil { captures(tripId).isNotEmpty() }
        camera.destroy()

        // The first capture sent is refused; any other goes up.
        backend.failNext("POST", "/api/driver/trips/$tripId/captures", 500, "error.internal")
        // The general upload takes every pending capture; since only one POST is refused, exactly
        // one ends FAILED and any others SYNCED.
        TripSyncCoordinator(app).enqueueCaptureUpload()
        waitUntil { captures(tripId).all { it.syncStatus == "FAILED" || it.syncStatus == "SYNCED" } }
        assertEquals(1, captures(tripId).count { it.syncStatus == "FAILED" })

        // The retry limited to the trip must send the FAILED capture; the local and backend
        // clientCaptureId sets then match, and every upload is a non-empty JPEG for this trip.
        TripSyncCoordinator(app).enqueueCaptureUpload(tripId)
        waitUntil { captures(tripId).all { it.syncStatus == "SYNCED" } }
        assertEquals(captures(tripId).map { it.clientCaptureId }.toSet(), backend.captures.map { it.clientCaptureId }.toSet())
        assertTrue(backend.captures.all { it.tripId == tripId && it.contentType == "image/jpeg" && it.image.isNotEmpty() })
    }

    @Test
    fun `J32 local trip storage lists trips with their pending counts, syncs the selected ones and deletes them`() {
        logIn()
        AppSettings.saveEffectiveSettings(app, JSONObject("""{"driverAppMode": "dev"}"""))
        runBlocking {
            // A completed local trip with two fixes (timestamps 1000 and 1001) gives one list row
            // whose counters end in 2 pending.
            LocalTripArchiveRepository(app).ensureLocalTrip("t-100", "Cubao — Baguio", "r-1", "completed")
            repeat(2) { db.locationDao().insert(LocationEntity(tripId = "t-100", lat = 14.6 + it, lng = 121.0, speed = 0f, timestamp = 1_000L + it)) }
        }
        val screen = Robolectric.buildActivity(LocalTripStorageActivity::class.java).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.recyclerTrips)
        waitUntil { list.childCount == 1 }
        val row = list.getChildAt(0)
        assertTrue(row.findViewById<TextView>(R.id.textCounters).text.endsWith("2 pending"))

        // Positions already in the backend are counted first, so only those the sync adds are
        // compared; both must carry t-100.
        val seeded = backend.positions.size
        // Clicking the row selects the trip that the sync and delete buttons act on.
        row.performClick()
        screen.findViewById<View>(R.id.buttonSync).performClick()
        waitUntil { locations().all { it.second == "SYNCED" } }
        assertEquals(listOf("t-100", "t-100"), backend.positions.drop(seeded).map { it.tripId })

        // Delete asks for confirmation; after the positive button the list shows its empty view,
        // and both the fixes and the local trip rows are gone.
        screen.findViewById<View>(R.id.buttonDelete).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil { screen.findViewById<View>(R.id.textEmpty).visibility == View.VISIBLE }
        assertTrue(locations().isEmpty())
        assertTrue(runBlocking { db.localTripDao().listAll() }.isEmpty())
    }

    @Test
    fun `J34 a scanned boarding order is confirmed on the active trip, one for another trip is refused`() {
        logIn()
        // The trip stays at boarding, not departed, when the order is scanned.
        val tripId = startTrip(depart = false)
        val scan = Robolectric.buildActivity(QrScanActivity::class.java).setup().get()
        // From the next frames on, the scanner sees the QR code for o-1; it opens a dialog whose
        // positive button confirms the boarding.
        StandInCamera.scene = qr("o-1")
        waitUntil { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil { scan.isFinishing }
        // Exactly one boarded order exists, confirmed on the active trip, and the order's
        // passenger now appears among the trip's passengers.
        assertEquals(tripId, backend.boardedOrders.single().confirmedTripId)
        assertTrue(backend.passengers(tripId).any { it.displayName == "Ana Cruz" })

        // Cleared before the second screen starts so that screen does not read o-1.
        StandInCamera.scene = null
        val other = Robolectric.buildActivity(QrScanActivity::class.java).setup().get()
        StandInCamera.scene = qr("o-2")
        // o-2 is for another trip, so the refusal text appears only briefly as a toast, hence
        // waitToSee.
        waitToSee { other.shows(app.getString(R.string.qr_cannot_confirm)) }
        // A code kept in view is looked up once; shown again after a blank frame, it is looked up again.
        val lookUps = { backend.requests("GET", "/api/driver/boarding-orders/o-2").size }
        // Each step moves the looper by one camera frame interval, then sleeps 30 ms of wall time
        // so work off the main thread has time to run.
        val frames = { n: Int ->
            repeat(n) {
                advance(StandInCamera.FRAME_INTERVAL_MS)
                Thread.sleep(30)
            }
        }
        frames(10)
        // Ten frames with the same code still in view must not add a lookup.
        assertEquals(1, lookUps())
        StandInCamera.scene = null
        // Three blank frames, then the code again: it must be looked up a second time.
        frames(3)
        StandInCamera.scene = qr("o-2")
        waitUntil { lookUps() == 2 }
        // The refused order is never boarded, so only the o-1 boarding exists.
        assertEquals(1, backend.boardedOrders.size)
    }

    // ---- rules the jobs rest on ----

    @Test
    fun `an upload run succeeds with nothing to send and is retried without credentials or after a failure`() {
        // An empty batch succeeds even without credentials; a non-empty batch is retried without
        // credentials or after any failure, and succeeds only with credentials and no failure.
        assertEquals(SUCCESS, UploadWorkDecision.decide(batchEmpty = true, hasCredentials = false, anyFailure = false))
        assertEquals(RETRY, UploadWorkDecision.decide(batchEmpty = false, hasCredentials = false, anyFailure = false))
        assertEquals(RETRY, UploadWorkDecision.decide(batchEmpty = false, hasCredentials = true, anyFailure = true))
        assertEquals(SUCCESS, UploadWorkDecision.decide(batchEmpty = false, hasCredentials = true, anyFailure = false))
    }

    @Test
    fun `a capture left SYNCING by a dead upload is picked up again once stale, a fresh one is not`() = runBlocking {
        val now = System.currentTimeMillis()
        val dao = db.tripCaptureDao()
        fun row(status: String, attemptAt: Long?) = TripCaptureEntity(
            tripId = "t-1", localPath = "/x", fileSizeBytes = 1, capturedAtMs = now, capturedAtIso = "",
            syncStatus = status, lastAttemptAtMs = attemptAt,
        )
        // One millisecond past STALE_TTL_MS counts as stale; the SYNCING row only 1 s old and the
        // SYNCED row must be left out, while the FAILED row is included.
        val stale = dao.insert(row("SYNCING", now - CaptureSyncingRecovery.STALE_TTL_MS - 1))
        dao.insert(row("SYNCING", now - 1_000))
        val failed = dao.insert(row("FAILED", now))
        dao.insert(row("SYNCED", now))
        val cutoff = CaptureSyncingRecovery.staleBeforeMs(now)
        assertEquals(setOf(stale, failed), dao.getPendingBatch(cutoff).map { it.id }.toSet())
        assertEquals(setOf(stale, failed), dao.getPendingForTrip("t-1", cutoff).map { it.id }.toSet())
        // A row exactly STALE_TTL_MS old is already eligible, so the boundary is inclusive; 1 s
        // old is not.
        assertTrue(CaptureSyncingRecovery.isEligibleForUpload("SYNCING", now - CaptureSyncingRecovery.STALE_TTL_MS, now))
        assertFalse(CaptureSyncingRecovery.isEligibleForUpload("SYNCING", now - 1_000, now))
    }

    @Test
    fun `a version 1 database is migrated to 3 and opens under Room's schema check, keeping its fixes as PENDING`() {
        // In place of the app's own (version 3) database, opened at start-up.
        runBlocking(Dispatchers.IO) { db.tripEventDao().countIdle() }
        // Closed before the file is deleted, so the file is not held open while it is replaced.
        db.close()
        app.deleteDatabase("driver_tracking.db")
        val path = app.getDatabasePath("driver_tracking.db").apply { parentFile!!.mkdirs() }
        // A bare version 1 schema: locations without tripId or syncStatus, holding one row at
        // timestamp 1000.
        SQLiteDatabase.openOrCreateDatabase(path, null).use { v1 ->
            v1.execSQL(
                "CREATE TABLE locations (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, lat REAL NOT NULL, " +
                    "lng REAL NOT NULL, speed REAL NOT NULL, timestamp INTEGER NOT NULL)",
            )
            v1.execSQL("INSERT INTO locations (lat, lng, speed, timestamp) VALUES (14.6, 121.0, 3.5, 1000)")
            // Room reads this user_version to choose the migrations from 1 to 3.
            v1.version = 1
        }
        val migrated = AppDatabase.build(app)
        runBlocking {
            // The old fix comes back as PENDING with no trip, so the migration must fill those new
            // columns for existing rows.
            val old = migrated.locationDao().getLatest()!!
            assertEquals("PENDING" to null, old.syncStatus to old.tripId)
            // A capture inserted with default fields counts as pending for its trip, so the
            // capture table the migration created works through the DAO.
            migrated.tripCaptureDao().insert(TripCaptureEntity(tripId = "t-1", localPath = "/x", fileSizeBytes = 1, capturedAtMs = 1, capturedAtIso = ""))
            assertEquals(1, migrated.tripCaptureDao().countPendingForTrip("t-1"))
        }
        migrated.close()
    }
}
