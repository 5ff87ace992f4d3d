/* Stand-in for ExoPlayer 2 (not served by any registry reached here), under the shortened name the app uses: the player factory. */
package com.google.android.exoplayer2;

import android.content.Context;

public final class f_2
{
	/**
	 * All three arguments are ignored and a bare r is returned, whereas the library factory builds
	 * the player from the track selector and load control.
	 */
	public static r a(Context context, com.google.android.exoplayer2.i.c trackSelector, c_2 loadControl)
	{
		return new r();
	}
}
