/*
 * Declares what a social network module offers for login and for the logged-in user. Most
 * operations answer asynchronously through callbacks; isLoggedIn also has a synchronous form.
 */
package games.my.mrgs.authentication;

import android.app.Activity;

import androidx.annotation.NonNull;

import games.my.mrgs.MRGSError;
import games.my.mrgs.utils.optional.BiConsumer;

import java.util.List;

/**
 * Login to a social network and the logged-in user.
 */
public interface MRGSAuthentication {

    /**
     * The network's id, which MRGSAccessToken also carries.
     */
    @NonNull
    String getSocialId();

    /**
     * Logs in through the current activity.
     */
    void login(@NonNull MRGSLoginCallback callback);

    /**
     * Like the scopes-free login, this uses the current activity, but it asks for the given
     * scopes.
     */
    void login(@NonNull List<String> scopes, @NonNull MRGSLoginCallback callback);

    void login(@NonNull Activity activity, @NonNull MRGSLoginCallback callback);

    void login(@NonNull Activity activity, @NonNull List<String> scopes, @NonNull MRGSLoginCallback callback);

    void logout();

    boolean isLoggedIn();

    /**
     * Reports the login state asynchronously, passing either a value or an error to the
     * BiConsumer.
     */
    void isLoggedIn(@NonNull BiConsumer<Boolean, MRGSError> callback);

    void getAccessToken(@NonNull BiConsumer<MRGSAccessToken, MRGSError> callback);

    void getCurrentUser(@NonNull UserCallback callback);

    void getUserAvatar(@NonNull MRGSUser user, @NonNull MRGSAvatarCallback callback);

    /**
     * Asks for the avatar at the given size; the two-argument form leaves the size to the module.
     */
    void getUserAvatar(@NonNull MRGSUser user, int width, int height, @NonNull MRGSAvatarCallback callback);

    void setOnExternalLogoutListener(OnExternalLogoutListener listener);

    interface UserCallback {
        void onSuccess(@NonNull MRGSUser user);

        void onError(@NonNull MRGSError error);
    }

    /**
     * Told when the user logs out outside the app.
     */
    interface OnExternalLogoutListener {
    }
}
