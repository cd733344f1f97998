/*
 * Ties one pending load to an ImageView and the path it was requested for; the view's tag is set
 * by the caller.
 */
package com.mivorio.dev680484.app696229;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

/**
 * Hands a loaded image to its view, unless the view has been bound to another path meanwhile.
 */
public class ImageLoadCallback {
    private final ImageView view;
    private final String path;

    public ImageLoadCallback(ImageView view, String path) {
        this.view = view;
        this.path = path;
    }

    void onLoaded(BitmapDrawable drawable) {
        // equals is called on the path, so a null tag also makes the callback drop the image.
        if (path.equals(view.getTag())) {
            view.setImageDrawable(drawable);
        }
    }
}
