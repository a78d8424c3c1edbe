/*
 * After a fixed delay, drains the batcher's pending events under its lock, on the batcher's
 * current dispatcher context, and flushes them with reason Timeout.
 */
package com.weldedor.android.xmediator.core.internal

import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

private const val FLUSH_DELAY_MS = 2000L

// Waits, then flushes whatever is still pending with the Timeout reason.
class DelayedFlush(
    private val batcher: Batcher,
) {
    suspend fun run() {
        delay(FLUSH_DELAY_MS)
        batcher.dispatcherState.context.value.let { context ->
            withContext(context) {
                val pendingEvents =
                    synchronized(batcher.lock) {
                        // Returns without flushing when closed or empty, leaving job untouched.
                        if (batcher.isClosed || batcher.pending.isEmpty()) return@withContext
                        batcher.job = null
                        if (batcher.pending.isEmpty()) {
                            emptyList()
                        } else {
                            // Copies before clearing so the flush at the end runs outside the
                            // lock.
                            batcher.pending.toList().also { batcher.pending.clear() }
                        }
                    }
                batcher.flush(pendingEvents, Batcher.FlushReason.Timeout)
            }
        }
    }
}
