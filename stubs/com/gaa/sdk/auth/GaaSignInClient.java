// Stand-in of the ONEstore SDK's GaaSignInClient: the store's sign-in flow, answered from the
// Store stand-in's state on the main looper.
package com.gaa.sdk.auth;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.gaa.sdk.iap.Store;

public class GaaSignInClient {

    public interface SignInListener {
        void onResponse(SignInResult result);
    }

    public static final class SignInResult {
        private final boolean successful;

        SignInResult(boolean successful) {
            this.successful = successful;
        }

        public boolean isSuccessful() {
            return successful;
        }
    }

    public static GaaSignInClient getClient(Context context) {
        return new GaaSignInClient();
    }

    public void launchSignInFlow(Activity activity, SignInListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onResponse(new SignInResult(Store.signIn())));
    }
}
