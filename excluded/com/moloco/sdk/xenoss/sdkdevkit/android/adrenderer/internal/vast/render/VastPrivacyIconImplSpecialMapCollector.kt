package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render

import kotlinx.coroutines.flow.FlowCollector

// Maps each emitted handler to its prepared resource and passes it downstream.
class VastPrivacyIconImplSpecialMapCollector<T>(
    private val collector: FlowCollector<PreparedVastResource?>,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // A null value emits null. Any other value must be a PreparedVastResourceHandler, or the
        // cast throws ClassCastException.
        collector.emit((value as PreparedVastResourceHandler?)?.resource)
    }
}
