// Stand-in for a minified Kotlin type that AssetOpener's mode 2 only calls: a().
package J1;

public interface f_2 {
    Object a();
}
