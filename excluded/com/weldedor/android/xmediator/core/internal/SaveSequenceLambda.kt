/*
 * Preferences edit that stores the sequence list as a JSON string under the list key, replacing
 * any earlier value.
 */
package com.weldedor.android.xmediator.core.internal

import androidx.datastore.preferences.core.MutablePreferences

internal class SaveSequenceLambda(
    val store: SequenceListStore,
    val sequence: List<String>
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        preferences[SequenceListStore.SEQUENCE_LIST_KEY] = store.gson.toJson(sequence)
    }
}
