/*
 * Loads typefaces through one platform-specific FontLoader, chosen once by SDK level. Successful
 * results go into a 16-entry LRU cache keyed by resource package, id and style. Provider font
 * entries are fetched through FontProvider, while family entries and files go through the loader.
 * Font-info lookups bypass the cache.
 */
package com.baidu;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.CancellationSignal;
import android.util.LruCache;
import android.widget.TextView;

public class TypefaceLoader {
	private final static LruCache<String, Typeface> typefaceCache = new LruCache<String, Typeface>(16);
	private static FontLoader loader;
	static {
		// API 26 and above always get Api26FontLoader. API 24 and 25 use Api24FontLoader only if
		// it reports support and otherwise fall through to UriTypefaceProvider, which covers API
		// 21 and above. Older devices use LegacyFontLoader.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			loader = new Api26FontLoader();
		}
		else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N && Api24FontLoader.isSupported()) {
			loader = new Api24FontLoader();
		}
		else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			loader = new UriTypefaceProvider();
		}
		else {
			loader = new LegacyFontLoader();
		}
	}

	public static Typeface getCachedTypeface(Resources res, int id, int style) {
		return typefaceCache.get(createCacheKey(res, id, style));
	}

	/**
	 * Example: package app, id 42 and style 1 give the key "app-42-1". getResourcePackageName
	 * throws Resources.NotFoundException for an unknown id.
	 */
	private static String createCacheKey(Resources res, int id, int style) {
		StringBuilder sb = new StringBuilder();
		sb.append(res.getResourcePackageName(id)).append('-').append(id).append('-').append(style);
		return sb.toString();
	}

	public static Typeface loadTypeface(Context c, FontResources.FontResourceEntry entry, Resources res, int id, int style, TextView view) {
		Typeface typeface = null;
		if (entry instanceof FontResources.ProviderResourceEntry) {
			FontResources.ProviderResourceEntry entryPr = (FontResources.ProviderResourceEntry) entry;
			typeface = FontProvider.loadFont(c, entryPr.getRequest(), view, entryPr.getStrategy(), entryPr.getTimeout(), style);
		}
		else {
			// Any entry that is not a provider entry is cast to FamilyResourceEntry.
			typeface = loader.createFromFamilyEntry(c, (FontResources.FamilyResourceEntry) entry, res, style);
		}
		// Only non-null results are cached, so a failed load is tried again on the next call.
		if (typeface != null) {
			typefaceCache.put(createCacheKey(res, id, style), typeface);
		}
		return typeface;
	}

	public static Typeface loadTypefaceFromFile(Context c, Resources res, int id, String path, int style) {
		Typeface typeface = loader.createFromFile(c, res, id, path, style);
		if (typeface != null) {
			typefaceCache.put(createCacheKey(res, id, style), typeface);
		}
		return typeface;
	}

	public static Typeface loadTypefaceFromFontInfo(Context c, CancellationSignal cancellationSignal, FontProvider.FontInfo info[], int style) {
		return loader.createFromFontInfo(c, cancellationSignal, info, style);
	}

	interface FontLoader {
		Typeface createFromFamilyEntry(Context c, FontResources.FamilyResourceEntry entry, Resources res, int style);
		Typeface createFromFontInfo(Context c, CancellationSignal cancellationSignal, FontProvider.FontInfo info[], int style);
		Typeface createFromFile(Context c, Resources res, int id, String path, int style);
	}
}
