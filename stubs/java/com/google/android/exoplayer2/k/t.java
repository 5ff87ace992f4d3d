/* Stand-in for ExoPlayer 2 (not served by any registry reached here), under the shortened name the app uses: the utilities. */
package com.google.android.exoplayer2.k;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

public final class t
{
	public static String a(Context context, String applicationName)
	{
		// The library's user agent also carries the app version and an ExoPlayerLib tag.
		return applicationName + " (Linux;Android " + Build.VERSION.RELEASE + ")";
	}

	public static int b(Uri uri)
	{
		return g(uri.getLastPathSegment());
	}

	/**
	 * The content type from the name's ending: 0 DASH, 1 smooth streaming, 2 HLS, 3 other.
	 */
	public static int g(String name)
	{
		String lower = name == null ? "" : name.toLowerCase();
		if (lower.endsWith(".mpd"))
			return 0;
		if (lower.endsWith(".ism") || lower.endsWith(".isml"))
			return 1;
		if (lower.endsWith(".m3u8"))
			return 2;
		return 3;
	}
}
