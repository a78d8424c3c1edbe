/*
 * Suspend function object for a preferences edit that removes the sequence key from the
 * preferences it receives.
 */
package com.weldedor.android.xmediator.core.internal

import androidx.datastore.preferences.core.MutablePreferences

internal class RemoveSequencePreferenceLambda : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        preferences.remove(SequencePreferenceStore.SEQUENCE_KEY)
    }
}
