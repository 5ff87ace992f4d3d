/* Stand-in for ExoPlayer 2 (not served by any registry reached here), under the shortened name the app uses: the load control. */
package com.google.android.exoplayer2;

public final class c_2
{
}
