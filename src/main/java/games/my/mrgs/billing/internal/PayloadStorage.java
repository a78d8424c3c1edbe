/*
 * Maps each sku to the payload and user of its latest purchase, in a synchronized map. A new
 * putPayload for the same sku replaces the earlier entry.
 */
package games.my.mrgs.billing.internal;

import games.my.mrgs.MRGSUsers;
import games.my.mrgs.utils.optional.Optional;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The developer payload of each sku's latest purchase, and the user who made it.
 */
public final class PayloadStorage {

    private final Map<String, Entry> entries = Collections.synchronizedMap(new HashMap<>());

    public void putPayload(String sku, String payload) {
        // The user is whoever is current at the time of the put, or null when no user is set.
        entries.put(sku, new Entry(payload, MRGSUsers.getInstance().getCurrentUserIdOptional().orElse(null)));
    }

    public Optional<String> getPayload(String sku) {
        Entry entry = entries.get(sku);
        // Empty both for an unknown sku and for an entry stored with a null payload.
        return Optional.ofNullable(entry == null ? null : entry.payload);
    }

    public Optional<String> retrieveUserFromPayload(String sku) {
        Entry entry = entries.get(sku);
        return Optional.ofNullable(entry == null ? null : entry.userId);
    }

    private static final class Entry {
        final String payload;
        final String userId;

        Entry(String payload, String userId) {
            this.payload = payload;
            this.userId = userId;
        }
    }
}
