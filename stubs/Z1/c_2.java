// Stand-in for the minified name of Kotlin's file functions (kotlin.io.FilesKt): Q reads a file's
// text as UTF-8, handed on to kotlin-stdlib.
package Z1;

import java.io.File;

import kotlin.io.FilesKt;
import kotlin.text.Charsets;

public final class c_2 {
    public static String Q(File file) {
        return FilesKt.readText(file, Charsets.UTF_8);
    }
}
