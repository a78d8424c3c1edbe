/*
 * Connects the MRGS authentication API to the Play Games Services SDK for sign-in, the current
 * player, server auth codes, avatars and saved games. Most entry points first resolve an Activity,
 * either the one passed in or the weakly held last one. They then ask the sign-in client whether
 * the user is authenticated, and only after that call the players, sign-in or snapshot clients,
 * answering through the caller's callback. The last login flag and user id are kept in storage;
 * the flag is read back when a live check fails, and the in-memory current user id decides when
 * MRGSSocial hears of a new login. Construction initializes the SDK and schedules a silent
 * auto-login check.
 */
package games.my.mrgs.authentication.google.play.internal;

import static games.my.mrgs.authentication.google.play.internal.GooglePlayUtils.toMRGSUser;
import static games.my.mrgs.internal.utils.Preconditions.checkNotNull;
import static games.my.mrgs.utils.MRGSStringUtils.isEmpty;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.images.ImageManager;
import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.android.gms.games.Player;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import games.my.mrgs.MRGSError;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSSocial;
import games.my.mrgs.MRGService;
import games.my.mrgs.authentication.MRGSAccessToken;
import games.my.mrgs.authentication.MRGSAchievements;
import games.my.mrgs.authentication.MRGSAuthentication;
import games.my.mrgs.authentication.MRGSAvatarCallback;
import games.my.mrgs.authentication.MRGSCredentials;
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
import games.my.mrgs.authentication.google.play.internal.snapshot.GoogleSnapshotsClient;
import games.my.mrgs.authentication.google.play.internal.snapshot.ShowSavedGamesResult;
import games.my.mrgs.authentication.internal.AuthErrors;
import games.my.mrgs.authentication.internal.AuthToken;
import games.my.mrgs.authentication.internal.AuthUtils;
import games.my.mrgs.internal.integration.MRGSIntegrationCheck;
import games.my.mrgs.internal.utils.ThreadUtils;
import games.my.mrgs.utils.MRGSThreadUtil;
import games.my.mrgs.utils.optional.BiConsumer;
import games.my.mrgs.utils.optional.Consumer;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Package-private implementation; GooglePlayGamesWrapper.init creates it with the app context and
 * params and installs it as the wrapper's base.
 */
final class GooglePlayGamesImpl extends MRGSGooglePlayGames {

    private static final String TAG = "MRGSGooglePlayGames";

    /**
     * Persists the user id and the last known login flag; the login checks write the flag and fall
     * back to it when the SDK call fails or times out.
     */
    private final GooglePlayGamesStorage storage;
    /**
     * Starts as the stored id and follows every login and logout, so the comparisons below are
     * against the last user who logged in.
     */
    private String currentUserId;
    /**
     * Supplies the client id that getAccessToken passes to requestServerSideAccess.
     */
    private final MRGSGooglePlayGamesParams settings;
    /**
     * Runs the saved-game operations, and only after the login check has passed.
     */
    private final GoogleSnapshotsClient googlePlayCloud;

    /**
     * Cache for getLastUsedActivity; it starts empty, so the first lookup reads the current
     * activity from MRGService.
     */
    private WeakReference<Activity> lastActivity = new WeakReference<>(null);

    public GooglePlayGamesImpl(Context context, MRGSGooglePlayGamesParams settings) {
        this.settings = settings;
        this.storage = new GooglePlayGamesStorage(context);
        this.currentUserId = storage.getUserId();
        this.googlePlayCloud = new GoogleSnapshotsClient();
        // The Play Games SDK has to be initialized before any PlayGames client is requested, and
        // the methods below request one on nearly every call.
        PlayGamesSdk.initialize(context);

        MRGSIntegrationCheck.getDiagnosticInfo(GooglePlayGamesDiagnostic.class).initialized();

        // Runs the auto-login check on the main thread 350 ms after construction; the check is
        // asynchronous, so the constructor returns without waiting for it.
        new Handler(Looper.getMainLooper()).postDelayed(this::checkIsUserAutoLogged, 350);
    }

