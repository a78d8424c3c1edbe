/*
 * Configuration deserialized with Gson, mapping the JSON keys sequence, min_value_ratio and idx
 * onto its private fields.
 */
package com.weldedor.android.xmediator.core.internal

import com.google.gson.annotations.SerializedName
import java.util.ArrayList

internal class SequenceConfig(
    @SerializedName("sequence")
    private val sequence: ArrayList<String>,
    @SerializedName("min_value_ratio")
    private val minValueRatio: Float,
    @SerializedName("idx")
    private val index: Int
)
