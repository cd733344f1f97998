/*
 * Plain static fields that AdController reads each time it starts a load, treating 0 as no limit.
 */
package com.mivorio.dev680484.app696229;

/**
 * The largest bitmap that the GPU can draw, recorded by MaxTextureSizeLinearLayout. 0 while
 * unknown.
 */
public final class TextureLimits {
    public static int maxWidth;
    public static int maxHeight;
}
