// Stand-in for the minified name of androidx's WindowInsetsCompat builder: a builder over
// android.view.WindowInsets.Builder, started from a copy of the given insets.
package C;

import android.view.WindowInsets;

public class Q_2 {
    private final WindowInsets.Builder builder;

    public Q_2(f0 base) {
        builder = new WindowInsets.Builder(base.insets);
    }

    /** sets the insets of the types in typeMask */
    public void d(int typeMask, v.b_2 insets) {
        builder.setInsets(typeMask, insets.insets);
    }

    public f0 b() {
        return new f0(builder.build());
    }
}
