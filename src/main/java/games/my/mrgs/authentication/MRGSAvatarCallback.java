/*
 * Receives an avatar bitmap, or an error, from getUserAvatar.
 */
package games.my.mrgs.authentication;

import android.graphics.Bitmap;

import games.my.mrgs.MRGSError;

public interface MRGSAvatarCallback {

    void onSuccess(Bitmap avatar);

    void onError(MRGSError error);
}
