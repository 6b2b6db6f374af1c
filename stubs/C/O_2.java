// Stand-in for the minified name of one of androidx's per-SDK WindowInsetsCompat builders.
package C;

public final class O_2 extends Q_2 {
    public O_2(f0 base) {
        super(base);
    }
}
