/*
 * A no-op implementation of the Google Play Games API: each override calls MRGSLog.function(),
 * then logs a fixed debug message, and does nothing else. No consumer or callback passed in is
 * ever invoked, so asynchronous callers receive neither a result nor an error. Synchronous queries
 * return fixed values: the shared social id, false for login state, and null for the achievements
 * and leaderboards accessors. It holds no state, so its methods may be called in any order.
 */
package games.my.mrgs.authentication.google.play.internal;

import android.app.Activity;

import games.my.mrgs.MRGSError;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.authentication.MRGSAccessToken;
import games.my.mrgs.authentication.MRGSAchievements;
import games.my.mrgs.authentication.MRGSAuthentication;
import games.my.mrgs.authentication.MRGSAvatarCallback;
import games.my.mrgs.authentication.MRGSLeaderBoards;
import games.my.mrgs.authentication.MRGSLoginCallback;
import games.my.mrgs.authentication.MRGSUser;
import games.my.mrgs.authentication.google.play.MRGSGooglePlayGames;
import games.my.mrgs.authentication.google.play.MRGSGpgResolutionPolicy;
import games.my.mrgs.authentication.google.play.MRGSGpgShowSavedGamesParams;
import games.my.mrgs.authentication.google.play.MRGSGpgShowSavedGamesResult;
import games.my.mrgs.authentication.google.play.MRGSGpgSnapshot;
import games.my.mrgs.authentication.google.play.MRGSGpgSnapshotMetadata;
import games.my.mrgs.authentication.google.play.MRGSGpgSnapshotMetadataChange;
import games.my.mrgs.utils.optional.BiConsumer;
import games.my.mrgs.utils.optional.Consumer;

import java.util.List;

/**
 * Package-private and final, so only code in this package can create it, through the protected
 * constructor it inherits.
 */
final class GooglePlayGamesFake extends MRGSGooglePlayGames {

    /**
     * The single message that printInitializationProblem logs after each public call.
     */
    private static final String ERROR_MESSAGE = "MRGSGoogleGames wasn't initialized.";

    @Override
    public String getSocialId() {
        MRGSLog.function();
        printInitializationProblem();
        // Returns the public SOCIAL_ID constant rather than an empty value, so callers that key
        // data by social id still get google_play_games.
        return MRGSGooglePlayGames.SOCIAL_ID;
    }

    @Override
    public void login(MRGSLoginCallback loginCallback) {
        // The loginCallback is never called, so code waiting for a login result gets nothing back
        // from here.
        MRGSLog.function();
        printInitializationProblem();
    }

    @Override
    public void login(List<String> permissions, MRGSLoginCallback loginCallback) {
        MRGSLog.function();
        printInitializationProblem();
    }

    @Override
    public void login(Activity activity, MRGSLoginCallback loginCallback) {
        MRGSLog.function();
        printInitializationProblem();
    }

    @Override
    public void login(Activity activity, List<String> permissions, MRGSLoginCallback loginCallback) {
        MRGSLog.function();
        printInitializationProblem();
    }

    @Override
    public void logout() {
        MRGSLog.function();
        printInitializationProblem();
    }

    @Override
    public boolean isLoggedIn() {
        MRGSLog.function();
        printInitializationProblem();
        // Reports not logged in, which matches login doing nothing.
        return false;
    }

    @Override
    public void isLoggedIn(BiConsumer<Boolean, MRGSError> consumer) {
        // Unlike the boolean overload, this one never calls the consumer, so no answer arrives at
        // all.
        MRGSLog.function();
        printInitializationProblem();
    }

    @Override
    public void getAccessToken(BiConsumer<MRGSAccessToken, MRGSError> consumer) {
        MRGSLog.function();
        printInitializationProblem();
    }

    @Override
    public void getCurrentUser(UserCallback userCallback) {
        MRGSLog.function();
        printInitializationProblem();
    }

    @Override
    public void getUserAvatar(MRGSUser user, MRGSAvatarCallback avatarCallback) {
        MRGSLog.function();
        printInitializationProblem();
    }

    @Override
    public void getUserAvatar(MRGSUser user, int width, int height, MRGSAvatarCallback avatarCallback) {
        MRGSLog.function();
        printInitializationProblem();
    }

    @Override
    public void setOnExternalLogoutListener(MRGSAuthentication.OnExternalLogoutListener listener) {
        MRGSLog.function();
        printInitializationProblem();
    }

    @Override
    public MRGSAchievements getAchievements() {
        MRGSLog.function();
        printInitializationProblem();
        // Callers get null here, so they must check it before using achievements.
        return null;
    }

    @Override
    public MRGSLeaderBoards getLeaderBoards() {
        MRGSLog.function();
        printInitializationProblem();
        // Callers get null here as well, so leaderboard access needs the same null check.
        return null;
    }

    /**
     * Called by each override right after MRGSLog.function().
     */
    private void printInitializationProblem() {
        MRGSLog.d(ERROR_MESSAGE);
    }

    @Override
    public void showSavedGames(Activity activity, MRGSGpgShowSavedGamesParams params, Consumer<MRGSGpgShowSavedGamesResult> callback) {
        MRGSLog.function();
        printInitializationProblem();
    }

    @Override
    public void loadAllSavedGames(Activity activity, BiConsumer<List<MRGSGpgSnapshotMetadata>, MRGSError> consumer) {
        MRGSLog.function();
        printInitializationProblem();
    }

    @Override
    public void loadAllSavedGames(Activity activity, boolean forceReload, BiConsumer<List<MRGSGpgSnapshotMetadata>, MRGSError> consumer) {
        MRGSLog.function();
        printInitializationProblem();
    }

    @Override
    public void loadSavedGame(Activity activity, String fileName, MRGSGpgResolutionPolicy resolutionPolicy, BiConsumer<MRGSGpgSnapshot, MRGSError> consumer) {
        MRGSLog.function();
        printInitializationProblem();
    }

    @Override
    public void saveGame(Activity activity, MRGSGpgSnapshotMetadataChange metadataChange, BiConsumer<Boolean, MRGSError> consumer) {
        MRGSLog.function();
        printInitializationProblem();
    }
}
