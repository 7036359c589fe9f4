/*
 * Stand-in for com.a.a.h.b.c_2, the obfuscated name of Glide 3's
 * com.bumptech.glide.request.target.SimpleTarget in this app's build. It is the real SimpleTarget
 * (Glide 3.7.0) whose onResourceReady hands on to the app's a(resource, animation).
 */
package com.a.a.h.b;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

public abstract class c_2<Z> extends SimpleTarget<Z> {

    public abstract void a(Z resource, com.a.a.h.a.c_2<? super Z> animation);

    @Override
    public void onResourceReady(Z resource, GlideAnimation<? super Z> glideAnimation) {
        a(resource, new com.a.a.h.a.c_2<Z>(glideAnimation));
    }
}
