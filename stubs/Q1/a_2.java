// Stand-in for a minified Kotlin collection type that AssetOpener's mode 1 only casts to.
package Q1;

public interface a_2 {
}
