/*
 * Exposes Play Games leaderboards through the MRGSLeaderBoards interface. It uses the same guards
 * as the achievements wrapper: argument checks, login, then the current Activity, with failures
 * sent to the callback before any client call. Score queries also fetch the current MRGSUser first
 * and attach it to every GoogleGamesScore they build. Top-score, player-centered and more-score
 * loads all pass their buffer through getMRGSScores, which keeps the latest non-empty page per
 * leaderboard in prevResult. getMoreScores pages only from that stored buffer, so it needs an
 * earlier load for the same leaderboard id.
 */
package games.my.mrgs.authentication.google.play.internal;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.leaderboard.Leaderboard;
import com.google.android.gms.games.leaderboard.LeaderboardBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;

import games.my.mrgs.MRGSError;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGService;
import games.my.mrgs.authentication.MRGSAuthentication;
import games.my.mrgs.authentication.MRGSLeaderBoards;
import games.my.mrgs.authentication.MRGSScore;
import games.my.mrgs.authentication.MRGSUser;
import games.my.mrgs.authentication.google.play.MRGSGooglePlayGames;
import games.my.mrgs.authentication.internal.AuthErrors;
import games.my.mrgs.internal.utils.Preconditions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

final class GooglePlayGamesLeaderBoards implements MRGSLeaderBoards {

  /**
   * Request code for both the all-leaderboards screen and the single-leaderboard screen; results
   * come back to the launching Activity under this code and this class does not handle them.
   */
  private static final int LEADERBOARD_REQUEST_CODE = 2;

  private final MRGSAuthentication authentication;
  // Last loaded score buffer per leaderboard, used as the paging anchor for getMoreScores.
  private final HashMap<String, LeaderboardScoreBuffer> prevResult = new HashMap<>();

  GooglePlayGamesLeaderBoards(@NonNull MRGSAuthentication authentication) {
    this.authentication = authentication;
  }

  @NonNull
  private LeaderboardsClient getLeaderboardsClient(@NonNull Activity activity) {
    return PlayGames.getLeaderboardsClient(activity);
  }

  @Override
  public void getList(boolean needReload, @NonNull final MRGSLeaderboardListCallback callback) {
    MRGSLog.function();

    Preconditions.checkNotNull(callback, "MRGSLeaderboardListCallback cannot be null.");

    if (!authentication.isLoggedIn()) {
      callback.onError(AuthErrors.notLoggedIn());
      return;
    }

    final Activity activity = MRGService.getInstance().getCurrentActivity();
    if (activity == null) {
      callback.onError(AuthErrors.activityNotAttached());
      return;
    }
    // needReload is forwarded: true forces a server fetch of leaderboard metadata, false allows
    // cached metadata.
    getLeaderboardsClient(activity).loadLeaderboardMetadata(needReload).addOnCompleteListener(task -> {
      if (!task.isSuccessful()) {
        callback.onError(AuthErrors.apiError("Couldn't get leaderboards list."));
        return;
      }

      // A null buffer inside a successful task is reported as an API error rather than as an empty
      // list.
      LeaderboardBuffer leaderboardBuffer = task.getResult().get();
      if (leaderboardBuffer == null) {
        callback.onError(AuthErrors.apiError("LeaderboardBuffer is null."));
        return;
      }

      List<MRGSLeaderboard> list = new ArrayList<>(leaderboardBuffer.getCount());
      for (int idx = 0; idx < leaderboardBuffer.getCount(); idx++) {
        Leaderboard leaderboard = leaderboardBuffer.get(idx);
        list.add(new GoogleGamesLeaderBoard(leaderboard));
      }
      // Released after every entry is wrapped, and before the caller receives the list.
      leaderboardBuffer.release();
      callback.onSuccess(list);
    });
  }

  @Override
  public void showAll(@NonNull final MRGSShowLeaderboardCallback callback) {
    MRGSLog.function();

    Preconditions.checkNotNull(callback, "MRGSShowLeaderboardCallback cannot be null.");

    if (!authentication.isLoggedIn()) {
      // showAll has no single leaderboard, so its error callbacks pass an empty id where other
      // methods pass leaderboardId.
      callback.onError("", AuthErrors.notLoggedIn());
      return;
    }

    final Activity activity = MRGService.getInstance().getCurrentActivity();
    if (activity == null) {
      callback.onError("", AuthErrors.activityNotAttached());
      return;
    }

    // onSuccess means the leaderboards screen was launched; what the user does there is not
    // reported.
    getLeaderboardsClient(activity).getAllLeaderboardsIntent()
        .addOnSuccessListener(intent -> {
          activity.startActivityForResult(intent, LEADERBOARD_REQUEST_CODE);
          callback.onSuccess();
        })
        .addOnFailureListener(
            e -> callback.onError("", AuthErrors.apiError("GoogleGamesLeaderBoards showAll error: " + e.getMessage())));
  }

