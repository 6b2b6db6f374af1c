// Stand-in for the minified name of Kotlin's one-argument function type (kotlin.jvm.functions.Function1).
package b2;

public interface l_2 {
    Object g(Object argument);
}
