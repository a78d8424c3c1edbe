/*
 * Records delivered orders as true flags in private SharedPreferences, one per user and order
 * pair, so isExist answers false for any pair never written.
 */
package games.my.mrgs.billing.internal;

import android.content.Context;
import android.content.SharedPreferences;

import games.my.mrgs.MRGService;

/**
 * The delivered purchases, kept in SharedPreferences so that a recorded order survives a restart.
 */
public final class TransactionStorage {

    private static final String PREFERENCES = "games.my.mrgs.billing.transactions";

    public void write(TransactionRecord record) {
        preferences().edit().putBoolean(key(record.getOrderId(), record.getUserId()), true).apply();
    }

    public boolean isExist(String orderId, String userId) {
        return preferences().getBoolean(key(orderId, userId), false);
    }

    private static SharedPreferences preferences() {
        return MRGService.getAppContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    private static String key(String orderId, String userId) {
        // Example: user u1 and order 42 give the key u1/42; a null user id concatenates as
        // null/42.
        return userId + "/" + orderId;
    }
}