  @Override
  public void show(@NonNull MRGSLeaderboard leaderboard, @NonNull MRGSShowLeaderboardCallback callback) {
    MRGSLog.function();

    show(leaderboard.getLeaderboardId(), callback);
  }

  @Override
  public void show(@NonNull final String leaderboardId, @NonNull final MRGSShowLeaderboardCallback callback) {
    MRGSLog.function();

    Preconditions.checkNotNull(leaderboardId, "leaderboardId cannot be null.");
    Preconditions.checkNotNull(callback, "MRGSShowLeaderboardCallback cannot be null.");

    if (!authentication.isLoggedIn()) {
      callback.onError(leaderboardId, AuthErrors.notLoggedIn());
      return;
    }

    final Activity activity = MRGService.getInstance().getCurrentActivity();
    if (activity == null) {
      callback.onError(leaderboardId, AuthErrors.activityNotAttached());
      return;
    }

    // Same flow as showAll, but it opens the screen for one leaderboard and reports errors with
    // that leaderboard's id.
    getLeaderboardsClient(activity).getLeaderboardIntent(leaderboardId)
        .addOnSuccessListener(intent -> {
          activity.startActivityForResult(intent, LEADERBOARD_REQUEST_CODE);
          callback.onSuccess();
        })
        .addOnFailureListener(
            e -> callback.onError(leaderboardId, AuthErrors.apiError("GoogleGamesLeaderBoards showAll error: " + e.getMessage())));
  }

  @Override
  public void submitScore(@NonNull MRGSLeaderboard leaderboard, long score, @NonNull MRGSSubmitScoreCallback callback) {
    MRGSLog.function();

    submitScore(leaderboard.getLeaderboardId(), score, callback);
  }

  @Override
  public void submitScore(@NonNull final String leaderboardId, long score, @NonNull final MRGSSubmitScoreCallback callback) {
    MRGSLog.function();

    Preconditions.checkNotNull(leaderboardId, "leaderboardId cannot be null.");
    Preconditions.checkNotNull(callback, "MRGSSubmitScoreCallback cannot be null.");

    if (!authentication.isLoggedIn()) {
      callback.onError(leaderboardId, AuthErrors.notLoggedIn());
      return;
    }

    final Activity activity = MRGService.getInstance().getCurrentActivity();
    if (activity == null) {
      callback.onError(leaderboardId, AuthErrors.activityNotAttached());
      return;
    }
    // Fire-and-forget: the submission result is not awaited, and onSuccess echoes back the id and
    // the score that were sent.
    getLeaderboardsClient(activity).submitScore(leaderboardId, score);
    callback.onSuccess(leaderboardId, score);
  }

  @Override
  public void getCurrentPlayerScore(@NonNull MRGSLeaderboard leaderboard, int timeSpan, int collection,
      @NonNull MRGSGetScoreCallback callback) {
    MRGSLog.function();

    getCurrentPlayerScore(leaderboard.getLeaderboardId(), timeSpan, collection, callback);
  }

  @Override
  public void getCurrentPlayerScore(@NonNull final String leaderboardId, int timeSpan, int collection,
      @NonNull final MRGSGetScoreCallback callback) {
    MRGSLog.function();

    Preconditions.checkNotNull(leaderboardId, "leaderboardId cannot be null.");
    Preconditions.checkNotNull(callback, "MRGSGetScoreCallback cannot be null.");

    if (!authentication.isLoggedIn()) {
      callback.onError(leaderboardId, AuthErrors.notLoggedIn());
      return;
    }

    final Activity activity = MRGService.getInstance().getCurrentActivity();
    if (activity == null) {
      callback.onError(leaderboardId, AuthErrors.activityNotAttached());
      return;
    }

    // The current user is resolved first so the returned score can carry it; a failure to resolve
    // the user goes to the caller with this leaderboard's id.
    authentication.getCurrentUser(new MRGSAuthentication.UserCallback() {
      @Override
      public void onSuccess(@NonNull MRGSUser user) {
        // timeSpan and collection are passed unchanged to the client; this code does not validate
        // them.
        getLeaderboardsClient(activity).loadCurrentPlayerLeaderboardScore(leaderboardId, timeSpan, collection)
            .addOnCompleteListener(task -> {
              if (!task.isSuccessful()) {
                // Default message, kept when the task has no exception or the exception has no
                // message; otherwise the exception's message replaces it. The Throwable catch
                // keeps a failure here from stopping the error callback below.
                String errorMsg = "getLeaderboardsClient, failed: Couldn't retrieve LeaderboardScore";
                try {
                  Exception e = task.getException();
                  if (e != null && e.getMessage() != null) {
                    errorMsg = e.getMessage();
                    MRGSLog.error("MRGSGoogleGames getCurrentPlayerScore: " + e);
                  }
                } catch (Throwable e) {
                  MRGSLog.error("MRGSGoogleGames getCurrentPlayerScore: " + e);
                }
                callback.onError(leaderboardId, AuthErrors.apiError(errorMsg));
                return;
              }

              // A successful task can still carry no score; that case is reported as an API error,
              // not as success with an empty score.
              LeaderboardScore leaderboardScore = task.getResult().get();
              if (leaderboardScore != null) {
                callback.onSuccess(new GoogleGamesScore(leaderboardId, leaderboardScore, user, MRGSGooglePlayGames.SOCIAL_ID));
              } else {
                callback.onError(leaderboardId, AuthErrors.apiError(
                    "MRGSGoogleGames getCurrentPlayerScore, failed: LeaderboardScore is null"));
              }
            });
      }

      @Override
      public void onError(@NonNull MRGSError error) {
        callback.onError(leaderboardId, error);
      }
    });
  }

