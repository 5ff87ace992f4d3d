/* Stand-in for ExoPlayer 2 (not served by any registry reached here), under the shortened name the app uses: the extractor media source. */
package com.google.android.exoplayer2.g;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.d.c_2;
import com.google.android.exoplayer2.j.f;

public final class b implements e
{
	public final Uri a;
	public final f.a b;

	/**
	 * The extractors factory, handler and listener are dropped, while the library source keeps
	 * them to parse media and report load errors.
	 */
	public b(Uri uri, f.a dataSourceFactory, c_2 extractorsFactory, Handler handler, Object listener)
	{
		a = uri;
		b = dataSourceFactory;
	}
}
