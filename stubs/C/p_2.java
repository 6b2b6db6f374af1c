// Stand-in for the minified name of an androidx insets listener type: b maps insets to insets.
package C;

public interface p_2 {
    f0 b(f0 insets);
}
