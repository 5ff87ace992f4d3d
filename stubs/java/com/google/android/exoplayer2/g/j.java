/* Stand-in for ExoPlayer 2 (not served by any registry reached here), under the shortened name the app uses: the track groups. */
package com.google.android.exoplayer2.g;

public final class j
{
}
