/*
 * Converts Play Games objects into SDK types: a Player into an MRGSUser, and any Drawable into a
 * Bitmap.
 */
package games.my.mrgs.authentication.google.play.internal;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.google.android.gms.games.Player;

import games.my.mrgs.authentication.MRGSUser;

final class GooglePlayUtils {

    private GooglePlayUtils() {
    }

    /**
     * A player without an icon gets a null avatar url.
     */
    @NonNull
    static MRGSUser toMRGSUser(@NonNull Player player) {
        Uri icon = player.getIconImageUri();
        return new MRGSUser(player.getPlayerId(), player.getDisplayName(), icon == null ? null : icon.toString());
    }

    @NonNull
    static Bitmap toBitmap(@NonNull Drawable drawable) {
        // A BitmapDrawable already holds a bitmap, so that bitmap itself is returned instead of a
        // newly drawn one.
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // getIntrinsicWidth and getIntrinsicHeight return -1 for a drawable with no natural size,
        // such as a plain colour, and createBitmap rejects sizes below 1. The max turns that -1
        // into a 1×1 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
                Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The bounds are set to the whole canvas so the drawable fills the bitmap instead of
        // drawing at its old bounds.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }
}
