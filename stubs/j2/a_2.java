// Stand-in for the minified name of Kotlin's Charsets (kotlin.text): a is UTF-8.
package j2;

import java.nio.charset.Charset;

import kotlin.text.Charsets;

public final class a_2 {
    public static final Charset a = Charsets.UTF_8;
}
