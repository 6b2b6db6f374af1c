/*
 * Implements the one-argument method g, with the behaviour picked by mode. Mode 0 wraps a result
 * in an Outcome and passes it to the target's g. Mode 1 renders one element of a collection. Modes
 * 2 and 3 forward to the target. Any other mode turns a URI string into an asset key and opens a
 * file descriptor for it. Exceptions from any branch, checked ones included, reach the caller
 * as-is through sneakyThrow.
 */
package app.webview;

import android.net.Uri;

import java.io.File;

import app.assets.AssetFileSource;

public final class AssetOpener implements b2.l_2 {
    public final int mode;
    public final Object target;

    public AssetOpener(int mode, Object target) { this.mode = mode; this.target = target; }

    @Override
    public final Object g(Object obj) {
        try {
            switch (mode) {
                case 0: {
                    P1.d_2 result = (P1.d_2) obj;
                    // Outcome splits result.g into either a payload or an error before the target
                    // sees it.
                    Outcome outcome = new Outcome(result.g);
                    ((b2.l_2) target).g(outcome);
                    return P1.g_2.a;
                }
                case 1:
                    // An element identical to the target prints as "(this Collection)" instead of
                    // recursing into its own string form.
                    return obj == (Q1.a_2) target ? "(this Collection)" : String.valueOf(obj);
                case 2:
                    c2.g_2.e(obj, "it");
                    return ((J1.f_2) target).a();
                case 3: {
                    int index = (Integer) obj;
                    return ((j2.f_2) target).h(index);
                }
                default: {
                    String value = (String) obj;
                    c2.g_2.e(value, "it");
                    Uri parse = Uri.parse(value);
                    String queryParameter = parse.getQueryParameter("package");
                    AssetFileSource source = (AssetFileSource) target;
                    String key;
                    // Asset key, prefixed with packages/<name>/ when a package query parameter is given
                    if (queryParameter != null && !j2.h_2.a0(queryParameter)) {
                        String path = parse.getPath();
                        // A URI without a path maps to the empty string.
                        String assetPath = path != null ? path : "";
                        x1.c_2 loader = (x1.c_2) source.lookup.getSecond();
                        // Example: for "x/y.png?package=foo" with '/' as separator, the loader
                        // receives "packages/foo/x/y.png".
                        key = loader.b("packages" + File.separator + queryParameter + File.separator + assetPath);
                    } else {
                        String path = parse.getPath();
                        String assetPath = path != null ? path : "";
                        key = ((x1.c_2) source.lookup.getSecond()).b(assetPath);
                    }
                    // openFd throws a checked IOException when the key cannot be opened, and the
                    // catch below rethrows it unchanged.
                    return source.context.getAssets().openFd(key);
                }
            }
        } catch (Throwable thrown) {
            // sneakyThrow throws itself, so this throw is never reached; it only ends the branch.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions (openFd) without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
