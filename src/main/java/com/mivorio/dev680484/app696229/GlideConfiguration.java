package com.mivorio.dev680484.app696229;

import com.bumptech.glide.f_2;
import com.bumptech.glide.load.DecodeFormat;

public class GlideConfiguration implements com.bumptech.glide.d.a_2 {

    @Override
    public final void a(f_2 builder) {
        // Asks for ARGB_8888 decoding: four bytes per pixel, with full alpha and colour depth.
        builder.g = DecodeFormat.PREFER_ARGB_8888;
    }
}
