/*
 * Checks that CompatWrapper zeroes the inset types it was built with in a copy of the given
 * insets, and leaves the other types and the source alone.
 */
package app;

import static org.junit.Assert.assertEquals;

import android.graphics.Insets;
import android.view.WindowInsets;
import android.view.WindowInsets.Type;

import app.webview.CompatWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CompatWrapperTest {
    @Test
    public void zeroesOnlyTheGivenTypes() {
        WindowInsets insets = new WindowInsets.Builder()
            .setInsets(Type.statusBars(), Insets.of(0, 60, 0, 0))
            .setInsets(Type.navigationBars(), Insets.of(0, 0, 0, 40))
            .setInsets(Type.ime(), Insets.of(0, 0, 0, 300))
            .build();

        // systemBars covers both status and navigation bars, so both become NONE while the 300 px
        // IME inset stays.
        WindowInsets copy = new CompatWrapper(Type.systemBars()).b(new C.f0(insets)).insets;

        assertEquals(Insets.NONE, copy.getInsets(Type.statusBars()));
        assertEquals(Insets.NONE, copy.getInsets(Type.navigationBars()));
        assertEquals(Insets.of(0, 0, 0, 300), copy.getInsets(Type.ime()));
        // The source still has its status bar inset, so the wrapper made a new object.
        assertEquals(Insets.of(0, 60, 0, 0), insets.getInsets(Type.statusBars()));
    }
}
