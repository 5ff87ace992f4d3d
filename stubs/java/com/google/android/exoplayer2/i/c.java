/* Stand-in for ExoPlayer 2 (not served by any registry reached here), under the shortened name the app uses: the track selector. */
package com.google.android.exoplayer2.i;

public final class c
{
	/**
	 * The factory is dropped, unlike the library selector, which uses it to make adaptive
	 * selections.
	 */
	public c(a.a_2 adaptiveTrackSelectionFactory)
	{
	}
}
