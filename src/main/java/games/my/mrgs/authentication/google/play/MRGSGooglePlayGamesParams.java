package games.my.mrgs.authentication.google.play;

import androidx.annotation.Nullable;

/**
 * Settings of the Google Play Games module, given to MRGService's init.
 */
public final class MRGSGooglePlayGamesParams {

    @Nullable
    private final String clientId;

    /**
     * @param clientId the server client id that server auth codes are requested for.
     */
    public MRGSGooglePlayGamesParams(@Nullable String clientId) {
        this.clientId = clientId;
    }

    @Nullable
    public String getClientId() {
        return clientId;
    }
}
