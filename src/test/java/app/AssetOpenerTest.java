/*
 * Checks AssetOpener's mode 4 against the test app's Flutter assets, and the plain conversions of
 * modes 1 to 3. read opens an asset through g and then reads exactly the descriptor's length as
 * UTF-8 text.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.AssetFileDescriptor;

import app.assets.AssetFileSource;
import app.webview.AssetOpener;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import kotlin.Pair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AssetOpenerTest {
    private final AssetOpener opener = new AssetOpener(4,
        new AssetFileSource(RuntimeEnvironment.getApplication(), new Pair<>(null, new x1.c_2())));

    private String read(String asset) throws IOException {
        // Both the descriptor and its stream close when the try ends.
        try (AssetFileDescriptor fd = (AssetFileDescriptor) opener.g(asset); InputStream in = fd.createInputStream()) {
            return new String(in.readNBytes((int) fd.getLength()), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void opensFlutterAssetsOfTheAppAndOfPackages() throws IOException {
        assertEquals("asset a.bin\n", read("a.bin"));
        // ?package=p picks the asset of package p instead of the app's own.
        assertEquals("asset of package p\n", read("a.bin?package=p"));
        try {
            read("missing.bin");
            throw new AssertionError("opened a missing asset");
        } catch (Exception e) {
            // A missing asset must fail with an IOException, not any other exception.
            assertTrue(e instanceof IOException);
        }
    }

    @Test
    public void otherModesConvertTheirArgument() {
        Q1.a_2 collection = new Q1.a_2() {};
        // Mode 1 gives "(this Collection)" only for the collection it holds; any other value
        // becomes its string, so 7 gives "7".
        assertEquals("(this Collection)", new AssetOpener(1, collection).g(collection));
        assertEquals("7", new AssetOpener(1, collection).g(7));
        // Mode 2 ignores its argument and returns what its function makes; mode 3 passes its
        // argument on as the index.
        assertEquals("made", new AssetOpener(2, (J1.f_2) () -> "made").g("it"));
        assertEquals("item 2", new AssetOpener(3, (j2.f_2) index -> "item " + index).g(2));
    }
}
