/*
 * An immutable set of options for the saved-games screen. GoogleSnapshotsClient passes its title,
 * add-button flag, delete flag and maximum count, in that order, straight to the Play Games
 * select-snapshot intent.
 */
package games.my.mrgs.authentication.google.play;

/**
 * What the saved-games screen shows and allows.
 */
public class MRGSGpgShowSavedGamesParams {

    private final String title;
    /**
     * Whether the screen offers a button to create a new saved game.
     */
    private final boolean allowAddButton;
    private final boolean allowDelete;
    /**
     * Passed unchanged to Play Games as the limit on how many saved games the screen lists.
     */
    private final int maxSnapshots;

    public MRGSGpgShowSavedGamesParams(String title, boolean allowAddButton, boolean allowDelete, int maxSnapshots) {
        this.title = title;
        this.allowAddButton = allowAddButton;
        this.allowDelete = allowDelete;
        this.maxSnapshots = maxSnapshots;
    }

    public String getTitle() {
        return title;
    }

    public boolean isAllowAddButton() {
        return allowAddButton;
    }

    public boolean isAllowDelete() {
        return allowDelete;
    }

    public int getMaxSnapshots() {
        return maxSnapshots;
    }
}