    /**
     * Detects a user who is already signed in to Play Games without a login call. When
     * authenticated, it fetches the user through LoginCallbackProxy and reports a social login
     * only if the fetched id differs from currentUserId, e.g. an empty id after logout against any
     * real id. A failed check arrives as false and does nothing.
     */
    private void checkIsUserAutoLogged() {
        isLoggedIn(isAutoLogged -> {
            MRGSLog.d("CheckIsUserAutoLogged : " + isAutoLogged);
            if(isAutoLogged) {
                getCurrentUser(new LoginCallbackProxy(this, new MRGSLoginCallback() {
                    @Override
                    public void onSuccess(MRGSCredentials credentials) {
                        //Notify that the user is connected
                        if(currentUserId == null || !currentUserId.equals(credentials.getUserId())) {
                            MRGSSocial.onLogin("google_games");
                            MRGSLog.d("CheckIsUserAutoLogged send onLogin().");
                        }
                    }

                    @Override
                    public void onError(MRGSError error) {
                        MRGSLog.d("The user is logged in, but it was not possible to get information about him");
                    }
                }));
            }
        });
    }

    /**
     * Returns the cached activity while it is still reachable; otherwise it refreshes the cache
     * from MRGService, which can also yield null, and callers then report activityNotAttached or
     * false.
     */
    @Nullable
    private Activity getLastUsedActivity() {
        //That way we don't create a strong link between SDK and third-party library activity
        Activity currentActivity = lastActivity.get();
        if(currentActivity != null) {
            return currentActivity;
        } else {
            lastActivity = new WeakReference<>(MRGService.getInstance().getCurrentActivity());
            return lastActivity.get();
        }
    }

    /**
     * A client is fetched for the given activity on each call; none is kept.
     */
    private GamesSignInClient getSignInClient(@NonNull Activity activity) {
        return PlayGames.getGamesSignInClient(activity);
    }

    @NonNull
    @Override
    public String getSocialId() {
        MRGSLog.function();
        return SOCIAL_ID;
    }

    @Override
    public void login(@NonNull MRGSLoginCallback callback) {
        MRGSLog.function();
        login(Collections.emptyList(), callback);
    }

    /**
     * Without a known activity the callback gets activityNotAttached and no SDK call is made.
     */
    @Override
    public void login(@NonNull List<String> scopes, @NonNull MRGSLoginCallback callback) {
        MRGSLog.function();
        Activity lastActivity = getLastUsedActivity();
        if(lastActivity == null) {
            callback.onError(AuthErrors.activityNotAttached());
            return;
        }
        login(lastActivity, scopes, callback);
    }

    @Override
    public void login(@NonNull Activity activity, @NonNull MRGSLoginCallback callback) {
        MRGSLog.function();
        login(activity, Collections.emptyList(), callback);
    }

    /**
     * Checks authentication first, so an already signed-in user sees no sign-in UI. Both paths end
     * in getCurrentUser wrapped in LoginCallbackProxy. An SDK failure becomes apiError carrying
     * the exception message, or a fixed text when the message is empty.
     */
    @Override
    public void login(@NonNull Activity activity, @NonNull List<String> scopes, @NonNull MRGSLoginCallback callback) {
        MRGSLog.function();
        getSignInClient(activity).isAuthenticated()
                .addOnSuccessListener(result -> {
                    //If already authenticated, only fetch the current user
                    if(result.isAuthenticated()) {
                        getCurrentUser(new LoginCallbackProxy(this, callback));
                    } else {
                        //If there is no login, we need to show a pop-up and get the user's data
                        loginInternal(activity, callback);
                    }
                }).addOnFailureListener(exception -> {
                    String errMessage = exception.getMessage();
                    callback.onError(AuthErrors.apiError(isEmpty(errMessage) ? "Couldn't login." : errMessage));
                });
    }

    /**
     * Starts the interactive sign-in. A task that completes but still reports not authenticated
     * becomes notLoggedIn rather than apiError.
     */
    private void loginInternal(@NonNull Activity activity, @NonNull MRGSLoginCallback callback) {
        getSignInClient(activity).signIn()
                .addOnSuccessListener(result -> {
                    if(!result.isAuthenticated()) {
                        callback.onError(AuthErrors.notLoggedIn());
                        return;
                    }
                    //the user has logged in - need to use getCurrentPlayer to get the player
                    getCurrentUser(new LoginCallbackProxy(this, callback));

                }).addOnFailureListener(exception -> {
                    String errMessage = exception.getMessage();
                    callback.onError(AuthErrors.apiError(isEmpty(errMessage) ? "Couldn't login." : errMessage));
                });
    }

