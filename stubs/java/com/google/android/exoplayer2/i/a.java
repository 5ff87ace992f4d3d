/* Stand-in for ExoPlayer 2 (not served by any registry reached here), under the shortened name the app uses: the adaptive track selection, with its factory a_2. */
package com.google.android.exoplayer2.i;

public final class a
{
	public static final class a_2
	{
		/**
		 * The bandwidth meter is dropped, unlike the library factory, which passes it to the
		 * selections it creates.
		 */
		public a_2(com.google.android.exoplayer2.j.j bandwidthMeter)
		{
		}
	}
}
