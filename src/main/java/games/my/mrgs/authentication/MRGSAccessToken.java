package games.my.mrgs.authentication;

/**
 * An access token of a social network; for Google Play Games, a one-time server auth code.
 */
public class MRGSAccessToken {

    private final String socialId;
    private final String accessToken;

    public MRGSAccessToken(String socialId, String accessToken) {
        this.socialId = socialId;
        this.accessToken = accessToken;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