    /**
     * Publishes user and token to MRGSSocial as one bundle; because of putAll, a token key
     * overwrites a user key of the same name. Example: currentUserId "A" and credentials for "B"
     * fire onLogin and store "B"; a later call with "B" only calls setUserInfo. onLogin always
     * runs before setUserInfo.
     */
    void sendUserInfoToMRGS(MRGSCredentials credentials) {
        @NonNull Bundle userBundle = AuthUtils.toBundle("google_games", credentials.getUser());
        @NonNull Bundle tokenBundle = AuthUtils.toBundle(credentials.getAccessToken());
        @NonNull Bundle result = new Bundle();
        result.putAll(userBundle);
        result.putAll(tokenBundle);

        //Notify that the user is connected, also when the account has changed
        if(currentUserId == null || !currentUserId.equals(credentials.getUserId())) {
            MRGSSocial.onLogin("google_games");
            currentUserId = credentials.getUserId();
            storage.setUserId(credentials.getUserId());
        }
        MRGSSocial.setUserInfo(result);
    }

    /**
     * Resetting the id to an empty string means the next login with any non-empty id counts as a
     * new user and fires onLogin again, since "" never equals it.
     */
    @Override
    public void logout() {
        MRGSLog.function();
        //There is no way to perform a logout
        currentUserId = "";
        storage.setUserId("");
        MRGSLog.d("To logout: settings->Google->Settings for Google apps->Play Games->Sign in accounts");
    }

    /**
     * Synchronous check. On the main thread it can only read a task that has already completed;
     * elsewhere it blocks briefly. Both fall back to the stored flag, and it returns false when
     * there is no activity.
     */
    @Override
    public boolean isLoggedIn() {
        MRGSLog.function();
        Activity activity = getLastUsedActivity();
        if(activity == null) {
            MRGSLog.d("MRGSGoogleGames isLoggedIn: no activity attached!!!");
            return false;
        }
        if (MRGSThreadUtil.isMainThread()) {
            return isLoggedInCache(activity);
        } else {
            return isLoggedInBlock(activity);
        }
    }

    /**
     * Adapts the Consumer form. The error argument is always null, so failures reach the caller as
     * false with no error.
     */
    @Override
    public void isLoggedIn(@NonNull BiConsumer<Boolean, MRGSError> callback) {
        isLoggedIn(isLoggedIn -> callback.accept(isLoggedIn, null));
    }

    /**
     * Task.getResult throws when the task has not completed yet; the catch then returns the stored
     * flag from an earlier check instead of a live value.
     */
    private boolean isLoggedInCache(@NonNull Activity activity) {
        try {
            Task<AuthenticationResult> task = getSignInClient(activity).isAuthenticated();
            boolean isLoggedIn = task.getResult().isAuthenticated();
            storage.setLoggedIn(isLoggedIn);
            return isLoggedIn;
        } catch (Exception e) {
            MRGSLog.d("MRGSGoogleGames isLoggedInCache failed, cause: " + e);
            //Fall back to the last known state
            return storage.getLastLoggedIn();
        }
    }

    /**
     * Waits at most 350 ms for the SDK, and a timeout or failure returns the stored flag.
     * Tasks.await may not run on the main thread, which is why isLoggedIn sends main-thread
     * callers to isLoggedInCache.
     */
    private boolean isLoggedInBlock(@NonNull Activity activity) {
        try {
            Task<AuthenticationResult> task = getSignInClient(activity).isAuthenticated();
            AuthenticationResult result = Tasks.await(task, 350, TimeUnit.MILLISECONDS);
            storage.setLoggedIn(result.isAuthenticated());
            return result.isAuthenticated();
        } catch (Exception e) {
            MRGSLog.d("MRGSGoogleGames isLoggedInBlock failed, cause: " + e);
            //Fall back to the last known state
            return storage.getLastLoggedIn();
        }
    }

