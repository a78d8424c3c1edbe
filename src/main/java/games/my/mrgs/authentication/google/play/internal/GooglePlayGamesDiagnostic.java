package games.my.mrgs.authentication.google.play.internal;

/**
 * The integration check's record of the Google Play Games module.
 */
final class GooglePlayGamesDiagnostic {

    private volatile boolean initialized;

    void initialized() {
        initialized = true;
    }
}
