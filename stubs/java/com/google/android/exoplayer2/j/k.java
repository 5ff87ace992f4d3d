/* Stand-in for ExoPlayer 2 (not served by any registry reached here), under the shortened name the app uses: the default data source, around the source it is given. */
package com.google.android.exoplayer2.j;

import android.content.Context;

public final class k implements f
{
	final Context a;
	final r<? super f> b;
	final f c;

	public k(Context context, r<? super f> listener, f baseDataSource)
	{
		a = context;
		b = listener;
		c = baseDataSource;
	}
}
