/*
 * Exposes the Play Games API through one object whose methods all forward to a replaceable
 * implementation. It starts with a GooglePlayGamesFake and init swaps in a GooglePlayGamesImpl, so
 * calls before init reach the first base and later calls reach the real one. Its only state is
 * that reference.
 */
package games.my.mrgs.authentication.google.play.internal;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import games.my.mrgs.MRGSError;
import games.my.mrgs.authentication.MRGSAccessToken;
import games.my.mrgs.authentication.MRGSAchievements;
import games.my.mrgs.authentication.MRGSAuthentication;
import games.my.mrgs.authentication.MRGSAvatarCallback;
import games.my.mrgs.authentication.MRGSLeaderBoards;
import games.my.mrgs.authentication.MRGSLoginCallback;
import games.my.mrgs.authentication.MRGSUser;
import games.my.mrgs.authentication.google.play.MRGSGooglePlayGames;
import games.my.mrgs.authentication.google.play.MRGSGooglePlayGamesParams;
import games.my.mrgs.authentication.google.play.MRGSGpgResolutionPolicy;
import games.my.mrgs.authentication.google.play.MRGSGpgShowSavedGamesParams;
import games.my.mrgs.authentication.google.play.MRGSGpgShowSavedGamesResult;
import games.my.mrgs.authentication.google.play.MRGSGpgSnapshot;
import games.my.mrgs.authentication.google.play.MRGSGpgSnapshotMetadata;
import games.my.mrgs.authentication.google.play.MRGSGpgSnapshotMetadataChange;
import games.my.mrgs.utils.optional.BiConsumer;
import games.my.mrgs.utils.optional.Consumer;

import java.util.List;

public final class GooglePlayGamesWrapper extends MRGSGooglePlayGames {

    /**
     * Each forwarding method reads this field at call time, so a swap affects only calls made
     * after it.
     */
    private MRGSGooglePlayGames base = new GooglePlayGamesFake();

    /**
     * Replaces the target for all later calls. Objects already obtained from the old base, such as
     * achievements or leaderboards, stay bound to it.
     */
    public void setBase(MRGSGooglePlayGames base) {
        this.base = base;
    }

    /**
     * Plugs the real implementation into the shared instance; called by MRGService's init.
     */
    public static void init(Context context, MRGSGooglePlayGamesParams params) {
        ((GooglePlayGamesWrapper) MRGSGooglePlayGames.getInstance()).setBase(new GooglePlayGamesImpl(context, params));
    }

    @NonNull
    @Override
    public String getSocialId() {
        return base.getSocialId();
    }

    /**
     * The overloads forward one to one, so defaults such as empty scopes or a missing activity are
     * handled by the base, not here.
     */
    @Override
    public void login(@NonNull MRGSLoginCallback callback) {
        base.login(callback);
    }

    @Override
    public void login(@NonNull List<String> scopes, @NonNull MRGSLoginCallback callback) {
        base.login(scopes, callback);
    }

    @Override
    public void login(@NonNull Activity activity, @NonNull MRGSLoginCallback callback) {
        base.login(activity, callback);
    }

    @Override
    public void login(@NonNull Activity activity, @NonNull List<String> scopes, @NonNull MRGSLoginCallback callback) {
        base.login(activity, scopes, callback);
    }

    @Override
    public void logout() {
        base.logout();
    }

    @Override
    public boolean isLoggedIn() {
        // Returns whatever the current base computes; before init that is the first base's answer.
        return base.isLoggedIn();
    }

    @Override
    public void isLoggedIn(@NonNull BiConsumer<Boolean, MRGSError> callback) {
        // Forwards the callback unchanged; which thread it runs on and what error it carries
        // depend on the current base.
        base.isLoggedIn(callback);
    }

    @Override
    public void getAccessToken(@NonNull BiConsumer<MRGSAccessToken, MRGSError> callback) {
        base.getAccessToken(callback);
    }

    @Override
    public void getCurrentUser(@NonNull MRGSAuthentication.UserCallback callback) {
        base.getCurrentUser(callback);
    }

    @Override
    public void getUserAvatar(@NonNull MRGSUser user, @NonNull MRGSAvatarCallback callback) {
        base.getUserAvatar(user, callback);
    }

    @Override
    public void getUserAvatar(@NonNull MRGSUser user, int width, int height, @NonNull MRGSAvatarCallback callback) {
        base.getUserAvatar(user, width, height, callback);
    }

    @Override
    public void setOnExternalLogoutListener(MRGSAuthentication.OnExternalLogoutListener listener) {
        base.setOnExternalLogoutListener(listener);
    }

    @NonNull
    @Override
    public MRGSAchievements getAchievements() {
        // Returns the base's object, which stays tied to whichever base was set when it was
        // fetched.
        return base.getAchievements();
    }

    @NonNull
    @Override
    public MRGSLeaderBoards getLeaderBoards() {
        return base.getLeaderBoards();
    }

    @Override
    public void showSavedGames(Activity activity, MRGSGpgShowSavedGamesParams params, Consumer<MRGSGpgShowSavedGamesResult> callback) {
        // Saved-game calls forward unchanged; argument checks and UI-thread delivery come from the
        // current base.
        base.showSavedGames(activity, params, callback);
    }

    @Override
    public void loadAllSavedGames(Activity activity, BiConsumer<List<MRGSGpgSnapshotMetadata>, MRGSError> callback) {
        base.loadAllSavedGames(activity, callback);
    }

    @Override
    public void loadAllSavedGames(Activity activity, boolean forceReload, BiConsumer<List<MRGSGpgSnapshotMetadata>, MRGSError> callback) {
        base.loadAllSavedGames(activity, forceReload, callback);
    }

    @Override
    public void loadSavedGame(Activity activity, String name, MRGSGpgResolutionPolicy conflictPolicy, BiConsumer<MRGSGpgSnapshot, MRGSError> callback) {
        base.loadSavedGame(activity, name, conflictPolicy, callback);
    }

    @Override
    public void saveGame(Activity activity, MRGSGpgSnapshotMetadataChange metadataChange, BiConsumer<Boolean, MRGSError> callback) {
        base.saveGame(activity, metadataChange, callback);
    }
}
