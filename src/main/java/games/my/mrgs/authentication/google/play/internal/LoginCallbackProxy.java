package games.my.mrgs.authentication.google.play.internal;

import androidx.annotation.NonNull;

import games.my.mrgs.MRGSError;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.authentication.MRGSAuthentication;
import games.my.mrgs.authentication.MRGSCredentials;
import games.my.mrgs.authentication.MRGSLoginCallback;
import games.my.mrgs.authentication.MRGSUser;

/**
 * Turns the fetched user into credentials, tells the games server about them and hands them to the
 * login callback. A token that can't be had leaves the credentials without one; the login still
 * succeeds.
 */
final class LoginCallbackProxy implements MRGSAuthentication.UserCallback {

    private final GooglePlayGamesImpl impl;
    private final MRGSLoginCallback callback;

    LoginCallbackProxy(GooglePlayGamesImpl impl, MRGSLoginCallback callback) {
        this.impl = impl;
        this.callback = callback;
    }

    @Override
    public void onSuccess(@NonNull MRGSUser user) {
        impl.getAccessToken((token, error) -> {
            if (error != null) {
                MRGSLog.d("MRGSGooglePlayGames login without access token: " + error);
            }
            MRGSCredentials credentials = new MRGSCredentials(user, token);
            impl.sendUserInfoToMRGS(credentials);
            callback.onSuccess(credentials);
        });
    }

    @Override
    public void onError(@NonNull MRGSError error) {
        callback.onError(error);
    }
}
