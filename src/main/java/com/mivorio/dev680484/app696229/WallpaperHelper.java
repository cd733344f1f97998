/*
 * Supplies the checks and the dialog that the wallpaper flow falls back on. isChooserSupported is
 * a fixed true. canOpen asks the package manager whether any activity handles
 * ACTION_SET_WALLPAPER. showWallpaperDialog asks the user before opening such a picker.
 */
package com.mivorio.dev680484.app696229;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

/**
 * The wallpaper flow's fallbacks, for when no app takes the "set as" chooser.
 */
public final class WallpaperHelper {

    /**
     * ACTION_ATTACH_DATA and its chooser exist on every API level, so the chooser is always tried
     * first.
     */
    public static boolean isChooserSupported() {
        return true;
    }

    /**
     * Whether the system's wallpaper picker can be opened.
     */
    public static boolean canOpen() {
        // Uses the application context from DeviceCapabilities, so no Activity is needed. A null
        // result means no installed activity accepts the intent.
        return new Intent(Intent.ACTION_SET_WALLPAPER)
                .resolveActivity(DeviceCapabilities.application().getPackageManager()) != null;
    }

    /**
     * Offers the system's wallpaper picker instead.
     */
    public static void showWallpaperDialog(final Activity activity) {
        new android.support.v7.app.AlertDialog.Builder(activity)
                .setMessage(R.string.wallpaper_picker_message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Wrapped in a chooser, so the user picks among several pickers when more
                        // than one is installed. The cancel button only dismisses the dialog.
                        activity.startActivity(Intent.createChooser(
                                new Intent(Intent.ACTION_SET_WALLPAPER),
                                activity.getString(R.string.photo_context_menu_wallpaper)));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create()
                .show();
    }
}
