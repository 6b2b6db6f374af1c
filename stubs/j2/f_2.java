// Stand-in for a minified Kotlin type that AssetOpener's mode 3 only calls: h(index).
package j2;

public interface f_2 {
    Object h(int index);
}
