/*
 * Result of showing the saved-games screen. A null error marks success, which only shown()
 * creates, and only this package can call it; error(...) carries the failure.
 */
package games.my.mrgs.authentication.google.play.internal.snapshot;

import games.my.mrgs.MRGSError;
import games.my.mrgs.authentication.google.play.MRGSGpgShowSavedGamesResult;

public final class ShowSavedGamesResult extends MRGSGpgShowSavedGamesResult {

    private ShowSavedGamesResult(MRGSError error) {
        super(error);
    }

    public static ShowSavedGamesResult error(MRGSError error) {
        return new ShowSavedGamesResult(error);
    }

    static ShowSavedGamesResult shown() {
        return new ShowSavedGamesResult(null);
    }
}