    /**
     * Asynchronous check used by the other methods. Success updates the stored flag; a failure
     * reports false without touching the flag, and a missing activity reports false at once.
     */
    void isLoggedIn(@NonNull Consumer<Boolean> callback) {
        checkNotNull(callback, "Callback cannot be null.");

        Activity activity = getLastUsedActivity();
        if(activity == null) {
            MRGSLog.d("MRGSGoogleGames isLoggedIn: no activity attached!!!");
            callback.accept(false);
            return;
        }
        getSignInClient(activity).isAuthenticated()
                .addOnSuccessListener(result -> {
                    storage.setLoggedIn(result.isAuthenticated());
                    callback.accept(result.isAuthenticated());
                }).addOnFailureListener(exception -> {
                    MRGSLog.d("MRGSGoogleGames isLoggedIn(callback) failed, cause: " + exception);
                    callback.accept(false);
                });
    }

    @Override
    public void setOnExternalLogoutListener(MRGSAuthentication.OnExternalLogoutListener listener) {
        MRGSLog.function();
        MRGSLog.d("MRGSGoogleGames#setOnExternalLogoutListener not supported.");
    }

    /**
     * Needs an authenticated user and an activity, then asks the players client for the current
     * player. It retries once with a forced refresh when the first answer is null. Exceptions
     * become apiError, and so does a null player after the refresh.
     */
    @Override
    public void getCurrentUser(@NonNull MRGSAuthentication.UserCallback callback) {
        MRGSLog.function();
        isLoggedIn(isLoggedIn -> {
            if(!isLoggedIn) {
                callback.onError(AuthErrors.notLoggedIn());
                return;
            }
            Activity activity = getLastUsedActivity();
            if(activity == null) {
                callback.onError(AuthErrors.activityNotAttached());
                return;
            }
            getCurrentPlayer(activity, false, (player, exception) -> {
                if(exception != null) {
                    String errMessage = exception.getMessage();
                    callback.onError(AuthErrors.apiError(isEmpty(errMessage) ? "Couldn't retrieve current player." : errMessage));
                    return;
                }
                if(player != null) {
                    MRGSUser user = toMRGSUser(player);
                    callback.onSuccess(user);
                    return;
                }
                //возможно игрок еще не инициализировался и приходит null в этом случае можно еще раз вызвать
                //на этот раз с refresh
                getCurrentPlayer(activity, true, (refreshedPlayer, refreshException) -> {
                    if(refreshException != null) {
                        String refreshErrMessage = refreshException.getMessage();
                        callback.onError(AuthErrors.apiError(isEmpty(refreshErrMessage) ? "Couldn't retrieve current player." : refreshErrMessage));
                        return;
                    }
                    if(refreshedPlayer != null) {
                        MRGSUser user = toMRGSUser(refreshedPlayer);
                        callback.onSuccess(user);
                    } else {
                        callback.onError(AuthErrors.apiError("Request was successful, but Google returned null"));
                    }
                });
            });
        });
    }

    /**
     * The refresh variant returns annotated data, unwrapped with get(), while the plain variant
     * passes the player directly. Failure passes (null, exception); success passes (player, null),
     * where player can still be null.
     */
    private void getCurrentPlayer(@NonNull Activity activity, boolean refresh, @NonNull BiConsumer<Player, Exception> callback) {
        if(refresh) {
            PlayGames.getPlayersClient(activity).getCurrentPlayer(true)
                    .addOnSuccessListener(result -> callback.accept(result.get(), null))
                    .addOnFailureListener(exception -> callback.accept(null, exception));
        } else {
            PlayGames.getPlayersClient(activity).getCurrentPlayer()
                    .addOnSuccessListener(player -> callback.accept(player, null))
                    .addOnFailureListener(exception -> callback.accept(null, exception));
        }
    }

