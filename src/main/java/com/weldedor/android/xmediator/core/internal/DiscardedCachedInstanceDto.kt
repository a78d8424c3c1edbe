/*
 * Holds a discarded cached instance's id, first loss price and notify parameters; the
 * SerializedName keys fix its Gson JSON names.
 */
package com.weldedor.android.xmediator.core.internal

import com.google.gson.annotations.SerializedName

internal data class DiscardedCachedInstanceDto(@SerializedName("id") val id: String,
                                               @SerializedName("first_loss_price") val lossEcpm: Float,
                                               @SerializedName("notify_params") val notifyParams: Map<String, Any>?)
