/* Stand-in for ExoPlayer 2 (not served by any registry reached here), under the shortened name the app uses: the track selections. */
package com.google.android.exoplayer2.i;

public final class g
{
}
