/*
 * One-shot builder. builder() fixes the social id, withAccessToken sets the token on the same
 * object and returns it, and build() wraps both; built without withAccessToken, the token is null.
 */
package games.my.mrgs.authentication.internal;

import games.my.mrgs.authentication.MRGSAccessToken;

/**
 * Builds an MRGSAccessToken for a social network.
 */
public final class AuthToken {

    private final String socialId;
    private String accessToken;

    private AuthToken(String socialId) {
        this.socialId = socialId;
    }

    public static AuthToken builder(String socialId) {
        return new AuthToken(socialId);
    }

    public AuthToken withAccessToken(String accessToken) {
        this.accessToken = accessToken;
        return this;
    }

    public MRGSAccessToken build() {
        return new MRGSAccessToken(socialId, accessToken);
    }
}
