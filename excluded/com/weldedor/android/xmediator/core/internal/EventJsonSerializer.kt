/*
 * Builds a JSON string describing one event: its fields, the current toggle values, an optional
 * nested device object and an optional array of A/B test entries. Device details are fetched from
 * the device info source on every call, which is why serialization suspends.
 */
package com.weldedor.android.xmediator.core.internal

import com.etermax.xmediator.core.utils.XMediatorToggles
import org.json.JSONArray
import org.json.JSONObject

internal class EventJsonSerializer(
    val deviceInfoSource: DeviceInfoSource
) {
    suspend fun serializeEvent(event: EventRecord): String {
        val device = deviceInfoSource.getDeviceInfo()

        return JSONObject().apply {
            put("id", event.id)
            put("type", event.type)
            put("timestamp", event.timestamp)
            // putOpt leaves the key out when the value is null, so absent optional fields produce
            // no key rather than a JSON null.
            putOpt("component", event.component)
            putOpt("message", event.message)
            putOpt("threads_count", event.threadsCount)
            put("toggles", XMediatorToggles.getAll())
            putOpt("stacktrace", event.stacktrace)

            // With no device info, the whole device key is omitted.
            if (device != null) {
                val deviceJson = JSONObject().apply {
                    putOpt("make", device.make)
                    putOpt("model", device.model)
                    putOpt("os", device.os)
                    putOpt("osv", device.osv)
                    putOpt("osvr", device.osvr)
                    putOpt("memory_free", device.memoryFree)
                    putOpt("memory_threshold", device.memoryThreshold)
                    putOpt("memory_total", device.memoryTotal)
                    putOpt("web_view_package", device.webViewPackage)
                    putOpt("web_view_version", device.webViewVersion)
                }
                putOpt("device", deviceJson)
            }

            // A null list omits ab_tests, while an empty list yields an empty array.
            event.abTests?.let { abTests ->
                val abTestsArray = JSONArray().apply {
                    abTests.forEach { abTest ->
                        put(JSONObject().apply {
                            put("id", abTest.id)
                            put("type", abTest.type)
                            put("name", abTest.name)
                            put("group", abTest.group)
                        })
                    }
                }
                putOpt("ab_tests", abTestsArray)
            }
        }.toString()
    }
}
