// Stand-in for the minified name of Kotlin's Unit: a is its one value, from kotlin-stdlib.
package P1;

import kotlin.Unit;

public final class g_2 {
    public static final Unit a = Unit.INSTANCE;
}
