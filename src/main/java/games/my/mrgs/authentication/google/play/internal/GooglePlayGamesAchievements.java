/*
 * Exposes Play Games achievements through the MRGSAchievements interface. Each id-based operation
 * first checks its arguments, then requires a logged-in user through the shared authentication
 * object, then requires the current Activity from MRGService. If either of the last two checks
 * fails, it reports the error through the callback and returns before touching the Play Games
 * client. Overloads taking an MRGSAchievement only pass its id to the id-based version. Listing,
 * showing, revealing and setting steps report back when the client task completes, while unlock
 * and increment report success as soon as the request is issued.
 */
package games.my.mrgs.authentication.google.play.internal;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGService;
import games.my.mrgs.authentication.MRGSAchievements;
import games.my.mrgs.authentication.MRGSAuthentication;
import games.my.mrgs.authentication.internal.AuthErrors;
import games.my.mrgs.internal.utils.Preconditions;

import java.util.ArrayList;
import java.util.List;

final class GooglePlayGamesAchievements implements MRGSAchievements {

  /**
   * Request code passed to startActivityForResult when the achievements screen is opened; any
   * result is delivered to that Activity under this code and is not read by this class.
   */
  private static final int RC_ACHIEVEMENT_UI = 9003;

  /**
   * Queried by every public operation before any client call; a logged-out state ends the call
   * with a notLoggedIn error.
   */
  private final MRGSAuthentication authentication;

  GooglePlayGamesAchievements(@NonNull MRGSAuthentication authentication) {
    this.authentication = authentication;
  }

  @NonNull
  private AchievementsClient getAchievementsClient(@NonNull Activity activity) {
    return PlayGames.getAchievementsClient(activity);
  }

  @Override
  public void getList(boolean needReload, @NonNull final MRGSAchievementListCallback callback) {
    MRGSLog.function();

    // The callback is checked before anything else, because every later failure is reported
    // through it.
    Preconditions.checkNotNull(callback, "MRGSShowAchievementsCallback cannot be null");

    if (!authentication.isLoggedIn()) {
      callback.onError(AuthErrors.notLoggedIn());
      return;
    }

    // The Activity is needed both to build the client and, for showAll, to launch the UI; a null
    // value means no Activity is attached and the call ends with activityNotAttached.
    final Activity activity = MRGService.getInstance().getCurrentActivity();
    if (activity == null) {
      callback.onError(AuthErrors.activityNotAttached());
      return;
    }
    // needReload is passed straight to the client: true asks for fresh data from the server, false
    // lets cached data be returned.
    getAchievementsClient(activity).load(needReload).addOnCompleteListener(task -> {
      if (!task.isSuccessful()) {
        callback.onError(AuthErrors.apiError("Couldn't get achievements."));
        return;
      }

      // The task result wraps the buffer, and get() unwraps it; a null buffer is reported as an
      // API error rather than as an empty list.
      AchievementBuffer achievementBuffer = task.getResult().get();
      if (achievementBuffer == null) {
        callback.onError(AuthErrors.apiError("AchievementBuffer is null."));
        return;
      }

      List<MRGSAchievement> list = new ArrayList<>(achievementBuffer.getCount());
      for (int idx = 0; idx < achievementBuffer.getCount(); idx++) {
        Achievement achievement = achievementBuffer.get(idx);
        list.add(new GoogleGamesAchievement(achievement));
      }
      // The buffer is released only after every entry has been wrapped, and before the list is
      // handed to the caller.
      achievementBuffer.release();
      callback.onSuccess(list);
    });
  }

  @Override
  public void showAll(@NonNull final MRGSShowAchievementsCallback callback) {
    MRGSLog.function();

    Preconditions.checkNotNull(callback, "MRGSShowAchievementsCallback cannot be null");

    if (!authentication.isLoggedIn()) {
      callback.onError(AuthErrors.notLoggedIn());
      return;
    }

    final Activity activity = MRGService.getInstance().getCurrentActivity();
    if (activity == null) {
      callback.onError(AuthErrors.activityNotAttached());
      return;
    }

    // onSuccess fires once the achievements screen has been launched, not when the user closes it.
    getAchievementsClient(activity).getAchievementsIntent()
        .addOnSuccessListener(intent -> {
          activity.startActivityForResult(intent, RC_ACHIEVEMENT_UI);
          callback.onSuccess();
        })
        .addOnFailureListener(
            e -> callback.onError(AuthErrors.apiError("GoogleGamesAchievements showAll error: " + e.getMessage())));
  }

  @Override
  public void unlock(@NonNull MRGSAchievement achievement, @NonNull MRGSAchievementCallback callback) {
    MRGSLog.function();

    unlock(achievement.getAchievementId(), callback);
  }

