package com.ixlerel.dev478698.app693130;

import com.bumptech.glide.f_2;

public class GlideConfiguration implements com.bumptech.glide.d.a_2 {

    @Override
    public final void a(f_2 builder) {
        // Sets PREFER_ARGB_8888 on the builder; nothing else is changed.
        builder.g = com.bumptech.glide.load.a_2.PREFER_ARGB_8888;
    }

}
