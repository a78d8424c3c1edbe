/*
 * Generates reports once per instance and caches them. generate combines per-window event counts
 * with optional metrics into a Reports value, which reports() then returns. Each helper fetches
 * the remote config on its own, so one generate call reaches the config API twice.
 */
package com.weldedor.android.xmediator.core.internal

import com.etermax.xmediator.core.utils.logging.XMediatorLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope

internal class ReportGenerator(
    settings: DefaultSettings,
    store: DefaultReportStore,
    val api: ReportConfigApi,
    val coroutineContextHolder: CoroutineContextHolder,
    clock: DefaultClock,
    val session: SessionTracker,
    val repository: MetricsRepository,
) : ReportsProvider {
    val settings: Settings = settings
    val store: ReportStore = store
    val clock: Clock = clock
    var generatedReports: Reports? = null

    override suspend fun generate() {
        XMediatorLogger.info(TAG) { "Generating reports..." }
        // Once a result is cached, later calls return without fetching the config again.
        if (generatedReports != null) {
            XMediatorLogger.debug(TAG) { "Reports already generated" }
            return
        }

        val timeWindowsData = buildTimeWindowCounts()

        val metrics = loadMetrics()

        generatedReports = Reports(timeWindowsData, metrics)
        XMediatorLogger.debug(TAG) { "Generated reports: $generatedReports" }
    }

    override fun reports(): Reports? {
        return generatedReports
    }

    suspend fun buildTimeWindowCounts(): Map<Long, Long> {
        // The current time is read once, so every window is measured from the same instant.
        val nowMs = clock.nowMillis()
        val apiResponse = api.fetchConfig()
        val windowSegmentsSeconds = apiResponse.timeWindowsSeconds

        // Insertion order keeps the windows in the order the config lists them.
        val result = LinkedHashMap<Long, Long>()
        windowSegmentsSeconds.forEach { seconds ->
            val cutoffMs = nowMs - seconds * 1000L
            val windowedEvents = session.current().timestamp
            // Runs the precompiled suspend lambda inside a new coroutine scope.
            coroutineScope(
                TimeWindowCountLambda(this, result, seconds, cutoffMs, windowedEvents, null)
                    as suspend CoroutineScope.() -> Unit
            )
        }
        return result
    }

    suspend fun loadMetrics(): LinkedHashMap<String, MetricEntry>? {
        val apiResponse = api.fetchConfig()
        // A missing or non-positive metrics duration means no metrics, and generate then stores
        // null for them.
        val metricsSec = apiResponse.metricsSeconds ?: return null
        if (metricsSec <= 0) return null

        val sessionId = session.details.id
        val metricEntries = repository.load(sessionId, metricsSec)
        // A null load from the repository also yields null metrics.
        if (metricEntries == null) return null

        val metrics = LinkedHashMap<String, MetricEntry>()
        coroutineScope(
            MetricsCollectLambda(metricEntries, this, metrics, null)
                as suspend CoroutineScope.() -> Unit
        )
        return metrics
    }

    private companion object {
        val TAG = ReportLogging.CATEGORY
    }
}
