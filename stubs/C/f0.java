// Stand-in for the minified name of androidx's WindowInsetsCompat (androidx.core.view, not served
// here): window insets wrapping android.view.WindowInsets.
package C;

import android.view.WindowInsets;

public final class f0 {
    public final WindowInsets insets;

    public f0(WindowInsets insets) {
        this.insets = insets;
    }
}
