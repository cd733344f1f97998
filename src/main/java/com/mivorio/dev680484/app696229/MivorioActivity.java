/*
 * Sets the theme before super.onCreate. setupActivity then runs a fixed order for subclasses:
 * feature check, content layout, title, then ads. Every hook defaults to doing nothing or
 * answering false. A subclass that overrides neither checkActivityHelper nor isFeatureEnabled is
 * therefore always finished as soon as setupActivity runs.
 */
package com.mivorio.dev680484.app696229;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of both screens. The feature check has two names: one holds the logic and the other calls
 * it, so each screen overrides whichever name it knows.
 */
public abstract class MivorioActivity extends AppCompatActivity {

    /**
     * Decides whether a screen may open. "none" marks a screen that needs no unlock; no other key
     * opens one, because no purchase or licence can be checked here.
     */
    public static class ActivityHelper {
        public boolean isEnabled(Activity activity, String key) {
            // The literal comes first, so a null key yields false instead of throwing.
            return "none".equals(key);
        }

        public boolean check(Activity activity, String key) {
            return isEnabled(activity, key);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be applied before super.onCreate so the window and the views built during
        // creation already use it.
        setTheme(getThemeStyle());
        super.onCreate(savedInstanceState);
    }

    protected int getThemeStyle() {
        return R.style.DetailOverrides_UnpinnedNoImage;
    }

    /**
     * The feature check, then the layout, the title and the banner. A screen that fails the check
     * closes.
     */
    protected void setupActivity() {
        if (!isFeatureEnabled()) {
            finish();
            // Returning here skips the layout, title and ads, since the screen is already closing.
            return;
        }

        setContentLayout();
        setTitle(getActivityTitle());

        // loadAds does nothing and isAdsDisabled returns false here, so only subclass overrides
        // decide whether anything loads.
        if (!isAdsDisabled()) {
            loadAds();
        }
    }

    protected boolean isFeatureEnabled() {
        return checkActivityHelper();
    }

    protected boolean checkActivityHelper() {
        return false;
    }

    protected void setContentLayout() {
    }

    protected abstract String getActivityTitle();

    public void loadAds() {
    }

    protected boolean isAdsDisabled() {
        return false;
    }

    public String[] getContentClassNames() {
        // An empty array rather than null, so callers can loop over the result without a null
        // check.
        return new String[0];
    }

    protected String getActivityName() {
        return "";
    }

    protected boolean isContentActivity() {
        return false;
    }
}
