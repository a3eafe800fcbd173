// Stand-in for the image loader's configuration, known only by its minified name a.a.a.b.e, and its
// builder a.a.a.b.e.b (called by com.welvelio.adsplugin.utils.ImageLoaderHelper). The builder's
// calls are kept as plain fields named after the call that set them.
package a.a.a.b;

import android.content.Context;

public class e {
    public final Context context;
    public final boolean bCalled;
    public final a.a.a.a.b.b.b memoryCache;
    public final int bInt;
    public final int aInt;
    public final c displayOptions;

    private e(b builder) {
        context = builder.context;
        bCalled = builder.bCalled;
        memoryCache = builder.memoryCache;
        bInt = builder.bInt;
        aInt = builder.aInt;
        displayOptions = builder.displayOptions;
    }

    public static class b {
        private final Context context;
        private boolean bCalled;
        private a.a.a.a.b.b.b memoryCache;
        private int bInt;
        private int aInt;
        private c displayOptions;

        public b(Context context) {
            this.context = context;
        }

        public b b() {
            bCalled = true;
            return this;
        }

        public b a(a.a.a.a.b.b.b memoryCache) {
            this.memoryCache = memoryCache;
            return this;
        }

        public b b(int value) {
            bInt = value;
            return this;
        }

        public b a(int value) {
            aInt = value;
            return this;
        }

        public b a(c displayOptions) {
            this.displayOptions = displayOptions;
            return this;
        }

        public e a() {
            return new e(this);
        }
    }
}
