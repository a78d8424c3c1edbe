/*
 * Loads an ad for one placement by building a waterfall request from a freshly fetched payload,
 * loading its instances through a new PhaseLoader, and resolving the loaded instances into a
 * PostbidResult. If the request names a next phase, a second, postbid waterfall is built and
 * loaded the same way, and the two resolved results decide which loadable is returned and what is
 * reported to the EventTracker. loadPostbid is the entry point and must run first, because it
 * stores the custom properties that every later phase request and resolution reads. Request
 * building runs on the io dispatcher, while phase execution, logging and tracking run on the main
 * dispatcher.
 */
package com.weldedor.android.xmediator.core.internal

import com.etermax.xmediator.core.api.entities.CustomProperties
import com.etermax.xmediator.core.api.entities.HttpError
import com.etermax.xmediator.core.domain.core.Either
import com.etermax.xmediator.core.domain.core.error
import com.etermax.xmediator.core.domain.core.isSuccess
import com.etermax.xmediator.core.domain.core.success
import com.etermax.xmediator.core.domain.core.value
import com.etermax.xmediator.core.domain.waterfall.entities.request.AdType
import com.etermax.xmediator.core.utils.XMediatorToggles
import com.etermax.xmediator.core.utils.logging.Category
import com.etermax.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.ViewerEvent
import kotlinx.coroutines.withContext

/**
 * Runs the mediation waterfall for a placement, including the postbid phase when the
 * waterfall defines one, and reports the outcome through [EventTracker].
 */
