package games.my.mrgs.billing;

/**
 * Told by MRGService when the app comes to the foreground (onStart) and goes to the background
 * (onStop).
 */
public interface OnLifecycleListener {

    void onStart();

    void onStop();
}
