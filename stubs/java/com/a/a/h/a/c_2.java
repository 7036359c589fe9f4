/*
 * Stand-in for com.a.a.h.a.c_2, the obfuscated name of Glide 3's
 * com.bumptech.glide.request.animation.GlideAnimation in this app's build. It carries the real
 * GlideAnimation (Glide 3.7.0) that came with a loaded resource; the app only receives it.
 */
package com.a.a.h.a;

import com.bumptech.glide.request.animation.GlideAnimation;

public class c_2<R> {

    private final GlideAnimation<? super R> animation;

    public c_2(GlideAnimation<? super R> animation) {
        this.animation = animation;
    }
}
