/* Stand-in for ExoPlayer 2 (not served by any registry reached here), under the shortened name the app uses: the player interface with its event listener a. */
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.g.j;
import com.google.android.exoplayer2.i.g;

public interface e_2
{
	interface a
	{
		void a(d_2 error);

		void a(j trackGroups, g trackSelections);

		void a();

		void a(boolean isLoading);

		void a(s timeline, Object manifest);

		void a(boolean playWhenReady, int playbackState);
	}
}
