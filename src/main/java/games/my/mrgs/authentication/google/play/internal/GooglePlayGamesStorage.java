/*
 * Keeps two values in a private preferences file: the user id as a string and the login flag as a
 * boolean. Each setter writes one key, and each getter falls back to a default when that key was
 * never written.
 */
package games.my.mrgs.authentication.google.play.internal;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;

/**
 * The last logged-in user id and login state, kept in SharedPreferences so they survive restarts.
 */
final class GooglePlayGamesStorage {

    private static final String PREFERENCES = "mrgs_google_play_games";
    private static final String USER_ID = "user_id";
    private static final String LOGGED_IN = "logged_in";

    private final SharedPreferences preferences;

    GooglePlayGamesStorage(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    @Nullable
    String getUserId() {
        // Null when no user id has ever been saved.
        return preferences.getString(USER_ID, null);
    }

    void setUserId(String userId) {
        // apply writes to disk in the background, but later reads in this process already see the
        // new value.
        preferences.edit().putString(USER_ID, userId).apply();
    }

    void setLoggedIn(boolean loggedIn) {
        preferences.edit().putBoolean(LOGGED_IN, loggedIn).apply();
    }

    boolean getLastLoggedIn() {
        // False until setLoggedIn has been called once.
        return preferences.getBoolean(LOGGED_IN, false);
    }
}
