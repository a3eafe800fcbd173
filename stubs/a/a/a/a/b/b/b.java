// Stand-in for the image loader's memory cache, known only by its minified name a.a.a.a.b.b.b
// (called by com.welvelio.adsplugin.utils.ImageLoaderHelper). It keeps the value it is given.
package a.a.a.a.b.b;

public class b {
    public final int value;

    public b(int value) {
        this.value = value;
    }
}
