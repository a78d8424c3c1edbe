/*
 * Fills each session id only when it is empty: the user id comes from the user id store, the
 * provider id from the provider, and the device id from the remote fetch.
 */
package com.weldedor.android.xmediator.core.internal

internal class SessionInitializer(private val owner: SessionState) {

    suspend fun initialize() {
        SessionState.userId = SessionState.userId.ifEmpty { null }
            ?: owner.userSettings.userIdStore.getUserId().orEmpty()

        SessionState.providerUserId = SessionState.providerUserId.ifEmpty { null }
            ?: owner.userIdProvider.fetchUserId()

        SessionState.deviceId = SessionState.deviceId.ifEmpty { null }
            ?: owner.remote.fetch().deviceId
    }
}
