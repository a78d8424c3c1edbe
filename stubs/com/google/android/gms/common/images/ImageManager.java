// Stands in for com.google.android.gms.common.images.ImageManager of Google Play services (called
// members only): loads the image at a uri through the content resolver, at once.
package com.google.android.gms.common.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import java.io.InputStream;

public final class ImageManager {

    private final Context context;

    private ImageManager(Context context) {
        this.context = context;
    }

    public static ImageManager create(Context context) {
        return new ImageManager(context.getApplicationContext());
    }

    /**
     * The listener gets a null drawable when the image can't be read or decoded.
     */
    public void loadImage(OnImageLoadedListener listener, Uri uri) {
        Drawable drawable = null;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap != null) {
                drawable = new BitmapDrawable(context.getResources(), bitmap);
            }
        } catch (Exception e) {
            // Not readable: the listener gets null.
        }
        listener.onImageLoaded(uri, drawable, drawable != null);
    }

    public interface OnImageLoadedListener {
        void onImageLoaded(Uri uri, Drawable drawable, boolean isRequestedDrawable);
    }
}
