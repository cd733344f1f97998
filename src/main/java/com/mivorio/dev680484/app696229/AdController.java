/*
 * Keeps one process-wide cache of decoded asset bitmaps and fills it in the background through
 * Glide. The first getInstance call builds the single instance from the application context, and
 * every later call gets that same map back whatever Context it passes. get answers from the map at
 * once. On a miss it starts a load whose result is stored in the map and then handed to the
 * caller's ImageLoadCallback, which draws it only if the view still waits for that path.
 */
package com.mivorio.dev680484.app696229;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;

import java.util.HashMap;
import java.util.Map;

/**
 * Despite its name, the image cache that both screens share. Assets load through Glide in the
 * background and are kept by their asset path.
 */
public class AdController {
    static AdController instance;

    private final Context context;
    /**
     * Keyed by the asset path as given, not the full URL. Nothing in this class removes an entry,
     * so a loaded bitmap stays held as long as the instance does.
     */
    private final Map<String, BitmapDrawable> drawables = new HashMap<>();

    private AdController(Context context) {
        this.context = context;
    }

    public static AdController getInstance(Context context) {
        if (instance == null) {
            // The application context is kept rather than the caller's, so the shared instance
            // does not hold on to whichever screen asked first.
            instance = new AdController(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Returns the drawable at once when it is kept. Otherwise returns null and hands the drawable
     * to the callback once loaded, decoded within TextureLimits when they are known.
     */
    public BitmapDrawable get(final String assetPath, final ImageLoadCallback callback) {
        BitmapDrawable drawable = drawables.get(assetPath);

        if (drawable == null) {
            // 0 means no limit has been recorded yet, so Glide keeps the original size. With
            // limits of, say, 4096 by 4096, atMost lets Glide downsample a larger image until it
            // fits within them.
            int width = TextureLimits.maxWidth > 0 ? TextureLimits.maxWidth : Target.SIZE_ORIGINAL;
            int height = TextureLimits.maxHeight > 0 ? TextureLimits.maxHeight : Target.SIZE_ORIGINAL;

            Glide.with(context).load("file:///android_asset/" + assetPath).asBitmap().atMost()
                    .into(new SimpleTarget<Bitmap>(width, height) {
                        @Override
                        public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
                            BitmapDrawable loaded = new BitmapDrawable(context.getResources(), bitmap);
                            drawables.put(assetPath, loaded);
                            callback.onLoaded(loaded);
                        }
                    });
        }

        // Null on a miss. The caller has already tagged its view with the path, so the callback
        // can later tell whether that view still wants this image.
        return drawable;
    }
}
