// Stand-in for the minified name of Flutter's asset loader (FlutterLoader; Flutter's embedding is
// not served): b gives the lookup key of an asset, its path under flutter_assets/.
package x1;

import java.io.File;

public final class c_2 {
    public String b(String asset) {
        return "flutter_assets" + File.separator + asset;
    }
}