internal class WaterfallLoader(
    private val placementId: String,
    private val phaseFactory: WaterfallPhases,
    private val postbidPhases: PostbidPhases,
    private val dispatchers: CoroutineDispatchers,
    private val requestBuilder: RequestBuilder,
    private val networkClient: NetworkClient,
    private val waterfallName: String,
    private val eventTracker: EventTracker,
    private val adType: AdType,
    private val phaseLoaderFactory: PhaseLoaderFactory,
    private val resultResolver: ResultResolver,
) : AdLoader {
    /**
     * Replaced on each loadPostbid call and read by loadWaterfallPhase and both resolve calls, so
     * it holds the values of the most recent request.
     */
    private var customProperties = CustomProperties()

    init {
        createPhaseLoader()
    }

    /**
     * Every PhaseLoader shares the factory's collaborators and differs only in its cache. A null
     * useCache counts as false, so the real cache is used only when all three checks pass. For
     * example, useCache true with the placement policy on but the global toggle off still gets
     * noOpInstanceCache.
     */
    private fun createPhaseLoader(useCache: Boolean? = null): PhaseLoader {
        val factory = phaseLoaderFactory
        // Instance caching needs the placement, the request and the global toggle to allow it
        val instanceCache =
            if (factory.cachePolicy.isEnabledFor(placementId) && useCache == true &&
                XMediatorToggles.isInstanceCachingEnabled()
            ) {
                factory.cacheProvider.get(factory.cacheSettings)
            } else {
                noOpInstanceCache
            }
        return PhaseLoader(
            factory.instanceLoader,
            factory.lifecycleNotifier,
            factory.timeProvider,
            instanceCache,
            factory.loadTimeouts,
            factory.instanceTracker
        )
    }

    /**
     * Resolves the main phase first, because both branches need requestResult. Without a next
     * phase, the request is tracked here, and a missing loadable becomes NoFill carrying the
     * resolved result. With a next phase, tracking is left entirely to handlePostbidResult.
     */
    private suspend fun executeWaterfall(waterfallRequest: WaterfallRequest): Either<LoadResult, LoadableResult> {
        val result = loadWaterfallPhase(waterfallRequest)
        val nextPhase = waterfallRequest.nextPhase
        val requestResult = resultResolver.resolve(
            placementId,
            adType,
            waterfallRequest,
            customProperties,
            result.instances,
            result.metadata?.data
        )

        return if (nextPhase == null) {
            eventTracker.handleRequest(requestResult)
            result.loadable()?.let { success(LoadableResult(it, requestResult)) }
                ?: error(LoadResult.NoFill(requestResult))
        } else {
            handlePostbidResult(requestResult, nextPhase, result)
        }
    }

    /**
     * Picks one of four outcomes. If the postbid build fails, it falls back to the main result. If
     * postbid matched, the postbid result wins. If only the main phase matched, the main result is
     * returned. If neither matched, it returns NoFill with the postbid result.
     */
    private suspend fun handlePostbidResult(
        requestResult: PostbidResult,
        nextPhase: PostbidPhase,
        result: PhaseResult
    ): Either<LoadResult, LoadableResult> {
        XMediatorLogger.info(Category.postbid) { describeNextPhaseResolution(nextPhase) }
        // The postbid waterfall is built with empty instance lists rather than the instances
        // loaded in the main phase.
        val previousInstances = PhaseInstances(emptyList(), emptyList())
        val postbidPayload = networkClient.fetch(placementId)
        val postbidWaterfall = withContext(dispatchers.io) {
            postbidPhases.build(nextPhase, requestResult, previousInstances, postbidPayload)
        }
        val postbidRequest = postbidWaterfall.value
        // A Success holding a null value is handled like a build error; in that case message stays
        // null and the log shows "null".
        if (!postbidWaterfall.isSuccess || postbidRequest == null) {
            val message = if (postbidWaterfall is Either.Error) postbidWaterfall.error.error.message else null
            XMediatorLogger.warning(Category.postbid) { describePostbid(message) }
            XMediatorLogger.info(Category.postbid) { describeReturningPreviousResult() }
            // This mirrors the no-next-phase path of executeWaterfall, so callers see the
            // main-phase outcome as if no postbid phase existed.
            eventTracker.handleRequest(requestResult)
            return result.loadable()?.let { success(LoadableResult(it, requestResult)) }
                ?: error(LoadResult.NoFill(requestResult))
        }

        val postbidPhaseResult = loadWaterfallPhase(postbidRequest)
        val postbidResult = resultResolver.resolve(
            placementId,
            adType,
            postbidRequest,
            customProperties,
            postbidPhaseResult.instances,
            postbidPhaseResult.metadata?.data
        )

        // A postbid match takes priority even when the main phase also matched, and tracking uses
        // the postbid matched instance.
        if (postbidResult.isMatched) {
            XMediatorLogger.info(Category.postbid) { describePostbidFillNotify() }
            XMediatorLogger.debug(Category.postbid) { describeMatchedPostbid(postbidResult) }
            eventTracker.handleRequestResult(postbidResult.matchedInstance, postbidResult)
            // A match without a loadable is reported as a Failure, not as NoFill, because tracking
            // has already recorded a match.
            postbidPhaseResult.loadable()?.let { return success(LoadableResult(it, postbidResult)) }
            XMediatorLogger.error(Category.postbid) { describePostbidFillNullLoadable() }
            return error(LoadResult.Failure(HttpError.Unexpected("Loadable null")))
        }

        XMediatorLogger.info(Category.postbid) { describePostbidNoFill() }
        // Tracking pairs the main-phase matched instance with postbidResult, while the returned
        // LoadableResult pairs the main loadable with requestResult.
        if (requestResult.isMatched) {
            XMediatorLogger.info(Category.postbid) { describeNotifyMatchedPostbidPhase() }
            XMediatorLogger.debug(Category.postbid) { describeMatched(postbidResult) }
            eventTracker.handleRequestResult(requestResult.matchedInstance, postbidResult)
            result.loadable()?.let { return success(LoadableResult(it, requestResult)) }
            XMediatorLogger.error(Category.postbid) { describePostbidNullLoadable() }
            return error(LoadResult.Failure(HttpError.Unexpected("Loadable null")))
        }

        // Neither phase matched, so tracking gets a null instance and the caller gets NoFill built
        // from the postbid result.
        XMediatorLogger.info(Category.postbid) { describeNotifyUnmatched() }
        XMediatorLogger.debug(Category.postbid) { describeUnmatchedPostbid(postbidResult) }
        eventTracker.handleRequestResult(null, postbidResult)
        return error(LoadResult.NoFill(postbidResult))
    }

    /**
     * A loader is created per phase so the cache choice follows this request's useCache flag, not
     * the flag of an earlier phase.
     */
    private suspend fun loadWaterfallPhase(waterfallRequest: WaterfallRequest): PhaseResult {
        val phaseLoader = createPhaseLoader(waterfallRequest.useCache)
        val request =
            PhaseRequest(
                waterfallRequest,
                waterfallRequest.instances,
                placementId,
                adType,
                customProperties,
                waterfallRequest.loadSettings
            )
        val result = phaseLoader.load(request)
        // Only a phase with a matched instance is reported. Latency is truncated to whole
        // milliseconds, so 1.5 seconds is sent as 1500.
        result.matched?.let { matched ->
            networkClient.report(
                WaterfallReport(
                    placementId,
                    adType.value,
                    matched.instance.network,
                    matched.ecpm,
                    matched.latency.inWholeMilliseconds
                )
            )
        }
        return result
    }

    private fun logWaterfallStart(waterfallRequest: WaterfallRequest) {
        XMediatorLogger.info(Category.waterfall) { describeWaterfallStart(waterfallRequest) }
        XMediatorLogger.debug(Category.waterfall) { describeWaterfallInstances(waterfallRequest) }
    }

    /**
     * Includes the lifecycle id and instance count so the start of each waterfall can be matched
     * with later log lines.
     */
    private fun describeWaterfallStart(waterfallRequest: WaterfallRequest): String =
        "(${adType.value}) (lid:${waterfallRequest.requestInfo.lifecycleId}) ($waterfallName) Starting waterfall ${waterfallRequest.name} with ${waterfallRequest.instances.size} instances"

    /**
     * Lists instance names in waterfall order, separated by commas.
     */
    private fun describeWaterfallInstances(waterfallRequest: WaterfallRequest): String =
        "(${adType.value}) (lid:${waterfallRequest.requestInfo.lifecycleId}) ($waterfallName) Waterfall instances [ ${
            waterfallRequest.instances.joinToString(", ") { it.name }
        } ]"

    private fun describeMatchedPostbid(requestResult: PostbidResult): String =
        "Matched with postbidResult: $requestResult"

    private fun describeUnmatchedPostbid(requestResult: PostbidResult): String =
        "Unmatched with postbidResult: $requestResult"

    private fun describeNextPhaseResolution(nextPhase: PostbidPhase): String =
        "Resolve next phase: ${nextPhase.name}"

    private fun describePostbidFillNotify(): String =
        "Postbid fill - Notifying matched - postbid phase loaded"

    private fun describePostbid(message: String?): String = "Postbid request failed: $message."

    private fun describeReturningPreviousResult(): String = "Returning previous waterfall result"

    private fun describePostbidFillNullLoadable(): String = "Postbid fill with loadable null"

    private fun describeMatched(requestResult: PostbidResult): String =
        "Matched with postbidResult: $requestResult"

    private fun describePostbidNoFill(): String = "Postbid no-fill"

    private fun describeNotifyMatchedPostbidPhase(): String = "Notifying matched - main phase loaded"

    private fun describePostbidNullLoadable(): String = "Postbid no-fill - instance result with loadable null"

    private fun describeNotifyUnmatched(): String = "Notifying unmatched"

    /**
     * Steps run in a fixed order: store the properties, prepare the client, fetch the payload,
     * build the request, then log and execute it. customProperties is assigned first so that every
     * phase sees this request's values.
     */
    override suspend fun loadPostbid(
        adRequest: AdRequest,
        previousInstances: PhaseInstances,
        customProperties: CustomProperties,
    ): Either<LoadResult, LoadableResult> {
        this.customProperties = customProperties
        networkClient.prepare(placementId)
        val postbidPayload = networkClient.fetch(placementId)
        val requestId = adRequest.requestId
        // Only the request build moves to the io dispatcher; its Either result is then inspected
        // back on the calling context.
        val waterfall = withContext(dispatchers.io) {
            requestBuilder.build(adRequest, previousInstances, postbidPayload)
        }

        return when (waterfall) {
            is Either.Success -> withContext(dispatchers.main) {
                logWaterfallStart(waterfall.value)
                executeWaterfall(waterfall.value)
            }
            is Either.Error -> {
                // A build failure is recorded as a FailedRequest viewer event carrying the build
                // error. No phase is loaded and no resolve runs in this case.
                eventTracker.trackEvent(
                    eventTracker.eventSource,
                    requestId,
                    ViewerEvent.Type.FailedRequest,
                    eventTracker.payloadFactory.build(error = waterfall.error.error)
                )
                // The original build error is passed through unchanged rather than converted into
                // NoFill.
                error(waterfall.error)
            }
        }
    }
}