    /**
     * The activity is checked before login, so a missing activity is reported as
     * activityNotAttached even when the user is logged out. The server auth code from
     * requestServerSideAccess, with force-refresh off, is what gets wrapped as the access token
     * under this social id.
     */
    @Override
    public void getAccessToken(@NonNull BiConsumer<MRGSAccessToken, MRGSError> callback) {
        MRGSLog.function();
        checkNotNull(callback, "callback cannot be null.");
        Activity activity = getLastUsedActivity();
        if(activity == null) {
            callback.accept(null, AuthErrors.activityNotAttached());
            return;
        }
        isLoggedIn(isLoggedIn -> {
            if (!isLoggedIn) {
                callback.accept(null, AuthErrors.notLoggedIn());
                return;
            }
            getSignInClient(activity).requestServerSideAccess(settings.getClientId(), false)
                    .addOnSuccessListener(serverAuthCode -> {
                        MRGSAccessToken token = AuthToken.builder(getSocialId())
                                .withAccessToken(serverAuthCode)
                                .build();
                        callback.accept(token, null);
                    }).addOnFailureListener(exception -> {
                        String errMessage = exception.getMessage();
                        callback.accept(null, AuthErrors.apiError(isEmpty(errMessage) ? "Couldn't retrieve a server auth code." : errMessage));
                    });
        });
    }

    @Override
    public void getUserAvatar(@NonNull MRGSUser user, @NonNull MRGSAvatarCallback callback) {
        getUserAvatar(user, 0, 0, callback);
    }

    /**
     * Validates arguments on the caller's thread, then starts the load on the UI thread; the
     * result reaches the callback from the image listener.
     */
    @Override
    public void getUserAvatar(@NonNull MRGSUser user, int width, int height, @NonNull MRGSAvatarCallback callback) {
        MRGSLog.function();
        checkNotNull(user, "MRGSUser cannot be null");
        checkNotNull(callback, "MRGSAvatarCallback cannot be null");
        MRGSThreadUtil.runOnUiThread(() -> loadAvatar(user, callback));
    }

    /**
     * Fails early when there is no app context or no avatar URL. Otherwise ImageManager loads the
     * URI; a null drawable becomes apiError, and any other drawable is converted to a Bitmap.
     */
    private void loadAvatar(@NonNull MRGSUser user, @NonNull MRGSAvatarCallback callback) {
        Context appContext = MRGService.getAppContext();
        if(appContext == null) {
            callback.onError(AuthErrors.apiError("AppContext not set"));
            return;
        }
        String iconUri = user.getAvatarUrl();
        if(isEmpty(iconUri)) {
            callback.onError(AuthErrors.apiError("avatar uri is empty"));
            return;
        }
        ImageManager.OnImageLoadedListener listener = (uri, drawable, isRequestedDrawable) -> {
            if(drawable == null) {
                callback.onError(AuthErrors.apiError("Couldn't retrieve avatar."));
                return;
            }
            Bitmap bitmap = GooglePlayUtils.toBitmap(drawable);
            callback.onSuccess(bitmap);
        };
        ImageManager.create(appContext)
                .loadImage(listener, Uri.parse(iconUri));
    }

    /**
     * Creates a new object bound to this instance on each call.
     */
    @NonNull
    @Override
    public MRGSAchievements getAchievements() {
        MRGSLog.function();
        return new GooglePlayGamesAchievements(this);
    }

    /**
     * Creates a new object bound to this instance on each call.
     */
    @NonNull
    @Override
    public MRGSLeaderBoards getLeaderBoards() {
        MRGSLog.function();
        return new GooglePlayGamesLeaderBoards(this);
    }

    /**
     * Each saved-game method follows the same order: argument checks, the asynchronous login
     * check, then the snapshot client. Every result, including the not-logged-in error, is
     * delivered on the UI thread.
     */
    @Override
    public void showSavedGames(Activity activity, MRGSGpgShowSavedGamesParams params, Consumer<MRGSGpgShowSavedGamesResult> callback) {
        MRGSLog.d("MRGSGooglePlayGames#showSavedGames: " + activity + " params: " + params + " callback: " + callback);
        checkNotNull(activity, "Activity cannot be null");
        checkNotNull(params, "Params cannot be null");
        checkNotNull(callback, "Callback cannot be null");
        isLoggedIn((isLoggedIn, exception) -> {
            if (!isLoggedIn) {
                ThreadUtils.runOnUiThread(() -> callback.accept(ShowSavedGamesResult.error(AuthErrors.notLoggedIn())));
                return;
            }
            googlePlayCloud.showSavedGames(activity, params, result -> {
                MRGSLog.d("MRGSGooglePlayGames#showSavedGames result: " + result);
                ThreadUtils.runOnUiThread(() -> callback.accept(result));
            });
        });
    }

