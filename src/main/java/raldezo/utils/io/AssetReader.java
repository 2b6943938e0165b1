/*
 * Reads a named app asset as UTF-8 text through FileUtils.readStreamText, which closes the stream.
 */
package raldezo.utils.io;

import android.content.Context;

import java.io.IOException;

public final class AssetReader {

	public static String readAssetText(Context context, String assetName) throws IOException {
		return FileUtils.readStreamText(context.getAssets().open(assetName));
	}
}
