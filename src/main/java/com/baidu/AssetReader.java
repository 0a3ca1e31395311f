/*
 * Reads app assets through the platform asset manager: it checks that one exists, opens it, or
 * loads its bytes, and the byte readers turn any failure into null.
 */
package com.baidu;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.InputStream;

public class AssetReader {

	/**
	 * An asset that opens but reports zero available bytes counts as absent, any exception also
	 * gives false, and the stream is closed in every case.
	 */
	public static boolean hasAsset(Context ctx, String asset) {
		InputStream is = null;
		try {
			is = BaseFileUtils.openAsset(ctx, asset, AssetManager.ACCESS_STREAMING);
			return is != null && is.available() > 0;
		} catch (Exception e) {
			return false;
		} finally {
			IoUtils.closeQuietly(is);
		}
	}

	/**
	 * Opens an asset of the app; throws when it is missing.
	 */
	public static InputStream open(Context ctx, String asset) throws java.io.IOException {
		return ctx.getAssets().open(asset);
	}

	public static byte[] readAsset(Context ctx, String asset) {
		return readAssetSafely(ctx, asset, AssetManager.ACCESS_STREAMING);
	}

	public static byte[] readAssetSafely(Context c, String asset, int accessMode) {
		try {
			return readAssetStream(c, asset, accessMode);
		} catch (Exception e) {
		}
		return null;
	}

	public static byte[] readAssetStream(Context c, String asset, int accessMode)
			throws Exception {
		final AssetManager mgr = c.getAssets();
		final InputStream is = mgr.open(asset, accessMode);
		if (is != null) {
			return IoUtils.readFully(is);
		}
		return null;
	}
}
