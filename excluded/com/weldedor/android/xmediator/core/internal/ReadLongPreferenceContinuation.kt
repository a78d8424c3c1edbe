package com.weldedor.android.xmediator.core.internal

internal class ReadLongPreferenceContinuation(
    val owner: PreferenceReader
) {
    var result: Any? = null
    var label: Int = 0

    suspend fun invokeSuspend(result: Any?): Any? {
        this.result = result
        // Flags the continuation as resumed before re-entering the owner's state machine.
        label = label or Int.MIN_VALUE
        // Re-enters readLong with a null argument; the resumed value is kept in result.
        return owner.readLong(null)
    }
}
