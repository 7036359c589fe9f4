/*
 * Stand-in for com.a.a.g_2, the obfuscated name of Glide 3's com.bumptech.glide.Glide in this app's
 * build. It hands on to the real Glide 3.7.0 (com.github.bumptech.glide:glide). Only the chain the app
 * calls: b(Context) = Glide.with, a(String) = load, d() = asBitmap, a(target) = into.
 */
package com.a.a;

import android.content.Context;
import android.graphics.Bitmap;

import com.a.a.h.b.c_2;
import com.bumptech.glide.BitmapTypeRequest;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

public class g_2 {

    public static Requests b(Context context) {
        return new Requests(Glide.with(context));
    }

    /** Stands in for com.bumptech.glide.RequestManager. */
    public static class Requests {
        private final RequestManager requestManager;

        Requests(RequestManager requestManager) {
            this.requestManager = requestManager;
        }

        public Load a(String url) {
            return new Load(requestManager.load(url));
        }
    }

    /** Stands in for com.bumptech.glide.DrawableTypeRequest. */
    public static class Load {
        private final DrawableTypeRequest<String> request;

        Load(DrawableTypeRequest<String> request) {
            this.request = request;
        }

        public BitmapLoad d() {
            return new BitmapLoad(request.asBitmap());
        }
    }

    /** Stands in for com.bumptech.glide.BitmapTypeRequest. */
    public static class BitmapLoad {
        private final BitmapTypeRequest<String> request;

        BitmapLoad(BitmapTypeRequest<String> request) {
            this.request = request;
        }

        public <Y extends c_2<Bitmap>> Y a(Y target) {
            return request.into(target);
        }
    }
}
