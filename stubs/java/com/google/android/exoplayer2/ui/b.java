/* Stand-in for ExoPlayer 2 (not served by any registry reached here), under the shortened name the app uses: the player view. */
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.r;

public final class b extends FrameLayout
{
	private r player;

	public b(Context context)
	{
		super(context);
	}

	/**
	 * Does nothing, unlike the library view, which shows or hides its playback controls.
	 */
	public void setUseController(boolean useController)
	{
	}

	public void setPlayer(r player)
	{
		this.player = player;
	}
}
