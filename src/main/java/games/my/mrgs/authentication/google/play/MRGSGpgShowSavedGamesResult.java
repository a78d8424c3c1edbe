package games.my.mrgs.authentication.google.play;

import androidx.annotation.Nullable;

import games.my.mrgs.MRGSError;

/**
 * The outcome of showing the saved-games screen: no error means it was shown.
 */
public class MRGSGpgShowSavedGamesResult {

    @Nullable
    private final MRGSError error;

    protected MRGSGpgShowSavedGamesResult(@Nullable MRGSError error) {
        this.error = error;
    }

    @Nullable
    public MRGSError getError() {
        return error;
    }
}
