package com.weldedor.android.xmediator.core.internal

internal class ResolveStringsContinuation(
    val owner: StringResolver
) {
    var result: Any? = null
    var label: Int = 0

    suspend fun invokeSuspend(result: Any?): Any? {
        this.result = result
        // Flags the continuation as resumed before re-entering the owner's state machine.
        label = label or Int.MIN_VALUE
        // Re-enters resolve with null arguments; the value it resumes with is kept in result.
        return owner.resolve(null, null)
    }
}
