/*
 * Stand-in for com.c.b.t, the obfuscated name of Picasso 2.5's com.squareup.picasso.Picasso in this
 * app's build. It hands on to the real Picasso 2.5.2 (com.squareup.picasso:picasso). Only the chain
 * the app calls: a(Context) = Picasso.with, a(String) = load, a(int) = placeholder, a(ImageView) = into.
 */
package com.c.b;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class t {

    private final Picasso picasso;

    private t(Picasso picasso) {
        this.picasso = picasso;
    }

    public static t a(Context context) {
        return new t(Picasso.with(context));
    }

    public Load a(String path) {
        return new Load(picasso.load(path));
    }

    /** Stands in for com.squareup.picasso.RequestCreator. */
    public static class Load {
        private final RequestCreator request;

        Load(RequestCreator request) {
            this.request = request;
        }

        public Load a(int placeholderResId) {
            request.placeholder(placeholderResId);
            return this;
        }

        public void a(ImageView target) {
            request.into(target);
        }
    }
}
