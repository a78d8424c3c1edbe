/*
 * Records ad lifecycle events on two paths. runAndSave has adHandler build a LoggedEvent, stores
 * it through eventLoader and passes the saved result to resultHandler. saveEvent sends a typed
 * payload to saveViewerEvent for the debugging viewer. Both paths launch coroutines on one scope,
 * so every public method returns before its work runs and nothing here waits for those jobs.
 * handleRequest and logImpressionError feed both paths, handleRequestResult feeds only the first,
 * and the buffer and destroy methods feed only the viewer path.
 */
package com.weldedor.android.xmediator.core.internal

import com.etermax.xmediator.core.api.entities.ShowError
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.EventPayload
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.EventPayloadFactory
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.ViewerEvent.Type
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.action.SaveViewerEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Builds ad lifecycle events through [AdRequestService], stores them and saves them for the debugging event viewer.
 */
internal class EventTracker(
    private val adHandler: AdRequestService,
    private val eventFilter: EventTypeFilter,
    private val resultHandler: ResultSaver,
    private val eventLoader: EventLoader,
    private val payloadFactory: EventPayloadFactory,
    private val saveViewerEvent: SaveViewerEvent,
    private val sessionId: String?,
    private val eventRepository: EventRepository,
    config: UnusedConfig,
    coroutineContextHolder: CoroutineContextHolder,
) {

    /**
     * Every launched job runs in this scope, whose context comes from coroutineContextHolder;
     * nothing in this class cancels it.
     */
    private val scope = CoroutineScope(coroutineContextHolder.context.value)

    fun handleRequest(data: AdRequest) {
        // The request's isMatched flag picks the kind; for example, a matched request yields
        // MatchedRequest for both the stored event and the viewer type.
        val eventKind = if (data.isMatched) {
            ViewerEventKind.MatchedRequest
        } else {
            ViewerEventKind.UnmatchedRequest
        }
        // A/B tests are read only when the filter accepts the kind; otherwise null is passed, and
        // runAndSave then skips the work anyway.
        val abTests =
            if (eventFilter.accepts(eventKind)) {
                eventRepository.getAll()
            } else {
                null
            }
        runAndSave(eventKind = eventKind) {
            adHandler.process(data, abTests = abTests)
        }
        // logEvent does not consult eventFilter, so the viewer gets this event even when the
        // filter rejects the kind.
        logEvent(
            eventKind = eventKind,
            data = data,
            batchData = null,
        )
    }

    fun handleRequestResult(
        analyticData: MatchResult.MatchedRequestInfo?,
        data: AdRequest,
    ) {
        // The kind comes from whether analyticData is present: null gives UnmatchedRequest,
        // anything else gives MatchedRequest.
        val eventKind = if (analyticData == null) {
            ViewerEventKind.UnmatchedRequest
        } else {
            ViewerEventKind.MatchedRequest
        }
        val abTests =
            if (eventFilter.accepts(eventKind)) {
                eventRepository.getAll()
            } else {
                null
            }
        // Unlike handleRequest, this method saves no viewer event.
        runAndSave(eventKind = eventKind) {
            adHandler.process(data, analyticData = analyticData, abTests = abTests)
        }
    }

    fun logImpressionError(
        data: AdRequest,
        adImpressionTs: Long,
        showError: ShowError,
        adapterName: ImpressionErrorSource?,
        adapterCustomMessage: String?,
        timeToImpressionDuration: Long?,
        elapsedTime: Long?,
    ) {
        // exceptionTimeStamp takes elapsedTime, and impressionTimeStamp takes adImpressionTs.
        val impressionErrorData = ImpressionErrorData(
            impressionTimeStamp = adImpressionTs,
            exceptionTimeStamp = elapsedTime,
            showError = showError,
            timeToImpressionDuration = timeToImpressionDuration,
        )

        val eventKind = ViewerEventKind.ImpressionError
        runAndSave(eventKind = eventKind) {
            adHandler.process(data, impressionErrorData, adapterName, adapterCustomMessage)
        }
        // The same ImpressionErrorData goes in as batchData, so the viewer payload carries the
        // error details too.
        logEvent(
            eventKind = eventKind,
            data = data,
            batchData = impressionErrorData,
        )
    }

    /**
     * Uses the sessionId argument rather than the constructor's sessionId field.
     */
    fun logAdReceivedFromBuffer(sessionId: String, adRequest: AdRequest) {
        saveEvent(
            sessionId = sessionId,
            placementId = adRequest.placement.placementId,
            eventType = Type.AdReceivedFromBuffer,
            payload = payloadFactory.build(adRequest),
        )
    }

    /**
     * A null request gives a null placementId, but the Destroyed event is still saved, with a
     * payload built without arguments.
     */
    fun logDestroyed(attachedAdRequestData: AdRequest?) {
        saveEvent(
            sessionId = sessionId,
            placementId = attachedAdRequestData?.placement?.placementId,
            eventType = Type.Destroyed,
            payload = payloadFactory.build(),
        )
    }

    /**
     * No caller in this class passes placementId, so eventLoader.save receives null for it here.
     */
    private fun runAndSave(
        eventKind: ViewerEventKind,
        placementId: String? = null,
        block: suspend () -> LoggedEvent,
    ) {
        scope.launch {
            // The filter is checked inside the coroutine, and a rejected kind never runs block, so
            // adHandler is not called for it.
            if (!eventFilter.accepts(eventKind)) return@launch
            val event = block()
            // The save and saveResult calls run one after the other in the same coroutine, so
            // resultHandler only sees an event that has already been stored.
            val savedEvent = eventLoader.save(placementId, eventKind, event)
            resultHandler.saveResult(savedEvent)
        }
    }

    private fun logEvent(
        eventKind: ViewerEventKind,
        data: AdRequest,
        batchData: ImpressionErrorData?,
    ) {
        val placementId = data.placement.placementId
        val eventType = eventKind.toEventType()
        saveEvent(
            sessionId = sessionId,
            placementId = placementId,
            eventType = eventType,
            payload = payloadFactory.build(data, batchData),
        )
    }

    /**
     * Any kind without a listed mapping falls to else and returns null, which saveEvent treats as
     * "do not save".
     */
    private fun ViewerEventKind.toEventType(): Type? =
        when (this) {
            ViewerEventKind.MatchedRequest -> Type.MatchedRequest
            ViewerEventKind.UnmatchedRequest -> Type.UnmatchedRequest
            ViewerEventKind.Impression -> Type.Impression
            ViewerEventKind.ImpressionError -> Type.ImpressionError
            ViewerEventKind.Clicked -> Type.Clicked
            ViewerEventKind.EarnedReward -> Type.EarnedReward
            ViewerEventKind.Closed -> Type.Closed
            else -> null
        }

    private fun saveEvent(
        sessionId: String?,
        placementId: String?,
        eventType: Type?,
        payload: EventPayload,
    ) {
        // A null type returns before any coroutine is launched.
        if (eventType == null) return

        scope.launch {
            saveViewerEvent.execute(
                sessionId,
                placementId,
                eventType,
                payload,
            )
        }
    }
}
