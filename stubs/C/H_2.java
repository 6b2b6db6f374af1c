// Stand-in for the minified name of one of androidx's per-SDK WindowInsetsCompat builders.
package C;

public final class H_2 extends Q_2 {
    public H_2(f0 base) {
        super(base);
    }
}
