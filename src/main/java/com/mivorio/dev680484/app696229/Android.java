/*
 * Starts the given intent from the given activity, with no chooser and no checks.
 */
package com.mivorio.dev680484.app696229;

import android.app.Activity;
import android.content.Intent;

public final class Android {
    public static void launch(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }
}
