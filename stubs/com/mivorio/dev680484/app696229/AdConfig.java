// Stand-in for the ad network's banner placements, which are not rebuilt: no ad is shown.
package com.mivorio.dev680484.app696229;

public final class AdConfig {
    public enum AdPlacements {
        CONTENT
    }
}
