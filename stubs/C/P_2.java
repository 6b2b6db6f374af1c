// Stand-in for the minified name of one of androidx's per-SDK WindowInsetsCompat builders.
package C;

public final class P_2 extends Q_2 {
    public P_2(f0 base) {
        super(base);
    }
}
