/*
 * Always returns 0; the context argument is not read.
 */
package com.mivorio.dev680484.app696229;

import android.content.Context;

/**
 * The index screen opens at the first photo.
 */
public final class StartIndexProvider {
    public static int getStartIndex(Context context) {
        return 0;
    }
}
