/*
 * Implements C.p_2.b by copying the given C.f0 into a builder matched to the SDK level, applying
 * v.b_2.e to the types in flags, and building the result.
 */
package app.webview;

import android.os.Build;

public final class CompatWrapper implements C.p_2 {
    public final int flags;

    public CompatWrapper(int flags) { this.flags = flags; }

    // Returns a copy of the insets with the given types set to zero
    @Override
    public final C.f0 b(C.f0 base) {
        int sdk = Build.VERSION.SDK_INT;
        // Tests from the highest level down, so the newest builder the device supports wins; for
        // example, SDK 33 gets C.M_2.
        C.Q_2 builder = sdk >= 36 ? new C.P_2(base) :
                sdk >= 35 ? new C.O_2(base) :
                        sdk >= 34 ? new C.N_2(base) :
                                sdk >= 31 ? new C.M_2(base) :
                                        sdk >= 30 ? new C.L_2(base) :
                                                sdk >= 29 ? new C.J(base) :
                                                        new C.H_2(base);
        v.b_2 insets = v.b_2.e;
        // Every type bit set in flags receives v.b_2.e.
        builder.d(flags, insets);
        return builder.b();
    }
}
