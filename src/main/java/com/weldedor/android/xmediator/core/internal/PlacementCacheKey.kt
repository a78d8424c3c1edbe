/*
 * Pairs a placement ID with an ad type to form a cache key.
 */
package com.weldedor.android.xmediator.core.internal

data class PlacementCacheKey(
    val placementId: String,
    val adType: String,
)
