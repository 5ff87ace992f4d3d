/* Stand-in for ExoPlayer 2 (not served by any registry reached here), under the shortened name the app uses:
 * the player. It decodes nothing: it keeps the prepared source, play-when-ready, volume and a
 * position that advances with SystemClock.uptimeMillis() while prepared and playing. */
package com.google.android.exoplayer2;

import android.os.SystemClock;

import com.google.android.exoplayer2.g.e;

import java.util.ArrayList;
import java.util.List;

public final class r
{
	public final List<e_2.a> listeners = new ArrayList<e_2.a>();
	public e source;
	public float volume = 1.0F;
	private boolean playWhenReady;
	private boolean seeked;
	private int window;
	private long position;
	private long since;

	public void a(e_2.a listener)
	{
		listeners.add(listener);
	}

	public void b(e_2.a listener)
	{
		listeners.remove(listener);
	}

	/**
	 * Prepares the source, at the position that a(int, long) set before it, else at 0.
	 */
	public void a(e mediaSource)
	{
		if (!seeked)
			position = 0;
		seeked = false;
		source = mediaSource;
		since = SystemClock.uptimeMillis();
	}

	public void a(int windowIndex, long positionMs)
	{
		window = windowIndex;
		position = positionMs;
		since = SystemClock.uptimeMillis();
		seeked = true;
	}

	public void a(boolean play)
	{
		position = i();
		since = SystemClock.uptimeMillis();
		playWhenReady = play;
	}

	public boolean b()
	{
		return playWhenReady;
	}

	public void a(float v)
	{
		volume = v;
	}

	public long i()
	{
		if ((source != null) && playWhenReady)
			return position + SystemClock.uptimeMillis() - since;
		return position;
	}

	public int g()
	{
		return window;
	}

	public void c()
	{
		position = i();
		source = null;
	}

	public void d()
	{
		c();
		listeners.clear();
	}
}
