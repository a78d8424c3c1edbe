package games.my.mrgs.authentication;

import androidx.annotation.Nullable;

/**
 * What a login gives: the user and, when one could be had, an access token.
 */
public class MRGSCredentials {

    private final MRGSUser user;
    @Nullable
    private final MRGSAccessToken accessToken;

    public MRGSCredentials(MRGSUser user, @Nullable MRGSAccessToken accessToken) {
        this.user = user;
        this.accessToken = accessToken;
    }

    public String getUserId() {
        return user.getUserId();
    }

    public MRGSUser getUser() {
        return user;
    }

    @Nullable
    public MRGSAccessToken getAccessToken() {
        return accessToken;
    }
}
