/*
 * Each call builds a fresh MRGSError with a fixed code: 1 for no attached activity, 2 for not
 * logged in, and 3 for an API failure with the caller's message.
 */
package games.my.mrgs.authentication.internal;

import games.my.mrgs.MRGSError;

/**
 * The errors that authentication reports, each with its own code.
 */
public final class AuthErrors {

    private AuthErrors() {
    }

    public static MRGSError activityNotAttached() {
        return new MRGSError(1, "No activity is attached.");
    }

    public static MRGSError notLoggedIn() {
        return new MRGSError(2, "The user is not logged in.");
    }

    public static MRGSError apiError(String message) {
        return new MRGSError(3, message);
    }
}
