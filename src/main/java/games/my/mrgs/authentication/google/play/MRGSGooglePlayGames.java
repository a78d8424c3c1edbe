package games.my.mrgs.authentication.google.play;

import android.app.Activity;

import games.my.mrgs.MRGSError;
import games.my.mrgs.authentication.MRGSAuthentication;
import games.my.mrgs.authentication.MRGSGames;
import games.my.mrgs.authentication.google.play.internal.GooglePlayGamesWrapper;
import games.my.mrgs.utils.optional.BiConsumer;
import games.my.mrgs.utils.optional.Consumer;

import java.util.List;

/**
 * A class that allows to use MRGSUser+Social etc features on the Google Play Games.
 * <p>
 * The class should be used as {@linkplain MRGSAuthentication}, {@linkplain MRGSGames} or as both of them.
 */
public abstract class MRGSGooglePlayGames implements MRGSAuthentication, MRGSGames {

    /**
     * volatile is required for the double-checked locking below: without it another thread could
     * see a non-null reference to a not yet fully constructed instance.
     */
    private static volatile MRGSGooglePlayGames instance;

    /**
     * A social id that will be used for login, post score, report progress etc.
     */
    public static final String SOCIAL_ID = "google_play_games";

    /**
     * Protected so that only subclasses can construct; callers obtain the shared instance through
     * getInstance().
     */
    protected MRGSGooglePlayGames() {
    }

    /**
     * Allows to use Google Play Games
     *
     * @return the shared instance, created lazily on first call.
     */
    public static MRGSGooglePlayGames getInstance() {
        // Reading the volatile field once into a local keeps the common path to a single volatile
        // read once the instance exists.
        MRGSGooglePlayGames result = instance;
        if (result == null) {
            synchronized (MRGSGooglePlayGames.class) {
                // Re-read under the lock because another thread may have created the instance
                // between the first check and acquiring the lock.
                result = instance;
                if (result == null) {
                    // The shared instance is always a GooglePlayGamesWrapper and is assigned at
                    // most once.
                    instance = result = new GooglePlayGamesWrapper();
                }
            }
        }
        return result;
    }

    /**
     * Shows the saved games of Google Play Games.
     */
    public abstract void showSavedGames(Activity activity, MRGSGpgShowSavedGamesParams params,
                                         Consumer<MRGSGpgShowSavedGamesResult> consumer);

    /**
     * Loads the list of metadata associated with all the files created by this app.
     */
    public abstract void loadAllSavedGames(Activity activity,
                                            BiConsumer<List<MRGSGpgSnapshotMetadata>, MRGSError> consumer);

    /**
     * Loads the list of metadata associated with all the files created by this app
     * with the option to reload it from the server instead of the local cache.
     */
    public abstract void loadAllSavedGames(Activity activity, boolean forceReload,
                                            BiConsumer<List<MRGSGpgSnapshotMetadata>, MRGSError> consumer);

    /**
     * Tries to load the snapshot associated with the file with fileName.
     */
    public abstract void loadSavedGame(Activity activity,
                                        String fileName,
                                        MRGSGpgResolutionPolicy resolutionPolicy,
                                        BiConsumer<MRGSGpgSnapshot, MRGSError> consumer);

    /**
     * Creates or updates the file associated with this metadata.
     */
    public abstract void saveGame(Activity activity,
                                   MRGSGpgSnapshotMetadataChange metadataChange,
                                   BiConsumer<Boolean, MRGSError> consumer);
}
