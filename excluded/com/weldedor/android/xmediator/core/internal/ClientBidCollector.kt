/*
 * Collects client-side bids from one bid source for a list of bid instances. collect keeps the
 * instances of client bidding or aggregator type whose slot map contains the source id, and runs
 * each one concurrently in the given scope. Each run goes through BidTimeoutRequest, which bounds
 * SingleNetworkBidder by the configured client bidding timeout. SingleNetworkBidder loads the
 * instance's bidder network from the source's storage, times its bid call, and then asks the
 * source for one result per slot. The results are flattened into one list, and Skipped errors are
 * dropped when the toggle is on.
 */
package com.weldedor.android.xmediator.core.internal

import com.etermax.xmediator.core.api.entities.InstanceError
import com.etermax.xmediator.core.domain.core.Either
import com.etermax.xmediator.core.domain.core.error
import com.etermax.xmediator.core.domain.prebid.adapters.ClientBidderNetwork
import com.etermax.xmediator.core.utils.XMediatorToggles
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.withTimeoutOrNull
import java.lang.ref.WeakReference
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds

internal class ClientBidCollector(
    private val collector: BidSource,
    private val clientBids: ArrayList<BidInstance>,
) {
    suspend fun collect(scope: CoroutineScope): List<BidResult> {
        // A null slot map counts as empty, so every instance passed on has a non-null map that
        // contains this source's id.
        val relevant = clientBids.filter { bid ->
            (bid.type == InstanceType.CLIENT_BIDDING || bid.type == InstanceType.CLIENT_AGGREGATOR) &&
                collector.id in (bid.bidSlots ?: emptyMap())
        }

        // awaitAll returns results in the order of the relevant instances, and flatten joins the
        // per-slot lists of each instance.
        val allResults = relevant.map { bid ->
            scope.async { BidTimeoutRequest(collector, bid).request() }
        }.awaitAll().flatten()

        return if (XMediatorToggles.filterSkippedClientBids) {
            // Drop bids that ended with a skipped error
            allResults.filter {
                val result = it.result
                // Successes and every other kind of error stay in the list.
                !(result is Either.Error && result.error is InstanceError.Skipped)
            }
        } else {
            allResults
        }
    }

    /**
     * Wraps one instance's bid so that a slow network still yields a Timeout result instead of
     * nothing.
     */
    private class BidTimeoutRequest(
        private val collector: BidSource,
        private val bid: BidInstance,
    ) {
        suspend fun request(): List<BidResult> {
            // withTimeoutOrNull cancels the bidding block and returns null once timeoutMillis has
            // passed.
            val bidResults = withTimeoutOrNull(MediationSettings.clientBidding.timeoutMillis) {
                SingleNetworkBidder(collector, bid).bid()
            }

            return bidResults ?: run {
                // One Timeout result stands for the whole instance, keyed on the first slot of the
                // first map entry, and the reported latency is the timeout itself. For example, a
                // timeoutMillis of 1000 gives a result of 1000 ms.
                val bidSlot = bid.bidSlots!!.values.first().first()
                val bidSlotKey = BidSlotKey(bid.placement, bid.network, bidSlot)
                listOf(
                    BidResult(
                        bidSlotKey,
                        InstanceError.Timeout.error(),
                        MediationSettings.clientBidding.timeoutMillis.milliseconds,
                    ),
                )
            }
        }
    }

    private class SingleNetworkBidder(
        private val collector: BidSource,
        private val bid: BidInstance,
    ) {
        suspend fun bid(): List<BidResult> {
            // If this lookup fails, the network is never asked to bid, and the method ends in the
            // InvalidClassname result below.
            val loaded = collector.bidStorage.load(bid.instanceId)
            // Bid latency in milliseconds and the network, when it supports client bidding
            val bidInfo: Pair<Long, ClientBidderNetwork?> = if (loaded is Either.Success) {
                val clock = collector.clock
                // Latency is the uptime difference around the bid call: a start at 1200 and an end
                // at 1450 give 250 ms.
                val bidStartTime = clock.uptimeMillis()
                val bidderNetwork = loaded.value
                val requestData = BidRequestData(
                    bid.instanceId,
                    bid.network,
                    bid.params.toMutableMap().apply {
                        // The slot map goes into a mutable copy of params under "bid_slots", so
                        // bid.params itself stays unchanged.
                        bid.bidSlots?.let { this["bid_slots"] = it }
                    },
                )
                val weakApp = WeakReference(collector.contextProvider.provide())
                bidderNetwork.bid(requestData, collector.application, weakApp)

                val bidLatency = (clock.uptimeMillis() - bidStartTime).milliseconds

                val network = bidderNetwork.network
                // A network that is not a ClientBidderNetwork gets zero latency and a null
                // network, the same as a failed load.
                if (network is ClientBidderNetwork) {
                    bidLatency.inWholeMilliseconds to network
                } else {
                    0L to null
                }
            } else {
                0L to null
            }

            val clientBidderNetwork = bidInfo.second
            val allBidSlots = bid.bidSlots
            // Both cases give a single InvalidClassname result with zero duration, keyed on the
            // first slot of the first map entry.
            if (clientBidderNetwork == null || allBidSlots == null) {
                val bidSlot = bid.bidSlots!!.values.first().first()
                val bidSlotKey = BidSlotKey(bid.placement, bid.network, bidSlot)
                return listOf(
                    BidResult(bidSlotKey, InstanceError.InvalidClassname.error(), Duration.ZERO),
                )
            }

            // filterKeys keeps only this collector's entry, so at most one slot list remains.
            val bidSlots = allBidSlots.filterKeys { it == collector.id }.values
            return bidSlots.flatMap { slots ->
                val batch = BidBatch(slots, bid, clientBidderNetwork, bidInfo.first)
                // Makes one collector.bid call per slot, and all of them share the batch's
                // network, instance and measured latency.
                slots.map { slot ->
                    collector.bid(
                        batch.network,
                        slot,
                        batch.instance,
                        batch.latencyMillis,
                    )
                }
            }
        }
    }
}
