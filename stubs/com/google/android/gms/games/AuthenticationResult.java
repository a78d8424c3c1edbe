// Stands in for com.google.android.gms.games.AuthenticationResult of Play Games v2 (called members only).
package com.google.android.gms.games;

public final class AuthenticationResult {

    private final boolean authenticated;

    AuthenticationResult(boolean authenticated) {
        this.authenticated = authenticated;
    }

    public boolean isAuthenticated() {
        return authenticated;
    }
}
