/*
 * Returns the shared object from the static accessor, first building a configuration from the
 * application context and handing it over when its boolean check reports false.
 */
package com.welvelio.adsplugin.utils;

import android.content.Context;

public class ImageLoaderHelper {
    public static a.a.a.b.d getImageLoader(Context context) {
        a.a.a.b.d imageLoader = a.a.a.b.d.c();
        if (!imageLoader.d()) {
            a.a.a.b.e config = new a.a.a.b.e.b(context.getApplicationContext()).b()
                    .a(new a.a.a.a.b.b.b(2 * 1024 * 1024))
                    .b(50 * 1024 * 1024)
                    .a(100)
                    .a(new a.a.a.b.c.b().a(true).b(true).a()).a();
            a.a.a.b.d.c().a(config);
        }

        return imageLoader;
    }
}
