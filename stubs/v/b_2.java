// Stand-in for the minified name of androidx's Insets (androidx.core.graphics, not served here):
// a wrapper of android.graphics.Insets; e is none.
package v;

import android.graphics.Insets;

public final class b_2 {
    public static final b_2 e = new b_2(Insets.NONE);

    public final Insets insets;

    public b_2(Insets insets) {
        this.insets = insets;
    }
}
