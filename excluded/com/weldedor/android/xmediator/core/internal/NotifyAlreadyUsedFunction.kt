/*
 * Function object that reports an already-used load error through the notifier.
 */
package com.weldedor.android.xmediator.core.internal

internal class NotifyAlreadyUsedFunction(
    private val notifier: LoadErrorNotifier
) : () -> Unit {
    override fun invoke() {
        notifier.notifyLoadErrorAlreadyUsed()
    }
}
