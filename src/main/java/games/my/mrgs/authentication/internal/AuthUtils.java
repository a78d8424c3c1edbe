package games.my.mrgs.authentication.internal;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.authentication.MRGSAccessToken;
import games.my.mrgs.authentication.MRGSUser;

/**
 * The user info that is sent to the games server, as bundles.
 */
public final class AuthUtils {

    private AuthUtils() {
    }

    @NonNull
    public static Bundle toBundle(String social, MRGSUser user) {
        Bundle bundle = new Bundle();
        bundle.putString("social", social);
        bundle.putString("user_id", user.getUserId());
        bundle.putString("name", user.getName());
        return bundle;
    }

    /**
     * Holds no social key. A login whose token couldn't be had passes null and gets an empty bundle.
     */
    @NonNull
    public static Bundle toBundle(@Nullable MRGSAccessToken token) {
        Bundle bundle = new Bundle();
        if (token != null) {
            bundle.putString("access_token", token.getAccessToken());
        }
        return bundle;
    }
}
