/*
 * Four distinct int codes from 0 to 3; nothing here checks that a passed value falls in that
 * range.
 */
package com.mivorio.dev680484.app696229;

/**
 * When an interstitial runs the action that InterstitialHelperBase.show was given.
 */
public final class InterstitialState {
    public static final int BEFORE_SHOW = 0;
    public static final int AFTER_SHOW = 1;
    public static final int ON_CLOSE = 2;
    public static final int ON_CLOSE_OR_DISMISS = 3;
}
