/*
 * Answers false on every API level below 24 without asking the system. From 24 on, it reports true
 * when WallpaperManager says wallpapers are unsupported or that setting one is not allowed.
 * application() reaches the running Application by reflection and turns any reflection failure
 * into IllegalStateException.
 */
package com.mivorio.dev680484.app696229;

import android.app.WallpaperManager;
import android.content.Context;
import android.os.Build;

/**
 * Whether the device keeps the app from setting a wallpaper. Its callers run in static
 * initialisers, before any Context is handed to them, so it asks the running application.
 */
public final class DeviceCapabilities {
    public static boolean disallowsWallpaper() {
        // isSetWallpaperAllowed exists only from API 24 on, so older devices are taken to allow a
        // wallpaper.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return false;
        }

        WallpaperManager wallpaperManager = WallpaperManager.getInstance(application());
        return !wallpaperManager.isWallpaperSupported() || !wallpaperManager.isSetWallpaperAllowed();
    }

    static Context application() {
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
