/*
 * Serializes the whole value map to JSON and stores it under the store's single data key in the
 * given preferences.
 */
package com.weldedor.android.xmediator.core.internal

import androidx.datastore.preferences.core.MutablePreferences

internal class PreferencesWriter(
    private val store: PreferencesStore,
    private val values: Map<String, Any>,
) {
    fun write(preferences: MutablePreferences) {
        preferences[PreferencesStore.DATA_KEY] = store.jsonSerializer.toJson(values)
    }
}
