// Stand-in for a minified Kotlin type that JsPromptHandler only casts to.
package t2;

public interface c_2 {
}
