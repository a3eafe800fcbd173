// Stand-in for the image loader's singleton, known only by its minified name a.a.a.b.d (called by
// com.welvelio.adsplugin.utils.ImageLoaderHelper). It keeps the configuration it is given.
package a.a.a.b;

public class d {
    private static d instance;

    public e configuration;

    private d() {
    }

    /** The one loader. */
    public static synchronized d c() {
        if (instance == null) {
            instance = new d();
        }
        return instance;
    }

    /** Whether a configuration has been given. */
    public boolean d() {
        return configuration != null;
    }

    /** Initialises the loader with the configuration. */
    public synchronized void a(e configuration) {
        this.configuration = configuration;
    }
}
