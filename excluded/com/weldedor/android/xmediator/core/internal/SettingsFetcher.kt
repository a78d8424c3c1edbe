/*
 * Loads the settings session once through SettingsRepository and turns it into settings with the
 * session configurator. Those settings then set the debug toggles and start the logger; when the
 * app is enabled, they also update placements and save the segmentation session. fetched gates
 * repeat calls: it becomes true once configure returns, and any exception in the chain resets it
 * to false and is logged instead of thrown. Each call that gets past the fetched check ends by
 * calling EventBus.remove for SettingsFetchedEvent and then posting a new one with the outcome.
 */
package com.weldedor.android.xmediator.core.internal

import android.util.Log
import com.etermax.xmediator.core.utils.XMediatorToggles
import com.etermax.xmediator.core.utils.logging.Category
import com.etermax.xmediator.core.utils.logging.XMediatorLogger

/** Fetches the settings once and applies them to the SDK. */
internal class SettingsFetcher(private val settingsSource: SettingsRepository,
                               sessionConfigSource: SessionConfigSource,
                               placementsProvider: PlacementsProvider):
        SettingsLoader
{

    private var fetched = false
    private val sessionConfigSaver: SessionConfigurator = sessionConfigSource
    private val placementsHandler: PlacementsHandler = placementsProvider

    /** @suppress */
    override fun isFetched(): Boolean {
        return fetched
    }

    /**
     * Fetches and applies the settings, unless they were already fetched.
     */
    override suspend fun fetchSettings() {
        if (fetched) {
            XMediatorLogger.info(Category.core) { alreadyFetchedMessage() }
            // Returns before the event is posted, so an already-fetched call posts nothing.
            return
        }
        try {
            val sessionResult = settingsSource.fetchSession()
            val settings = sessionConfigSaver.configure(sessionResult)
            fetched = true

            XMediatorLogger.info(Category.core) { fetchedMessage() }
            XMediatorLogger.debug(Category.core) { settingsMessage(settings) }

            // Setup dependant toggles
            XMediatorToggles.internalToggles =
                    settings.xmediator_debug_toggles
            // Read after internalToggles is assigned, so the logger choice sees toggles that
            // include the fetched settings.
            if (XMediatorToggles.isLoggerEnabled) {
                XMediatorLogger.startWith(
                        sessionResult.client_params,
                        sessionResult.app_etag,
                        settings.xmediator_logger_config
                )
            } else {
                XMediatorLogger.startWithInitFailed()
            }

            // Placements and the segmentation session are applied only when the app toggle is on;
            // placements also need their own toggle.
            if (XMediatorToggles.isAppEnabled) {
                applyPlacements(settings)
                saveSegmentationSession(settings)
            }
        } catch (ex: Exception) {
            // Also reached when configure succeeded but starting the logger, updating placements
            // or saving the session throws, so the next call fetches again.
            fetched = false
            XMediatorLogger.error(Category.core) { fetchErrorMessage(ex) }
            Log.e("[AcmeSdk]", "Acme SDK settings failure. Message: ${ex.message}")
        }
        // Posted on both success and failure; listeners tell them apart by the fetched flag.
        EventBus.remove(SettingsFetchedEvent::class)
        EventBus.postEvent(SettingsFetchedEvent(fetched))
    }

    private fun applyPlacements(settings: SettingsResponse) {
        if (XMediatorToggles.isUseSettingsPlacementsEnabled) {
            XMediatorLogger.debug(Category.core) { placementsMessage(settings) }
            placementsHandler.update(settings.placements)
        }
    }

    companion object {
        /**
         * Does nothing when the settings carry no segmentation session; being suspend,
         * fetchSettings waits for the save to finish.
         */
        private suspend fun saveSegmentationSession(settings: SettingsResponse) {
            settings.segmentation_session?.let {
                XMediatorLogger.info(Category.core) { savingSessionMessage() }
                val persistence = ModuleRegistry.sessionService.value
                persistence.save(it)
            }
        }

        private fun alreadyFetchedMessage() = "Settings already fetched."

        private fun fetchedMessage() = "Settings fetched successfully"

        private fun savingSessionMessage() =
                "Saving segmentation session configuration from settings"

        private fun placementsMessage(settings: SettingsResponse) =
                "Settings placements: ${settings.placements}"

        private fun settingsMessage(settings: SettingsResponse) = "Settings: $settings"

        private fun fetchErrorMessage(ex: Exception): String = "Error fetching settings: ${ex.message}"

    }

}
