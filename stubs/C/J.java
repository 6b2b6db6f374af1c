// Stand-in for the minified name of one of androidx's per-SDK WindowInsetsCompat builders.
package C;

public final class J extends Q_2 {
    public J(f0 base) {
        super(base);
    }
}
