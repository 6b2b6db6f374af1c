// Stand-in for a minified Kotlin type that JsPromptHandler only calls: e(value).
package t2;

public interface d_2 {
    void e(Object value);
}
