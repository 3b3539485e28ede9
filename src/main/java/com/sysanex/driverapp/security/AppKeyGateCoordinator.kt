package com.sysanex.driverapp.security

import android.content.Context
import com.sysanex.driverapp.maintenance.MaintenanceModeController
import com.sysanex.network.SysanexApi
import com.sysanex.network.SysanexHttpException
import com.sysanex.network.MaintenanceErrors
import com.sysanex.network.model.LicenseKeyVerifyResult

/**
 * Shared Check App Key logic: resolves the startup gate and verifies keys.
 */
class AppKeyGateCoordinator(
    private val api: SysanexApi = SysanexApi.shared,
) {

    enum class GateReason {
        NO_LOCAL_KEY,
        INVALID_KEY,
        DEACTIVATED,
        CONFLICT,
        NETWORK_ERROR,
    }

    sealed class StartupOutcome {
        /** Check App Key is off — continue normal auth flow. */
        data object NotRequired : StartupOutcome()
        /** Local key verified on server — continue normal auth flow. */
        data object Verified : StartupOutcome()
        /** Must show App Key gate. */
        data class GateRequired(val reason: GateReason) : StartupOutcome()
        /** Maintenance active. */
        data class Maintenance(val message: String?) : StartupOutcome()
    }

    sealed class VerifyOutcome {
        data class Success(val result: LicenseKeyVerifyResult) : VerifyOutcome()
        data class Failed(val reason: GateReason, val message: String) : VerifyOutcome()
    }

    /**
     * Startup flow: driver bootstrap (with maintenance check) → local key verify
     * when Check App Key is enabled.
     */
    suspend fun resolveStartupGate(context: Context, baseUrl: String): StartupOutcome {
        // Bootstrap always runs first, so maintenance is reported before any key check.
        when (val probe = refreshCheckAppKeyFlag(context, baseUrl)) {
            is BootstrapResult.Maintenance ->
                return StartupOutcome.Maintenance(probe.message)
            is BootstrapResult.Enabled -> {
                return resolveAfterBootstrap(context, baseUrl, checkEnabled = probe.enabled)
            }
        }
    }

    private suspend fun resolveAfterBootstrap(
        context: Context,
        baseUrl: String,
        checkEnabled: Boolean,
    ): StartupOutcome {
        // When the flag is off, a stored key is never checked.
        if (!checkEnabled) return StartupOutcome.NotRequired

        val key = AppKeyStore.getAppKey(context)
        // A blank stored key counts as missing, and no verify request is made.
        if (key.isNullOrBlank()) {
            return StartupOutcome.GateRequired(GateReason.NO_LOCAL_KEY)
        }

        return when (val outcome = submitAppKey(context, baseUrl, key)) {
            is VerifyOutcome.Success -> StartupOutcome.Verified
            is VerifyOutcome.Failed -> {
                // Reads the shared maintenance state instead of the verify error, so a failed
                // verify while maintenance is active yields Maintenance rather than an App Key
                // gate.
                if (MaintenanceModeController.state.value.active) {
                    StartupOutcome.Maintenance(MaintenanceModeController.state.value.message)
                } else {
                    StartupOutcome.GateRequired(outcome.reason)
                }
            }
        }
    }

    /** Verify a key on the server and store it locally on success. */
    suspend fun submitAppKey(context: Context, baseUrl: String, appKey: String): VerifyOutcome {
        // The key is stored only on success; a failed verify leaves any previously stored key as
        // it was.
        return api.verifyLicenseKey(baseUrl, appKey).fold(
            onSuccess = { result ->
                AppKeyStore.saveVerified(
                    context = context,
                    appKey = appKey,
                    installationToken = result.installationToken,
                    appKeyPrefix = result.appKeyPrefix,
                )
                VerifyOutcome.Success(result)
            },
            onFailure = { err ->
                VerifyOutcome.Failed(reasonFor(err), err.message.orEmpty())
            },
        )
    }

    private sealed class BootstrapResult {
        data class Enabled(val enabled: Boolean) : BootstrapResult()
        data class Maintenance(val message: String?) : BootstrapResult()
    }

    private suspend fun refreshCheckAppKeyFlag(context: Context, baseUrl: String): BootstrapResult {
        // Persisting the flag on success is what the failure branch falls back to on later
        // launches.
        return api.getDriverBootstrap(baseUrl).fold(
            onSuccess = { enabled ->
                AppKeyStore.setCheckAppKeyEnabled(context, enabled)
                BootstrapResult.Enabled(enabled)
            },
            onFailure = { err ->
                if (MaintenanceErrors.isMaintenance(err)) {
                    // The cast relies on isMaintenance returning true only for
                    // SysanexHttpException; any other error type would throw here.
                    BootstrapResult.Maintenance(MaintenanceErrors.userMessage(err as SysanexHttpException))
                } else {
                    // Fall back to the last known flag when the bootstrap call fails.
                    BootstrapResult.Enabled(AppKeyStore.isCheckAppKeyEnabled(context))
                }
            },
        )
    }

    private fun reasonFor(error: Throwable): GateReason {
        if (error !is SysanexHttpException) return GateReason.NETWORK_ERROR
        // Maintenance responses count as NETWORK_ERROR so the stored key is not reported as
        // invalid or deactivated.
        if (MaintenanceErrors.isMaintenance(error)) return GateReason.NETWORK_ERROR
        // Any other HTTP status, 5xx included, maps to INVALID_KEY.
        return when (error.statusCode) {
            HTTP_FORBIDDEN -> GateReason.DEACTIVATED
            HTTP_CONFLICT -> GateReason.CONFLICT
            else -> GateReason.INVALID_KEY
        }
    }

    companion object {
        private const val HTTP_FORBIDDEN = 403
        private const val HTTP_CONFLICT = 409
    }
}