  @Override
  public void unlock(@NonNull final String achievementId, @NonNull final MRGSAchievementCallback callback) {
    MRGSLog.function();

    Preconditions.checkNotNull(achievementId, "achievementId cannot be null.");
    Preconditions.checkNotNull(callback, "MRGSAchievementCallback cannot be null.");

    if (!authentication.isLoggedIn()) {
      callback.onError(achievementId, AuthErrors.notLoggedIn());
      return;
    }

    final Activity activity = MRGService.getInstance().getCurrentActivity();
    if (activity == null) {
      callback.onError(achievementId, AuthErrors.activityNotAttached());
      return;
    }
    // Fire-and-forget: the client call's outcome is not awaited, so onSuccess only means the
    // request was issued.
    getAchievementsClient(activity).unlock(achievementId);
    callback.onSuccess(achievementId);
  }

  @Override
  public void reveal(@NonNull MRGSAchievement achievement, @NonNull final MRGSAchievementCallback callback) {
    MRGSLog.function();

    reveal(achievement.getAchievementId(), callback);
  }

  @Override
  public void reveal(@NonNull final String achievementId, @NonNull final MRGSAchievementCallback callback) {
    MRGSLog.function();

    Preconditions.checkNotNull(achievementId, "achievementId cannot be null.");
    Preconditions.checkNotNull(callback, "MRGSAchievementCallback cannot be null.");

    if (!authentication.isLoggedIn()) {
      callback.onError(achievementId, AuthErrors.notLoggedIn());
      return;
    }

    final Activity activity = MRGService.getInstance().getCurrentActivity();
    if (activity == null) {
      callback.onError(achievementId, AuthErrors.activityNotAttached());
      return;
    }

    // Unlike unlock, the immediate variant is awaited, so the callback reflects whether the server
    // accepted the reveal.
    getAchievementsClient(activity).revealImmediate(achievementId).addOnCompleteListener(task -> {
      if (task.isSuccessful()) {
        callback.onSuccess(achievementId);
      } else {
        callback.onError(achievementId, AuthErrors.apiError("Can not reveal achievement"));
      }
    });
  }

  @Override
  public void increment(@NonNull MRGSAchievement achievement, int steps,
      @NonNull final MRGSAchievementCallback callback) {
    MRGSLog.function();

    increment(achievement.getAchievementId(), steps, callback);
  }

  @Override
  public void increment(@NonNull final String achievementId, int steps, @NonNull final MRGSAchievementCallback callback) {
    MRGSLog.function();

    Preconditions.checkNotNull(achievementId, "achievementId cannot be null.");
    Preconditions.checkNotNull(callback, "MRGSAchievementCallback cannot be null.");

    if (!authentication.isLoggedIn()) {
      callback.onError(achievementId, AuthErrors.notLoggedIn());
      return;
    }

    final Activity activity = MRGService.getInstance().getCurrentActivity();
    if (activity == null) {
      callback.onError(achievementId, AuthErrors.activityNotAttached());
      return;
    }
    // steps is passed to the client unchanged, and success is reported without waiting for the
    // client's result, as with unlock.
    getAchievementsClient(activity).increment(achievementId, steps);
    callback.onSuccess(achievementId);
  }

  @Override
  public void setSteps(@NonNull MRGSAchievement achievement, int steps, @NonNull final MRGSAchievementCallback callback) {
    MRGSLog.function();

    setSteps(achievement.getAchievementId(), steps, callback);
  }

  @Override
  public void setSteps(@NonNull final String achievementId, int steps, @NonNull final MRGSAchievementCallback callback) {
    MRGSLog.function();

    Preconditions.checkNotNull(achievementId, "achievementId cannot be null.");
    Preconditions.checkNotNull(callback, "MRGSAchievementCallback cannot be null.");

    if (!authentication.isLoggedIn()) {
      callback.onError(achievementId, AuthErrors.notLoggedIn());
      return;
    }

    final Activity activity = MRGService.getInstance().getCurrentActivity();
    if (activity == null) {
      callback.onError(achievementId, AuthErrors.activityNotAttached());
      return;
    }
    // steps is forwarded as-is, and the callback waits for the immediate call to finish; a failed
    // task yields a generic API error without the underlying exception.
    getAchievementsClient(activity).setStepsImmediate(achievementId, steps).addOnCompleteListener(task -> {
      if (task.isSuccessful()) {
        callback.onSuccess(achievementId);
      } else {
        callback.onError(achievementId, AuthErrors.apiError("Couldn't set achievement step."));
      }
    });
  }
}
