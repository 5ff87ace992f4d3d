/* Stand-in for ExoPlayer 2 (not served by any registry reached here), under the shortened name the app uses: the data source, with its factory a. */
package com.google.android.exoplayer2.j;

/**
 * Declares no methods, unlike the library data source with its open, read and close.
 */
public interface f
{
	interface a
	{
		f a();
	}
}