  @Override
  public void getTopScores(@NonNull MRGSLeaderboard leaderboard, int timeSpan, int collection, int maxResults,
      boolean needReload, @NonNull MRGSGetScoreListCallback callback) {
    MRGSLog.function();

    getTopScores(leaderboard.getLeaderboardId(), timeSpan, collection, maxResults, needReload, callback);
  }

  @Override
  public void getTopScores(@NonNull final String leaderboardId, int timeSpan, int collection, int maxResults,
      boolean needReload, @NonNull final MRGSGetScoreListCallback callback) {
    MRGSLog.function();

    Preconditions.checkNotNull(leaderboardId, "leaderboardId cannot be null.");
    Preconditions.checkNotNull(callback, "MRGSGetScoreListCallback cannot be null.");

    if (!authentication.isLoggedIn()) {
      callback.onError(leaderboardId, AuthErrors.notLoggedIn());
      return;
    }

    final Activity activity = MRGService.getInstance().getCurrentActivity();
    if (activity == null) {
      callback.onError(leaderboardId, AuthErrors.activityNotAttached());
      return;
    }

    authentication.getCurrentUser(new MRGSAuthentication.UserCallback() {
      @Override
      public void onSuccess(@NonNull final MRGSUser user) {
        // maxResults and needReload go to the client as given; the resulting buffer is handed to
        // getMRGSScores, which either stores it as the paging anchor or releases it.
        getLeaderboardsClient(activity).loadTopScores(leaderboardId, timeSpan, collection, maxResults, needReload)
            .addOnCompleteListener(task -> {
              if (!task.isSuccessful()) {
                callback.onError(leaderboardId, AuthErrors.apiError("Couldn't download user's scores."));
                return;
              }
              // get() unwraps the LeaderboardScores container, whose getScores buffer is the page
              // used both for conversion and for later getMoreScores calls.
              LeaderboardsClient.LeaderboardScores leaderboardScores = task.getResult().get();
              if (leaderboardScores != null) {
                callback.onSuccess(getMRGSScores(leaderboardId, leaderboardScores.getScores(), user));
              } else {
                callback.onError(leaderboardId, AuthErrors.apiError("Couldn't download user's scores."));
              }
            });
      }

      @Override
      public void onError(@NonNull MRGSError error) {
        callback.onError(leaderboardId, error);
      }
    });
  }

  @Override
  public void getPlayerCenteredScores(@NonNull MRGSLeaderboard leaderboard, int timeSpan, int collection,
      int maxResults, boolean needReload, @NonNull MRGSGetScoreListCallback callback) {
    MRGSLog.function();

    getPlayerCenteredScores(leaderboard.getLeaderboardId(), timeSpan, collection, maxResults, needReload, callback);
  }

  @Override
  public void getPlayerCenteredScores(@NonNull final String leaderboardId, int timeSpan, int collection,
      int maxResults, boolean needReload, @NonNull final MRGSGetScoreListCallback callback) {
    MRGSLog.function();

    Preconditions.checkNotNull(leaderboardId, "leaderboardId cannot be null.");
    Preconditions.checkNotNull(callback, "MRGSGetScoreListCallback cannot be null.");

    if (!authentication.isLoggedIn()) {
      callback.onError(leaderboardId, AuthErrors.notLoggedIn());
      return;
    }

    final Activity activity = MRGService.getInstance().getCurrentActivity();
    if (activity == null) {
      callback.onError(leaderboardId, AuthErrors.activityNotAttached());
      return;
    }

    authentication.getCurrentUser(new MRGSAuthentication.UserCallback() {
      @Override
      public void onSuccess(@NonNull final MRGSUser user) {
        // Loads a window of scores around the current player; the page then becomes the paging
        // anchor, just as a top-scores page does.
        getLeaderboardsClient(activity).loadPlayerCenteredScores(leaderboardId, timeSpan, collection, maxResults,
            needReload).addOnCompleteListener(task -> {
          if (!task.isSuccessful()) {
            callback.onError(leaderboardId, AuthErrors.apiError("Couldn't download user's scores."));
            return;
          }
          LeaderboardsClient.LeaderboardScores leaderboardScores = task.getResult().get();
          if (leaderboardScores != null) {
            callback.onSuccess(getMRGSScores(leaderboardId, leaderboardScores.getScores(), user));
          } else {
            callback.onError(leaderboardId, AuthErrors.apiError("Couldn't download user's scores."));
          }
        });
      }

      @Override
      public void onError(@NonNull MRGSError error) {
        callback.onError(leaderboardId, error);
      }
    });
  }

