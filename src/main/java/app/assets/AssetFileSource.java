/*
 * Pairs the Context with the lookup that AssetOpener's mode 4 uses to open asset file descriptors.
 */
package app.assets;

import android.content.Context;

import kotlin.Pair;

/** Opens Flutter's assets: lookup's second is the x1.c_2 loader that names them in the APK. */
public final class AssetFileSource {
	public final Context context;
	public final Pair lookup;

	public AssetFileSource(Context context, Pair lookup) {
		this.context = context;
		this.lookup = lookup;
	}
}
