/*
 * Tests InterstitialHelperBase through a fake subclass whose state and ad presence are fixed when
 * it is built. show(action) either runs the action at once or holds it until onClosed or
 * onDismissed, depending on the state and on whether an ad is there. The runs counter is
 * cumulative within a test, so each assertion checks the running total rather than the effect of a
 * single call. The audio test writes the base's static fields directly and reads back how
 * AudioServiceReceiver changes them.
 */
package com.mivorio.dev680484.app696229;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InterstitialHelperBaseTest {

    /** An ad network's interstitial as the base sees it: a state and whether an ad is there. */
    static class Interstitial extends InterstitialHelperBase {
        final int state;
        /**
         * A single flag drives isLoaded, showAd, isReady and hasAd together, so an ad is either
         * fully present or fully absent.
         */
        final boolean ad;

        Interstitial(int state, boolean ad) {
            this.state = state;
            this.ad = ad;
        }

        /**
         * Loading does nothing here, so no network or ad SDK is involved.
         */
        @Override protected void load() { }
        @Override protected boolean isLoaded() { return ad; }
        @Override protected int getState() { return state; }
        @Override protected boolean showAd(Activity activity) { return ad; }
        @Override protected boolean isReady() { return ad; }
        @Override protected boolean hasAd() { return ad; }
    }

    /**
     * A one-element array lets the lambda increment the count; JUnit 4 builds a new instance for
     * each test method, so every test starts at 0.
     */
    private final int[] runs = new int[1];
    private final Runnable action = () -> runs[0]++;

    @Test
    public void showRunsTheActionAtOnceBeforeShowAfterShowOrWithNoAd() {
        Interstitial before = new Interstitial(InterstitialState.BEFORE_SHOW, true);
        assertTrue(before.show(action));
        assertEquals(1, runs[0]);
        // In BEFORE_SHOW the action has already run, so a later close must not run it a second
        // time.
        before.onClosed();
        assertEquals(1, runs[0]);

        assertTrue(new Interstitial(InterstitialState.AFTER_SHOW, true).show(action));
        assertEquals(2, runs[0]);

        // Without an ad, show reports false but still runs the action, which brings the total to
        // 3.
        assertFalse(new Interstitial(InterstitialState.ON_CLOSE, false).show(action));
        assertEquals(3, runs[0]);
    }

    @Test
    public void withAnAdTheActionWaitsForCloseOrForDismissalOnlyWhereAllowed() {
        Interstitial onClose = new Interstitial(InterstitialState.ON_CLOSE, true);
        onClose.show(action);
        assertEquals(0, runs[0]);
        // In ON_CLOSE a dismissal does not release the held action.
        onClose.onDismissed();
        assertEquals(0, runs[0]);
        onClose.onClosed();
        // The second close adds nothing, so the held action is cleared once it runs.
        onClose.onClosed();
        assertEquals(1, runs[0]);

        Interstitial either = new Interstitial(InterstitialState.ON_CLOSE_OR_DISMISS, true);
        either.show(action);
        either.onDismissed();
        assertEquals(2, runs[0]);
        // After the dismissal fired the first action, a new show holds the action again, and this
        // time a close releases it, which brings the total to 3.
        either.show(action);
        either.onClosed();
        assertEquals(3, runs[0]);
    }

    @Test
    public void audioReceiverRecordsOnlyTheFirstPausedStateAfterAudioPending() {
        InterstitialHelperBase.AudioServiceReceiver receiver = new InterstitialHelperBase.AudioServiceReceiver();
        AudioItem earlier = new AudioItem("earlier");
        InterstitialHelperBase.lastAudioItem = earlier;
        // These statics persist across tests in the process, so the test sets both before sending
        // any broadcast.
        InterstitialHelperBase.audioPending = true;

        // A state other than Paused leaves both the pending flag and the stored item untouched.
        receiver.onReceive(RuntimeEnvironment.getApplication(), new Intent("").putExtra("", "Playing"));
        assertTrue(InterstitialHelperBase.audioPending);
        assertSame(earlier, InterstitialHelperBase.lastAudioItem);

        // The state and the item share one extra key, so the item read back is none.
        receiver.onReceive(RuntimeEnvironment.getApplication(), new Intent("").putExtra("", "Paused"));
        assertFalse(InterstitialHelperBase.audioPending);
        assertNull(InterstitialHelperBase.lastAudioItem);

        InterstitialHelperBase.lastAudioItem = earlier;
        // audioPending is now false, so this second Paused leaves the stored item alone; only the
        // first pause after audio becomes pending is recorded.
        receiver.onReceive(RuntimeEnvironment.getApplication(), new Intent("").putExtra("", "Paused"));
        assertSame(earlier, InterstitialHelperBase.lastAudioItem);
    }
}
