// Stand-in for androidx's FileProvider (androidx is not served here): getUriForFile gives a
// content:// URI for a file under the authority of a provider that the manifest declares.
package androidx.core.content;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public class FileProvider {
    public static Uri getUriForFile(Context context, String authority, File file) {
        if (context.getPackageManager().resolveContentProvider(authority, 0) == null) {
            throw new IllegalArgumentException("No provider declared for " + authority);
        }
        // Bare file name path, unlike androidx, which prefixes a configured root.
        return new Uri.Builder().scheme("content").authority(authority)
            .appendPath(file.getName()).build();
    }
}