    @Override
    public void loadAllSavedGames(Activity activity, BiConsumer<List<MRGSGpgSnapshotMetadata>, MRGSError> callback) {
        // Defaults forceReload to false.
        this.loadAllSavedGames(activity, false, callback);
    }

    @Override
    public void loadAllSavedGames(Activity activity, boolean forceReload, BiConsumer<List<MRGSGpgSnapshotMetadata>, MRGSError> callback) {
        MRGSLog.d("MRGSGooglePlayGames#loadAllSavedGames: " + activity + " forceReload: " + forceReload + " callback: " + callback);
        checkNotNull(activity, "Activity cannot be null");
        checkNotNull(callback, "Callback cannot be null");
        isLoggedIn((isLoggedIn, exception) -> {
            if (!isLoggedIn) {
                // When the user is not logged in, the callback gets an empty list rather than
                // null, along with the error.
                ThreadUtils.runOnUiThread(() -> callback.accept(Collections.emptyList(), AuthErrors.notLoggedIn()));
                return;
            }
            googlePlayCloud.loadAllSavedGames(activity, forceReload, (result, error) -> {
                MRGSLog.d("MRGSGooglePlayGames#loadAllSavedGames result size: " + result.size() + " resultError: " + error);
                ThreadUtils.runOnUiThread(() -> callback.accept(result, error));
            });
        });
    }

    @Override
    public void loadSavedGame(Activity activity, String fileName, MRGSGpgResolutionPolicy conflictPolicy, BiConsumer<MRGSGpgSnapshot, MRGSError> callback) {
        MRGSLog.d("MRGSGooglePlayGames#loadSavedGame: " + activity + " fileName: " + fileName + " conflictPolicy: " + conflictPolicy + " callback: " + callback);
        checkNotNull(activity, "Activity cannot be null");
        checkNotNull(fileName, "fileName cannot be null");
        checkNotNull(conflictPolicy, "conflictPolicy cannot be null");
        checkNotNull(callback, "Callback cannot be null");
        isLoggedIn((isLoggedIn, exception) -> {
            if (!isLoggedIn) {
                // When the user is not logged in, the callback gets a null snapshot with the
                // error.
                ThreadUtils.runOnUiThread(() -> callback.accept(null, AuthErrors.notLoggedIn()));
                return;
            }
            googlePlayCloud.loadSavedGame(activity, fileName, conflictPolicy, (result, error) -> {
                MRGSLog.d("MRGSGooglePlayGames#loadSavedGame result: " + result + " resultError: " + error);
                ThreadUtils.runOnUiThread(() -> callback.accept(result, error));
            });
        });
    }

    @Override
    public void saveGame(Activity activity, MRGSGpgSnapshotMetadataChange metadataChange, BiConsumer<Boolean, MRGSError> callback) {
        MRGSLog.d("MRGSGooglePlayGames#saveGame: " + activity + " change: " + metadataChange + " callback: " + callback);
        checkNotNull(activity, "Activity cannot be null");
        checkNotNull(metadataChange, "SnapshotMetadataChange cannot be null");
        checkNotNull(callback, "Callback cannot be null");
        isLoggedIn((isLoggedIn, exception) -> {
            if (!isLoggedIn) {
                // When the user is not logged in, the callback gets false with the error.
                ThreadUtils.runOnUiThread(() -> callback.accept(false, AuthErrors.notLoggedIn()));
                return;
            }
            googlePlayCloud.saveGame(activity, metadataChange, (result, error) -> {
                MRGSLog.d("MRGSGooglePlayGames#saveGame result: " + result + " resultError: " + error);
                ThreadUtils.runOnUiThread(() -> callback.accept(result, error));
            });
        });
    }
}
