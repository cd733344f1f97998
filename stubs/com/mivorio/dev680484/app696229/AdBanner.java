// Stand-in for the ad network's banner, which is not rebuilt: it shows no ad.
package com.mivorio.dev680484.app696229;

import android.app.Activity;
import android.widget.LinearLayout;

public final class AdBanner {
    public static void load(Activity activity, LinearLayout layout) {
    }

    public static void loadBanner(Activity activity, LinearLayout layout, AdConfig.AdPlacements placement) {
    }

    public static void refresh() {
    }
}
