/*
 * Only groups the three AudioState values; the class holds no behaviour.
 */
package com.mivorio.dev680484.app696229;

/**
 * Holds the playback states that the audio state broadcast names.
 */
public final class AudioService {
    public enum AudioState {
        Playing,
        Paused,
        Stopped
    }
}
