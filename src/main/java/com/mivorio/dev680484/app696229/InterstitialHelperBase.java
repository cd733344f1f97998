/*
 * Base for interstitial ad helpers. Subclasses supply loading, readiness, display and a state code
 * from InterstitialState that decides when the caller's follow-up action runs. show stores the
 * action and runs it before display, immediately when there is no ad, or after showing; otherwise
 * onClosed or onDismissed runs it later. runPendingAction nulls the action after running it, so
 * each stored action fires at most once. Static fields hold an app context, a local broadcast
 * manager and an audio receiver that records the last paused audio item while audioPending is set.
 */
package com.mivorio.dev680484.app696229;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class InterstitialHelperBase {

    static Context appContext;

    static android.support.v4.content.LocalBroadcastManager localBroadcastManager;

    static AudioServiceReceiver audioReceiver;
    static boolean audioPending = false;
    static AudioItem lastAudioItem = null;

    public static class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && "".equals(intent.getAction())) {
                final String stateString = intent.getStringExtra("");
                // Enum.valueOf throws if the extra does not name an AudioState constant, including
                // when it is null.
                final AudioService.AudioState state = AudioService.AudioState.valueOf(stateString);

                switch (state) {
                    case Paused: {
                        // Records the item only once per pending request, then clears the flag.
                        if (InterstitialHelperBase.audioPending) {
                            InterstitialHelperBase.lastAudioItem = intent.getParcelableExtra("");
                            InterstitialHelperBase.audioPending = false;
                        }
                    }
                    break;
                    default:
                        break;
                }
            }
        }
    }

    boolean shown = true; // set to true by default

    public String getTag() {
        return "developer_forgot_about_this_one";
    }

    protected abstract void load();
    protected abstract boolean isLoaded();
    protected abstract int getState();
    protected abstract boolean showAd(Activity activity);
    protected abstract boolean isReady();
    protected abstract boolean hasAd();

    private Runnable pendingAction;

    /**
     * In BEFORE_SHOW the action runs and the banner refreshes before hasAd is checked; with no ad
     * or in AFTER_SHOW it runs now, and a second run is a no-op. The return value only says
     * whether an ad was available.
     */
    public final boolean show(final Runnable action) {
        pendingAction = action;

        if (getState() == InterstitialState.BEFORE_SHOW) {
            runPendingAction();
            AdBanner.refresh();
        }

        final boolean show = hasAd();

        if (!show || getState() == InterstitialState.AFTER_SHOW) {
            runPendingAction();
            AdBanner.refresh();
        }

        return show;
    }

    private void runPendingAction() {
        if (pendingAction != null) {
            pendingAction.run();
            pendingAction = null;
        }
    }

    /**
     * Runs the action only for the ON_CLOSE and ON_CLOSE_OR_DISMISS states; the banner refreshes
     * either way.
     */
    protected final void onClosed() {
        if (getState() == InterstitialState.ON_CLOSE ||
                getState() == InterstitialState.ON_CLOSE_OR_DISMISS) {
            runPendingAction();
        }

        AdBanner.refresh();
    }

    protected final void onDismissed() {
        // Only ON_CLOSE_OR_DISMISS runs the action on dismissal; under ON_CLOSE it stays pending
        // until a close.
        if (getState() == InterstitialState.ON_CLOSE_OR_DISMISS) {
            runPendingAction();
        }

        AdBanner.refresh();
    }
}
