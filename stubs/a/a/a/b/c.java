// Stand-in for the image loader's display options, known only by its minified name a.a.a.b.c, and
// its builder a.a.a.b.c.b (called by com.welvelio.adsplugin.utils.ImageLoaderHelper). The flags are
// kept as plain fields named after the call that set them.
package a.a.a.b;

public class c {
    public final boolean aFlag;
    public final boolean bFlag;

    private c(b builder) {
        aFlag = builder.aFlag;
        bFlag = builder.bFlag;
    }

    public static class b {
        private boolean aFlag;
        private boolean bFlag;

        public b a(boolean value) {
            aFlag = value;
            return this;
        }

        public b b(boolean value) {
            bFlag = value;
            return this;
        }

        public c a() {
            return new c(this);
        }
    }
}
