/*
 * Keeps the SDK's shared app state: the application context, the activity most recently brought
 * forward, and a count of started activities. init stores the context, resets the tracking state
 * and registers the inner tracker with the Application. From then on, the tracker's callbacks keep
 * currentActivity and the count up to date. When the count rises from zero or falls back to zero,
 * every registered listener gets onStart or onStop, which gives modules a foreground and
 * background signal.
 */
package games.my.mrgs;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.authentication.google.play.MRGSGooglePlayGamesParams;
import games.my.mrgs.authentication.google.play.internal.GooglePlayGamesWrapper;
import games.my.mrgs.billing.OnLifecycleListener;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The SDK's entry: the host calls init once from its Application, then the modules' public API.
 */
public final class MRGService {

    /**
     * Created eagerly with the class, so getInstance never returns null.
     */
    private static final MRGService instance = new MRGService();

    /**
     * Null until init runs, and static so getAppContext can read it without the instance.
     */
    private static volatile Context appContext;

    /**
     * A copy-on-write list lets listeners be added while the tracker is iterating, without a
     * ConcurrentModificationException.
     */
    private final List<OnLifecycleListener> lifecycleListeners = new CopyOnWriteArrayList<>();
    private final ActivityTracker activityTracker = new ActivityTracker();
    /**
     * Held weakly so tracking never keeps a finished activity in memory; each change swaps in a
     * new reference rather than mutating one.
     */
    private volatile WeakReference<Activity> currentActivity = new WeakReference<>(null);
    /**
     * Activities started but not yet stopped; zero means the app is in the background.
     */
    private int startedActivities;

    private MRGService() {
    }

    /**
     * Starts the SDK: keeps the application context, follows the app's activities and, given
     * Google Play Games params, plugs the Google Play Games module in.
     */
    public static void init(@NonNull Application application, @Nullable MRGSGooglePlayGamesParams googlePlayGamesParams) {
        MRGSLog.function();
        appContext = application.getApplicationContext();
        instance.currentActivity = new WeakReference<>(null);
        // Reset before registering so the count starts in step with the callbacks that follow.
        instance.startedActivities = 0;
        application.registerActivityLifecycleCallbacks(instance.activityTracker);
        if (googlePlayGamesParams != null) {
            GooglePlayGamesWrapper.init(application, googlePlayGamesParams);
        }
    }

    public static MRGService getInstance() {
        return instance;
    }

    @Nullable
    public static Context getAppContext() {
        return appContext;
    }

    @Nullable
    public Activity getCurrentActivity() {
        // Null before the first activity is created, after the current one is destroyed, or once
        // it has been garbage collected.
        return currentActivity.get();
    }

    /**
     * The listener is told when the app comes to the foreground and goes to the background.
     */
    public void addLifecycleListener(@NonNull OnLifecycleListener listener) {
        lifecycleListeners.add(listener);
    }

    private final class ActivityTracker implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
            // Created, started and resumed each make the activity current, so whichever came
            // forward last wins.
            currentActivity = new WeakReference<>(activity);
        }

        @Override
        public void onActivityStarted(@NonNull Activity activity) {
            currentActivity = new WeakReference<>(activity);
            // The post-increment compares the old count, so only the move from 0 to 1 fires
            // onStart; opening a second activity over the first (1 to 2) fires nothing.
            if (startedActivities++ == 0) {
                for (OnLifecycleListener listener : lifecycleListeners) {
                    listener.onStart();
                }
            }
        }

        @Override
        public void onActivityResumed(@NonNull Activity activity) {
            currentActivity = new WeakReference<>(activity);
        }

        @Override
        public void onActivityPaused(@NonNull Activity activity) {
        }

        @Override
        public void onActivityStopped(@NonNull Activity activity) {
            // The guard keeps the count from going negative when a stop arrives without a counted
            // start; only the move from 1 to 0 fires onStop.
            if (startedActivities > 0 && --startedActivities == 0) {
                for (OnLifecycleListener listener : lifecycleListeners) {
                    listener.onStop();
                }
            }
        }

        @Override
        public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(@NonNull Activity activity) {
            // Cleared only when the destroyed activity is the current one, so a background
            // activity being destroyed leaves the foreground one in place.
            if (currentActivity.get() == activity) {
                currentActivity = new WeakReference<>(null);
            }
        }
    }
}