  /**
   * Converts one page of scores and updates the paging anchor. A non-empty page replaces the
   * stored buffer, so getMoreScores always pages from the latest load for that leaderboard. An
   * empty page removes the entry, so the next getMoreScores returns an empty list without a
   * request. The replaced or removed buffer and an empty page are released.
   */
  @NonNull
  private List<MRGSScore> getMRGSScores(final @NonNull String leaderboardId,
      @NonNull LeaderboardScoreBuffer scoreBuffer, @NonNull MRGSUser user) {
    ArrayList<MRGSScore> scores = new ArrayList<>(scoreBuffer.getCount());

    // Example: getTopScores returns 25 scores in buffer A, which is stored. getMoreScores then
    // pages from A and gets buffer B, which replaces A, and A is released. A later empty page
    // removes B and releases it, so the next getMoreScores returns an empty list until a new top
    // or player-centered load.
    LeaderboardScoreBuffer previous;
    if (scoreBuffer.getCount() == 0) {
      previous = prevResult.remove(leaderboardId);
      scoreBuffer.release();
    } else {
      for (int idx = 0; idx < scoreBuffer.getCount(); idx++) {
        scores.add(new GoogleGamesScore(leaderboardId, scoreBuffer.get(idx), user, MRGSGooglePlayGames.SOCIAL_ID));
      }
      // put returns the buffer it replaced, or null on the first load for this leaderboard; that
      // buffer is released below.
      previous = prevResult.put(leaderboardId, scoreBuffer);
    }
    if (previous != null) {
      previous.release();
    }
    return scores;
  }

  @Override
  public void getMoreScores(@NonNull final String leaderboardId, int maxResults, int pageDirection,
      @NonNull final MRGSGetScoreListCallback callback) {
    MRGSLog.function();

    Preconditions.checkNotNull(leaderboardId, "leaderboardId cannot be null.");
    Preconditions.checkNotNull(callback, "MRGSGetScoreListCallback cannot be null.");

    if (!authentication.isLoggedIn()) {
      callback.onError(leaderboardId, AuthErrors.notLoggedIn());
      return;
    }

    final Activity activity = MRGService.getInstance().getCurrentActivity();
    if (activity == null) {
      callback.onError(leaderboardId, AuthErrors.activityNotAttached());
      return;
    }

    authentication.getCurrentUser(new MRGSAuthentication.UserCallback() {
      @Override
      public void onSuccess(@NonNull final MRGSUser user) {
        // No stored anchor means no prior load, or the last page was empty; this is reported as a
        // successful empty list rather than an error, and no request is made.
        LeaderboardScoreBuffer scoreBuffer = prevResult.get(leaderboardId);
        if (scoreBuffer == null) {
          callback.onSuccess(Collections.emptyList());
          return;
        }

        // pageDirection and maxResults are forwarded unchanged; the stored buffer tells the client
        // which page to continue from.
        getLeaderboardsClient(activity).loadMoreScores(scoreBuffer, maxResults, pageDirection).addOnCompleteListener(task -> {
          if (!task.isSuccessful()) {
            callback.onError(leaderboardId, AuthErrors.apiError("Couldn't download user's scores."));
            return;
          }
          LeaderboardsClient.LeaderboardScores leaderboardScores = task.getResult().get();
          if (leaderboardScores != null) {
            // The new page replaces the anchor this call paged from, and getMRGSScores releases
            // that older buffer after the load has completed.
            callback.onSuccess(getMRGSScores(leaderboardId, leaderboardScores.getScores(), user));
          } else {
            callback.onError(leaderboardId, AuthErrors.apiError("Couldn't download user's scores."));
          }
        });
      }

      @Override
      public void onError(@NonNull MRGSError error) {
        // Failure to resolve the current user is passed through unchanged, tagged with the
        // leaderboard id.
        callback.onError(leaderboardId, error);
      }
    });
  }
}
