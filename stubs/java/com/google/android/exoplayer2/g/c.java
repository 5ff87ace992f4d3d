/* Stand-in for ExoPlayer 2 (not served by any registry reached here), under the shortened name the app uses: the looping media source. */
package com.google.android.exoplayer2.g;

public final class c implements e
{
	public final e a;

	public c(e source)
	{
		a = source;
	}
}
