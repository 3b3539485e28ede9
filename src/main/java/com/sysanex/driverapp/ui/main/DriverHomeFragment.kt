/*
 * Runs the driver's home screen: greeting and session timer, shortcut tiles to other activities,
 * the active trip card, a GPS position card and an online/away presence editor kept in step with
 * the server. onResume refreshes each of these and starts a one-second ticker on the main looper,
 * and onPause and onDestroyView stop it. The ticker updates the session time and upload countdown,
 * and re-checks the GPS signal while a fix is being acquired. A stored location under two minutes
 * old counts as a GPS signal. The presence resolved from it can override the badge with "offline",
 * disable the presence chips and send offline to the server once, and the server-loaded presence
 * is shown again when the signal returns.
 */
package com.sysanex.driverapp.ui.main

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope

import com.sysanex.driverapp.AppSettings
import com.sysanex.driverapp.DriverApp
import com.sysanex.driverapp.R
import com.sysanex.driverapp.StartTripActivity
import com.sysanex.driverapp.databinding.FragmentDriverHomeBinding
import com.sysanex.driverapp.location.GeoLocationLabelResolver
import com.sysanex.driverapp.location.GpsUploadIntervals
import com.sysanex.driverapp.location.LocationTrackingService
import com.sysanex.driverapp.trip.ActiveTripDismisser
import com.sysanex.driverapp.trip.ActiveTripReconciler
import com.sysanex.driverapp.trip.TripElapsedFormatter
import com.sysanex.driverapp.trip.TripNavigation
import com.sysanex.driverapp.trip.TripPhase
import com.sysanex.driverapp.trip.TripPhaseController
import com.sysanex.driverapp.ui.GpsPresenceState
import com.sysanex.driverapp.ui.GpsPresenceUi
import com.sysanex.driverapp.ui.TrackingUiState
import com.sysanex.driverapp.ui.activity.ActivityLogActivity
import com.sysanex.driverapp.ui.common.AppToast
import com.sysanex.driverapp.ui.common.DriverDialogHelper
import com.sysanex.driverapp.ui.common.PresenceStatusUi
import com.sysanex.driverapp.ui.common.ToastStyle
import com.sysanex.driverapp.ui.map.MapBrowseActivity
import com.sysanex.driverapp.ui.qr.QrScanActivity
import com.sysanex.driverapp.ui.settings.SettingsActivity
import com.sysanex.driverapp.ui.stats.StatsActivity
import com.sysanex.driverapp.ui.team.TeamActivity
import com.sysanex.driverapp.ui.trips.MyTripsActivity
import com.sysanex.network.SysanexApi

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DriverHomeFragment : Fragment() {

    /**
     * Nulled in onDestroyView. The binding getter throws after that, so coroutine callbacks that
     * can finish later check _binding first.
     */
    private var _binding: FragmentDriverHomeBinding? = null
    private val binding get() = _binding!!
    private val api = SysanexApi.shared
    /**
     * Chip choice in the status editor that saveStatus sends. It is reset to loadedPresence
     * whenever the editor opens or closes, and set from the server reply after a save.
     */
    private var selectedPresence: String = "online"
    /**
     * Presence last returned by the server, or "online" when the server refused the switch to
     * online. This is the badge shown whenever GPS does not force offline.
     */
    private var loadedPresence: String = "online"
    private var statusEditorExpanded = false
    /**
     * True once the GPS-loss offline has been applied. It makes syncAutoOfflineIfNeeded send
     * offline only once per loss, keeps loadDriverStatus from overwriting the offline badge, and
     * when cleared in applyManualPresence can trigger the server restore.
     */
    private var gpsAutoOffline = false
    /**
     * Zero means no acquire window is open. Otherwise it holds the time GPS was first seen active
     * without a fresh fix, and the elapsed time since then goes to GpsPresenceState.resolve.
     */
    private var gpsAcquireStartedAtMs = 0L
    private var gpsPermissionsAsked = false
    /**
     * Bound to the main looper, so the ticker touches views on the UI thread.
     */
    private val countdownHandler = Handler(Looper.getMainLooper())
    /**
     * Reposts itself every COUNTDOWN_TICK_MS. Each post is paired with a removeCallbacks, which
     * keeps only one chain running.
     */
    private val countdownTicker = object : Runnable {
        override fun run() {
            refreshSessionElapsed()
            updateUploadCountdown()
            refreshPresenceAcquireWindow()
            countdownHandler.postDelayed(this, COUNTDOWN_TICK_MS)
        }
    }

    /**
     * Registered when the fragment is constructed, as the Activity Result API needs. Only the
     * fine-location result starts tracking, so a denied notification permission alone does not
     * block it.
     */
    private val locationPermissionLauncher: ActivityResultLauncher<Array<String>> = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions(),
    ) { results ->
        val fineGranted = results[Manifest.permission.ACCESS_FINE_LOCATION] == true
        if (fineGranted) {
            LocationTrackingService.start(requireContext())
            refreshPositionCard()
        }
    }

    /**
     * Looked up on each access from the application object, so the cache of resolved labels
     * outlives this fragment.
     */
    private val geoLabelResolver: GeoLocationLabelResolver
        get() = (requireContext().applicationContext as DriverApp).geoLabelResolver

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        _binding = FragmentDriverHomeBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * Wires taps only. Data is loaded in onResume so that it refreshes whenever the screen
     * returns.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupTiles()
        binding.layoutGpsRow.setOnClickListener {
            requestGpsIfNeeded(silent = false)
        }
        binding.layoutStatusRow.setOnClickListener {
            toggleStatusEditor()
        }
        attachPresenceChipListener()
        binding.buttonSaveStatus.setOnClickListener { saveStatus() }
        binding.buttonOpenActiveTrip.setOnClickListener { openActiveTrip() }
        binding.buttonCloseActiveTrip.setOnClickListener { confirmCloseActiveTrip() }
        binding.cardActiveTrip.setOnClickListener { openActiveTrip() }
    }

    /**
     * Each resume reloads the header, the server presence, the trip state and the position card,
     * then asks for GPS permissions and restarts the ticker.
     */
    override fun onResume() {
        super.onResume()
        refreshHeader()
        loadDriverStatus()
        reconcileActiveTrip()
        refreshPositionCard()
        // Asks only on the first resume: the permission dialog closing resumes the fragment, so
        // asking each time would loop. The GPS row still asks on a tap.
        requestGpsIfNeeded(silent = gpsPermissionsAsked)
        gpsPermissionsAsked = true
        // Removing before posting prevents a second ticker chain if a resume ever follows another
        // resume without a pause in between.
        countdownHandler.removeCallbacks(countdownTicker)
        countdownHandler.post(countdownTicker)
    }

    override fun onPause() {
        countdownHandler.removeCallbacks(countdownTicker)
        super.onPause()
    }

    /**
     * Collects the permissions still missing. POST_NOTIFICATIONS is only checked on Android 13
     * (TIRAMISU) and later. With nothing missing it starts tracking at once. In silent mode a
     * missing permission is simply left unrequested.
     */
    private fun requestGpsIfNeeded(silent: Boolean) {
        val ctx = requireContext()
        val needed = buildList {
            if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED
            ) {
                add(Manifest.permission.ACCESS_FINE_LOCATION)
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                ContextCompat.checkSelfPermission(ctx, Manifest.permission.POST_NOTIFICATIONS) !=
                PackageManager.PERMISSION_GRANTED
            ) {
                add(Manifest.permission.POST_NOTIFICATIONS)
            }
        }
        if (needed.isEmpty()) {
            LocationTrackingService.start(ctx)
            refreshPositionCard()
            return
        }
        if (!silent) {
            locationPermissionLauncher.launch(needed.toTypedArray())
        }
    }

    /**
     * GPS counts as active only when fine location is granted and tracking is enabled in app
     * settings. Either one missing makes the position card hide its details.
     */
    private fun isGpsActive(): Boolean {
        val ctx = requireContext()
        val fine = ContextCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_FINE_LOCATION) ==
            PackageManager.PERMISSION_GRANTED
        return fine && AppSettings.isTrackingEnabled(ctx)
    }

    /**
     * Example: a fix 90 000 ms old is under the 120 000 ms limit, so it is fresh. At 150 000 ms it
     * is stale. A null timestamp (no stored location) counts as no signal.
     */
    private fun hasFreshGpsSignal(latestTimestampMs: Long?): Boolean {
        val ts = latestTimestampMs ?: return false
        return System.currentTimeMillis() - ts < GPS_SIGNAL_STALE_MS
    }

    /**
     * Each tile gets an icon, a label and a click action. The Start Trip action also checks for an
     * active trip, on top of updateStartTripTile disabling the tile.
     */
    private fun setupTiles() {
        setupTile(
            binding.tileStartTrip.root,
            android.R.drawable.ic_media_play,
            R.string.home_start_trip,
        ) {
            if (!AppSettings.hasActiveTrip(requireContext())) {
                startActivity(Intent(requireContext(), StartTripActivity::class.java))
            }
        }
        setupTile(
            binding.tileBrowseMap.root,
            android.R.drawable.ic_dialog_map,
            R.string.home_browse_map,
        ) {
            startActivity(Intent(requireContext(), MapBrowseActivity::class.java))
        }
        setupTile(
            binding.tileMyTrips.root,
            android.R.drawable.ic_menu_recent_history,
            R.string.nav_my_trips,
        ) {
            startActivity(Intent(requireContext(), MyTripsActivity::class.java))
        }
        setupTile(
            binding.tileScanQr.root,
            android.R.drawable.ic_menu_camera,
            R.string.home_scan_qr,
        ) {
            startActivity(Intent(requireContext(), QrScanActivity::class.java))
        }
        setupTile(
            binding.tileTeam.root,
            android.R.drawable.ic_menu_myplaces,
            R.string.home_team,
        ) {
            startActivity(Intent(requireContext(), TeamActivity::class.java))
        }
        setupTile(
            binding.tileStats.root,
            R.drawable.ic_settings_stats,
            R.string.settings_stats,
        ) {
            startActivity(Intent(requireContext(), StatsActivity::class.java))
        }
        setupTile(
            binding.tileActivityLog.root,
            R.drawable.ic_settings_activity,
            R.string.settings_activity_log,
        ) {
            startActivity(Intent(requireContext(), ActivityLogActivity::class.java))
        }
        setupTile(
            binding.tileSettings.root,
            android.R.drawable.ic_menu_preferences,
            R.string.home_settings,
        ) {
            startActivity(Intent(requireContext(), SettingsActivity::class.java))
        }
    }

    /**
     * The accessibility description is picked by the label resource. A label without a dedicated
     * description falls back to its own visible text.
     */
    private fun setupTile(root: View, iconRes: Int, labelRes: Int, onClick: () -> Unit) {
        root.findViewById<ImageView>(R.id.tileIcon).setImageResource(iconRes)
        root.findViewById<TextView>(R.id.tileLabel).setText(labelRes)
        root.contentDescription = when (labelRes) {
            R.string.home_start_trip -> getString(R.string.cd_start_trip)
            R.string.home_browse_map -> getString(R.string.cd_browse_map)
            R.string.nav_my_trips -> getString(R.string.cd_my_trips)
            R.string.home_scan_qr -> getString(R.string.cd_scan_qr)
            R.string.home_team -> getString(R.string.cd_team)
            R.string.home_settings -> getString(R.string.cd_settings)
            R.string.settings_stats -> getString(R.string.cd_stats)
            R.string.settings_activity_log -> getString(R.string.cd_activity_log)
            else -> getString(labelRes)
        }
        root.setOnClickListener { onClick() }
    }

    /**
     * Public, so the activity can redraw the header. The name falls back to the username when
     * fullName is blank. The trip phase defaults to BoardingAtOrigin when none is stored for the
     * trip. The Start Trip tile is updated last, so it matches the card's visibility.
     */
    fun refreshHeader() {
        val ctx = requireContext()
        val session = AppSettings.read(ctx)
        val name = session.fullName.ifBlank { session.username }
        binding.textGreeting.text = getString(R.string.home_welcome_back, name)
        refreshSessionElapsed()
        if (AppSettings.hasActiveTrip(requireContext())) {
            binding.cardActiveTrip.visibility = View.VISIBLE
            val route = session.activeTripRouteLabel.ifBlank { getString(R.string.trip_active) }
            val phase = TripPhaseController.readStored(requireContext(), session.tripId)
                ?: TripPhase.BoardingAtOrigin
            val phaseLabel = when (phase) {
                TripPhase.BoardingAtOrigin -> getString(R.string.trip_phase_boarding)
                TripPhase.InTransit -> getString(R.string.trip_phase_in_transit)
                TripPhase.Completed -> getString(R.string.trip_phase_completed)
            }
            binding.textActiveTripRoute.text = getString(R.string.home_active_trip_summary, route, phaseLabel)
        } else {
            binding.cardActiveTrip.visibility = View.GONE
        }
        updateStartTripTile()
    }

    /**
     * Runs from the ticker and from refreshHeader. A login time of zero or less shows the
     * unknown-session text.
     */
    private fun refreshSessionElapsed() {
        if (_binding == null) return
        val loginAt = AppSettings.getLoginAtEpochMs(requireContext())
        binding.textSessionElapsed.text = formatSessionElapsed(loginAt)
    }

    /**
     * Dims the tile as well as disabling it, so an active trip is visible on the tile itself.
     */
    private fun updateStartTripTile() {
        val hasTrip = AppSettings.hasActiveTrip(requireContext())
        binding.tileStartTrip.root.isEnabled = !hasTrip
        binding.tileStartTrip.root.isClickable = !hasTrip
        binding.tileStartTrip.root.alpha = if (hasTrip) TILE_DISABLED_ALPHA else 1f
    }

    /**
     * With GPS inactive, it only sets the badge and presence and stops. Otherwise it reads the
     * latest stored location off the main thread, updates presence from its freshness, and shows a
     * place label. The label comes from the resolver cache, then from the server, with raw
     * coordinates as the fallback.
     */
    private fun refreshPositionCard() {
        val ctx = requireContext()
        val gpsActive = isGpsActive()
        val hasFine = ContextCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_FINE_LOCATION) ==
            PackageManager.PERMISSION_GRANTED
        binding.layoutPositionDetails.visibility = if (gpsActive) View.VISIBLE else View.GONE
        binding.textGpsUploadCountdown.visibility = if (gpsActive) View.VISIBLE else View.GONE

        // Paused means permission is held but tracking is switched off. Off means fine location is
        // not granted.
        if (!gpsActive) {
            applyGpsTrackingBadge(if (hasFine) GpsTrackingBadge.Paused else GpsTrackingBadge.Off)
            updatePresenceForGpsSignal(hasSignal = false)
            return
        }

        viewLifecycleOwner.lifecycleScope.launch {
            val latest = withContext(Dispatchers.IO) {
                (ctx.applicationContext as DriverApp).database.locationDao().getLatest()
            }
            // Freshness is judged before the null check, so an empty location table still feeds
            // presence as no signal.
            val hasSignal = hasFreshGpsSignal(latest?.timestamp)
            updatePresenceForGpsSignal(hasSignal)

            if (latest == null) {
                binding.textResolvedArea.text = getString(R.string.home_position_no_signal)
                updateUploadCountdown()
                return@launch
            }
            val session = AppSettings.read(ctx)
            val coordFallback = getString(R.string.trip_coords, latest.lat, latest.lng)
            // A fresh cached label skips the network. A cached blank label still shows
            // coordinates.
            val cached = geoLabelResolver.labelIfFresh(latest.lat, latest.lng)
            if (cached != null) {
                binding.textResolvedArea.text = cached.ifBlank { coordFallback }
                updateUploadCountdown()
                return@launch
            }
            // Suspends inside the view-lifecycle coroutine, so the call is cancelled if the view
            // is destroyed first.
            val resolved = api.resolveGeoLocation(
                session.apiBaseUrl,
                session.bearerToken,
                latest.lat,
                latest.lng,
            )
            resolved
                .onSuccess { label ->
                    val display = label.ifBlank { coordFallback }
                    // The resolved label, or the coordinate fallback when the label is blank, is
                    // cached for these coordinates. A failure is not cached, so the next refresh
                    // tries the server again.
                    geoLabelResolver.remember(latest.lat, latest.lng, display)
                    binding.textResolvedArea.text = display
                }
                .onFailure {
                    binding.textResolvedArea.text = coordFallback
                }
            updateUploadCountdown()
        }
    }

    /**
     * Maps each badge state to a text, a dot colour and a hint flag. Only Paused and Off show the
     * tap-to-enable hint, since tapping the GPS row runs requestGpsIfNeeded.
     */
    private fun applyGpsTrackingBadge(state: GpsTrackingBadge) {
        val (textRes, dotRes, showHint) = when (state) {
            GpsTrackingBadge.On -> Triple(
                R.string.home_position_gps_on,
                R.drawable.dot_presence_online,
                false,
            )
            GpsTrackingBadge.Waiting -> Triple(
                R.string.home_position_waiting_signal,
                R.drawable.dot_presence_away,
                false,
            )
            GpsTrackingBadge.NoSignal -> Triple(
                R.string.home_position_no_signal,
                R.drawable.dot_presence_offline,
                false,
            )
            GpsTrackingBadge.Paused -> Triple(
                R.string.home_position_gps_paused,
                R.drawable.dot_presence_offline,
                true,
            )
            GpsTrackingBadge.Off -> Triple(
                R.string.home_position_gps_off,
                R.drawable.dot_presence_offline,
                true,
            )
        }
        binding.textGpsState.setText(textRes)
        binding.viewGpsDot.setBackgroundResource(dotRes)
        if (showHint) {
            binding.textGpsHint.visibility = View.VISIBLE
            binding.textGpsHint.text = getString(R.string.home_position_gps_tap_enable)
        } else {
            binding.textGpsHint.visibility = View.GONE
        }
    }

    /**
     * Visual GPS state only. The presence decision itself comes from GpsPresenceUi.
     */
    private enum class GpsTrackingBadge { Off, Paused, On, Waiting, NoSignal }

    /**
     * It leaves the view untouched when GPS is inactive, because refreshPositionCard already hid
     * it. A null value hides the countdown. Zero or below fades it and shows "upload soon". A
     * positive value restores the alpha and shows the seconds, for example 12 gives the "upload
     * in" text with 12.
     */
    private fun updateUploadCountdown() {
        if (_binding == null) return
        if (!isGpsActive()) {
            return
        }
        val seconds = TrackingUiState.secondsUntilNextUpload()
        if (seconds == null) {
            binding.textGpsUploadCountdown.visibility = View.GONE
            return
        }
        binding.textGpsUploadCountdown.visibility = View.VISIBLE
        if (seconds <= 0) {
            binding.textGpsUploadCountdown.animate()
                .alpha(COUNTDOWN_FADE_ALPHA)
                .setDuration(COUNTDOWN_FADE_MS)
                .start()
            binding.textGpsUploadCountdown.text = getString(R.string.home_position_upload_soon)
        } else {
            binding.textGpsUploadCountdown.alpha = COUNTDOWN_VISIBLE_ALPHA
            binding.textGpsUploadCountdown.text = getString(
                R.string.home_position_upload_in,
                seconds,
            )
        }
    }

    /**
     * Manual asks for the server presence to be restored only when an actual signal exists, not
     * while still waiting for one.
     */
    private fun updatePresenceForGpsSignal(hasSignal: Boolean) {
        when (resolvePresenceUi(hasSignal)) {
            GpsPresenceUi.Manual -> {
                applyManualPresence(restoreServer = hasSignal)
            }
            GpsPresenceUi.Waiting -> applyAcquiringPresence()
            GpsPresenceUi.Offline -> applyGpsOfflinePresence()
        }
    }

    /**
     * Opens or closes the acquire window before resolving. Example: GPS active and no fix at
     * t=1000 sets the start to 1000 with 0 elapsed. The tick at t=4000 passes 3000. A fresh fix,
     * or GPS turning inactive, resets the start to 0.
     */
    private fun resolvePresenceUi(hasSignal: Boolean): GpsPresenceUi {
        val gpsActive = isGpsActive()
        if (!gpsActive || hasSignal) {
            gpsAcquireStartedAtMs = 0L
        } else if (gpsAcquireStartedAtMs == 0L) {
            gpsAcquireStartedAtMs = System.currentTimeMillis()
        }
        val acquireElapsed = if (gpsAcquireStartedAtMs == 0L) {
            0L
        } else {
            System.currentTimeMillis() - gpsAcquireStartedAtMs
        }
        return GpsPresenceState.resolve(gpsActive, hasSignal, acquireElapsed)
    }

    /**
     * Clearing gpsAutoOffline here ends the offline override. The badge then returns to
     * loadedPresence, and the server is told again only if offline had actually been sent.
     */
    private fun applyManualPresence(restoreServer: Boolean) {
        if (isGpsActive()) {
            applyGpsTrackingBadge(GpsTrackingBadge.On)
        }
        setPresenceChipsEnabled(true)
        if (gpsAutoOffline) {
            gpsAutoOffline = false
            if (restoreServer) {
                restoreManualPresenceOnServer()
            }
        }
        applyPresenceBadge(loadedPresence, presenceLabelFor(loadedPresence))
    }

    /**
     * While waiting for a fix the chips stay usable and the badge keeps the loaded presence.
     */
    private fun applyAcquiringPresence() {
        applyGpsTrackingBadge(GpsTrackingBadge.Waiting)
        setPresenceChipsEnabled(true)
        applyPresenceBadge(loadedPresence, presenceLabelFor(loadedPresence))
    }

    /**
     * Shows offline locally, locks the chips and closes any open editor. It then reports offline
     * to the server, at most once until the signal returns.
     */
    private fun applyGpsOfflinePresence() {
        applyGpsTrackingBadge(GpsTrackingBadge.NoSignal)
        applyPresenceBadge("offline", getString(R.string.home_status_offline))
        setPresenceChipsEnabled(false)
        collapseStatusEditor()
        syncAutoOfflineIfNeeded()
    }

    private fun toggleStatusEditor() {
        if (statusEditorExpanded) collapseStatusEditor() else expandStatusEditor()
    }

    /**
     * Opening the editor starts from the confirmed presence and an empty message, and discards any
     * earlier unsaved chip choice.
     */
    private fun expandStatusEditor() {
        statusEditorExpanded = true
        binding.layoutStatusEditor.visibility = View.VISIBLE
        selectedPresence = loadedPresence
        rebindPresenceChips()
        binding.editStatusMessage.setText("")
    }

    private fun collapseStatusEditor() {
        statusEditorExpanded = false
        binding.layoutStatusEditor.visibility = View.GONE
        selectedPresence = loadedPresence
    }

    /**
     * Ticker step that does work only while an acquire window is open. It re-reads the latest
     * stored location, so the state can move from waiting to a signal, or to offline as the window
     * ages.
     */
    private fun refreshPresenceAcquireWindow() {
        if (_binding == null || gpsAcquireStartedAtMs == 0L || !isGpsActive()) return
        val ctx = requireContext()
        lifecycleScope.launch {
            val latest = withContext(Dispatchers.IO) {
                (ctx.applicationContext as DriverApp).database.locationDao().getLatest()
            }
            if (_binding == null) return@launch
            updatePresenceForGpsSignal(hasSignal = hasFreshGpsSignal(latest?.timestamp))
        }
    }

    /**
     * Reconciles the stored trip with the server. A failure counts as no change, and the header is
     * redrawn only when something changed and the view still exists.
     */
    private fun reconcileActiveTrip() {
        val ctx = requireContext()
        lifecycleScope.launch {
            val changed = ActiveTripReconciler.sync(ctx).getOrDefault(false)
            if (changed && _binding != null) refreshHeader()
        }
    }

    private fun setPresenceChipsEnabled(enabled: Boolean) {
        binding.chipOnline.isEnabled = enabled
        binding.chipAway.isEnabled = enabled
        binding.buttonSaveStatus.isEnabled = enabled
        binding.chipGroupPresence.alpha = if (enabled) 1f else CHIPS_DISABLED_ALPHA
    }

    /**
     * Sets the flag before launching, so repeated calls within one loss send nothing more. The
     * server reply is not applied to the UI.
     */
    private fun syncAutoOfflineIfNeeded() {
        if (gpsAutoOffline) return
        gpsAutoOffline = true
        val session = AppSettings.read(requireContext())
        lifecycleScope.launch {
            api.updateDriverStatus(session.apiBaseUrl, session.bearerToken, "offline", "")
        }
    }

    /**
     * Sends loadedPresence back to the server with an empty message. On success it adopts the
     * server's answer for the badge and chips.
     */
    private fun restoreManualPresenceOnServer() {
        val session = AppSettings.read(requireContext())
        lifecycleScope.launch {
            api.updateDriverStatus(session.apiBaseUrl, session.bearerToken, loadedPresence, "")
                .onSuccess { status ->
                    loadedPresence = status.presence
                    selectedPresence = status.presence
                    applyPresenceBadge(status.presence, status.presenceLabel)
                    rebindPresenceChips()
                }
        }
    }

    /**
     * Loads presence from the server on each resume. It first applies any GPS interval settings
     * the payload carries.
     */
    private fun loadDriverStatus() {
        val session = AppSettings.read(requireContext())
        viewLifecycleOwner.lifecycleScope.launch {
            api.getDriverStatus(session.apiBaseUrl, session.bearerToken)
                .onSuccess { status ->
                    applyGpsIntervalsFromStatus(status)
                    // Offline, unavailable, blank or the literal text "null" is treated as a
                    // driver who just opened the app, and the driver is switched to online on the
                    // server.
                    val shouldBeOnline = status.presence == "offline" ||
                        status.presence == "unavailable" ||
                        status.presence.isBlank() ||
                        status.presence.equals("null", ignoreCase = true)
                    if (shouldBeOnline) {
                        api.updateDriverStatus(
                            session.apiBaseUrl,
                            session.bearerToken,
                            presence = "online",
                            description = null,
                        ).onSuccess { updated ->
                            loadedPresence = updated.presence
                            selectedPresence = updated.presence
                            if (!gpsAutoOffline) {
                                applyPresenceBadge(updated.presence, updated.presenceLabel)
                            }
                            rebindPresenceChips()
                        }.onFailure {
                            loadedPresence = "online"
                            selectedPresence = "online"
                            if (!gpsAutoOffline) {
                                applyPresenceBadge("online", presenceLabelFor("online"))
                            }
                            rebindPresenceChips()
                        }
                        return@onSuccess
                    }
                    loadedPresence = status.presence
                    selectedPresence = status.presence
                    if (!gpsAutoOffline) {
                        applyPresenceBadge(status.presence, status.presenceLabel)
                    }
                    rebindPresenceChips()
                }
        }
    }

    /**
     * If both intervals are absent, the stored settings stay unchanged. Otherwise the values are
     * merged with the previous settings, and the tracking notification is refreshed so it shows
     * the new values.
     */
    private fun applyGpsIntervalsFromStatus(status: com.sysanex.network.model.DriverStatusPayload) {
        if (status.gpsSignalIntervalSeconds == null && status.driverGpsSignalIntervalSeconds == null) {
            return
        }
        val ctx = requireContext()
        val previous = AppSettings.getGpsUploadIntervals(ctx)
        val merged = GpsUploadIntervals.fromSeconds(
            status.gpsSignalIntervalSeconds,
            status.driverGpsSignalIntervalSeconds,
            previous,
        )
        AppSettings.setGpsUploadIntervals(ctx, merged)
        LocationTrackingService.refreshNotification(ctx)
    }

    /**
     * The listener is detached while setting isChecked, so this programmatic change does not run
     * the chip-change handler. Any value other than "away" checks the online chip.
     */
    private fun rebindPresenceChips() {
        binding.chipGroupPresence.setOnCheckedStateChangeListener(null)
        if (selectedPresence == "away") {
            binding.chipAway.isChecked = true
        } else {
            binding.chipOnline.isChecked = true
        }
        attachPresenceChipListener()
    }

    /**
     * Only the first checked id is read. When no chip is checked, the choice falls back to
     * "online".
     */
    private fun attachPresenceChipListener() {
        binding.chipGroupPresence.setOnCheckedStateChangeListener { _, checkedIds ->
            selectedPresence = when (checkedIds.firstOrNull()) {
                R.id.chipAway -> "away"
                else -> "online"
            }
        }
    }

    /**
     * Sends the chip choice and the trimmed message. On success the server's presence becomes both
     * loaded and selected. On failure the server's error text is shown, or the generic load error
     * when there is none.
     */
    private fun saveStatus() {
        val session = AppSettings.read(requireContext())
        val description = binding.editStatusMessage.text?.toString()?.trim().orEmpty()
        lifecycleScope.launch {
            api.updateDriverStatus(
                session.apiBaseUrl,
                session.bearerToken,
                selectedPresence,
                description,
            )
                .onSuccess { status ->
                    loadedPresence = status.presence
                    selectedPresence = status.presence
                    // State is kept even when the view is gone, but the badge, editor and toast
                    // need a live binding.
                    if (_binding == null) return@launch
                    applyPresenceBadge(status.presence, status.presenceLabel)
                    collapseStatusEditor()
                    AppToast.show(requireActivity(), ToastStyle.Success, R.string.home_status_saved)
                }
                .onFailure { e ->
                    AppToast.show(
                        requireActivity(),
                        ToastStyle.Error,
                        e.message ?: getString(R.string.load_failed),
                    )
                }
        }
    }

    /**
     * A null or blank server label falls back to the local label for that presence.
     */
    private fun applyPresenceBadge(presence: String, label: String?) {
        binding.viewStatusDot.setBackgroundResource(PresenceStatusUi.dotRes(presence))
        binding.textCurrentStatus.text = label.orEmpty().ifBlank { presenceLabelFor(presence) }
    }

    /**
     * Unknown presence values display as online, matching how the chips treat them.
     */
    private fun presenceLabelFor(presence: String): String = when (presence) {
        "away" -> getString(R.string.home_status_away)
        "offline", "unavailable" -> getString(R.string.home_status_offline)
        else -> getString(R.string.home_status_online)
    }

    /**
     * Example: logged in 3 600 000 ms ago, TripElapsedFormatter formats one hour for the logged-in
     * text.
     */
    private fun formatSessionElapsed(loginAtMs: Long): String {
        if (loginAtMs <= 0L) {
            return getString(R.string.home_session_unknown)
        }
        val elapsed = System.currentTimeMillis() - loginAtMs
        return getString(R.string.home_session_logged_in, TripElapsedFormatter.format(elapsed))
    }

    private fun openActiveTrip() {
        TripNavigation.openExistingTrip(requireContext())
    }

    /**
     * Does nothing without a stored trip id. Otherwise it offers three choices: end the trip on
     * the server, drop it on this device only, or cancel.
     */
    private fun confirmCloseActiveTrip() {
        val tripId = AppSettings.read(requireContext()).tripId
        if (tripId.isBlank()) return

        DriverDialogHelper.alertBuilder(requireContext())
            .setTitle(R.string.home_close_active_trip_title)
            .setMessage(R.string.home_close_active_trip_body)
            .setNegativeButton(R.string.no, null)
            .setPositiveButton(R.string.home_close_active_trip_server) { _, _ ->
                closeActiveTripOnServer(tripId)
            }
            .setNeutralButton(R.string.home_close_active_trip_local) { _, _ ->
                closeActiveTripLocally()
            }
            .show()
    }

    /**
     * The local session is cleared only after the server confirms the end, so a failure leaves the
     * trip card as it was.
     */
    private fun closeActiveTripOnServer(tripId: String) {
        val ctx = requireContext()
        lifecycleScope.launch {
            ActiveTripDismisser.endOnServer(ctx, tripId)
                .onSuccess {
                    ActiveTripDismisser.clearLocalSession(ctx, markLocallyDismissed = true)
                    refreshHeader()
                    AppToast.show(requireActivity(), ToastStyle.Success, R.string.home_close_active_trip_done)
                }
                .onFailure { e ->
                    AppToast.show(
                        requireActivity(),
                        ToastStyle.Error,
                        e.message ?: getString(R.string.load_failed),
                    )
                }
        }
    }

    /**
     * Clears the local session without calling the server. The same dismissed flag is set as in
     * the server path.
     */
    private fun closeActiveTripLocally() {
        val ctx = requireContext()
        ActiveTripDismisser.clearLocalSession(ctx, markLocallyDismissed = true)
        refreshHeader()
        AppToast.show(requireActivity(), ToastStyle.Success, R.string.home_close_active_trip_done)
    }

    /**
     * Timing and alpha values for the countdown, the tiles and the chips, plus the GPS staleness
     * limit.
     */
    companion object {
        private const val COUNTDOWN_TICK_MS = 1000L
        private const val COUNTDOWN_FADE_ALPHA = 0.35f
        private const val COUNTDOWN_VISIBLE_ALPHA = 0.85f
        private const val COUNTDOWN_FADE_MS = 180L
        private const val TILE_DISABLED_ALPHA = 0.45f
        private const val CHIPS_DISABLED_ALPHA = 0.55f
        /** A stored location older than this counts as no GPS signal. */
        private const val GPS_SIGNAL_STALE_MS = 2 * 60 * 1000L
    }

    /**
     * The ticker is stopped before the binding is nulled, so a pending tick cannot reach a
     * destroyed view.
     */
    override fun onDestroyView() {
        countdownHandler.removeCallbacks(countdownTicker)
        _binding = null
        super.onDestroyView()
    }
}
