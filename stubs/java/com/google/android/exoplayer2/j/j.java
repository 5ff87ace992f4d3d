/* Stand-in for ExoPlayer 2 (not served by any registry reached here), under the shortened name the app uses: the bandwidth meter. */
package com.google.android.exoplayer2.j;

public final class j
{
}
