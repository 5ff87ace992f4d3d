/*
 * Plays one audio file or asset at a time through either the platform MediaPlayer or an r player
 * from f_2.a, with the choice fixed at construction. An int state code is set and checked by the
 * public methods: setDataSource sets 4113, play 4114, pause 4115, stopPlayback 4116 and stop 4112.
 * The source, loop flag, volume and asset flag are kept so setPlaying can prepare the same source
 * again, and the r path resumes from a saved window and position. On that path attach must come
 * before start and setDataSource.
 */
package jp.zalvilio.audio;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.google.android.exoplayer2.d.c_2;
import com.google.android.exoplayer2.d_2;
import com.google.android.exoplayer2.e_2;
import com.google.android.exoplayer2.f_2;
import com.google.android.exoplayer2.g.c;
import com.google.android.exoplayer2.g.e;
import com.google.android.exoplayer2.g.j;
import com.google.android.exoplayer2.i.g;
import com.google.android.exoplayer2.j.f;
import com.google.android.exoplayer2.j.l;
import com.google.android.exoplayer2.k.t;
import com.google.android.exoplayer2.r;
import com.google.android.exoplayer2.s;
import com.google.android.exoplayer2.ui.b;

import java.io.File;
import java.io.FileInputStream;

public class AudioPlayer
{
	private MediaPlayer mediaPlayer;
	private boolean fromAsset;
	private boolean looping;
	private float volume;
	private String source;
	private int state;
	/**
	 * Set only by the one-argument constructor, and only on API 16 or higher; otherwise the
	 * MediaPlayer path is used.
	 */
	private boolean useExoPlayer = false;
	private r player;
	private b playerView;
	private com.google.android.exoplayer2.i.c trackSelector;
	private f.a sourceFactory;
	private Handler handler;
	private int savedWindow;
	private long savedPosition;
	private e_2.a errorListener;
	private Context context;
	private final String tag = "ExoPlayer";

	public AudioPlayer()
	{
		this(true);
	}

	public AudioPlayer(boolean allowExoPlayer)
	{
		if (allowExoPlayer && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
				useExoPlayer = true;
	}

	private e buildMediaSource(Uri uri, String overrideExtension)
	{
		// With no override the type comes from t.b on the URI, otherwise from t.g on the extension
		// with a dot prepended, so "mp3" is passed as ".mp3".
		int type = TextUtils.isEmpty(overrideExtension) ? t.b(uri) : t.g("." + overrideExtension);
		switch (type)
		{
			case 3:
				return new com.google.android.exoplayer2.g.b(uri, sourceFactory, new c_2(), handler, null);
		}

		// Any type but 3 throws; setDataSource catches and prints it, so nothing is prepared while
		// state reads 4113.
		throw new IllegalStateException("Unsupported type: " + type);
	}

	private void initPlayer(ViewGroup layout)
	{
		resetPlaybackState();

		sourceFactory = new l(context, t.a(context, "AudioPlayer"));
		handler = new Handler();

		playerView = new b(context);
		playerView.setUseController(false);
		// Index 0 makes the view the first child, so the layout's other children draw over it.
		attachPlayerView(layout);
	}

	private void preparePlayer(e mediaSource, boolean looping)
	{
		// The error handler below re-prepares the source prepared here. The previous handler is
		// removed, so only one is registered.
		if (looping)
			mediaSource = new c(mediaSource);
		// The anonymous listener needs a final variable, and mediaSource was reassigned above when
		// looping.
		final e preparedSource = mediaSource;
		if (errorListener != null)
			player.b(errorListener);
		player.a(errorListener = new e_2.a()
		{
			@Override
			public void a(d_2 error)
			{
				player.c();
				player.a(preparedSource);
				player.a(true);
			}

			@Override
			public void a(j trackGroups, g trackSelections)
			{
			}

			@Override
			public void a()
			{
			}

			@Override
			public void a(boolean isLoading)
			{
			}

			@Override
			public void a(s timeline, Object manifest)
			{
			}

			@Override
			public void a(boolean playWhenReady, int playbackState)
			{
			}
		});
		// The seek is set before the source is handed over, reusing a position saved by pause,
		// stop, stopPlayback or releasePlayer.
		boolean hasResumePosition = savedWindow != -1;
		if (hasResumePosition)
			player.a(savedWindow, savedPosition);
		player.a(mediaSource);
		player.a(false);
	}

	private void attachPlayerView(ViewGroup layout)
	{
		layout.addView(playerView, 0);
	}

	private void createPlayer()
	{
		// Players survive stop and pause, so one is built only after releasePlayer has cleared it;
		// playerView must already exist from attach.
		boolean needNewPlayer = player == null;
		if (needNewPlayer)
		{
			com.google.android.exoplayer2.i.a.a_2 videoTrackSelectionFactory = new com.google.android.exoplayer2.i.a.a_2(new com.google.android.exoplayer2.j.j());
			trackSelector = new com.google.android.exoplayer2.i.c(videoTrackSelectionFactory);
			com.google.android.exoplayer2.c_2 loadControl = new com.google.android.exoplayer2.c_2();
			player = f_2.a(context, trackSelector, loadControl);

			playerView.setPlayer(player);
		}
	}

	private void releasePlayer()
	{
		if (player != null)
		{
			savePlaybackState();
			player.d();
			player = null;
			trackSelector = null;
		}
	}

	private void savePlaybackState()
	{
		savedWindow = player.g();
		savedPosition = player.i();
	}

	private void resetPlaybackState()
	{
		savedWindow = -1;
		savedPosition = -9223372036854775807L;
	}

	public void start()
	{
		if (useExoPlayer)
			createPlayer();
	}

	public void setVolume(float w)
	{
		// The volume is only recorded when the active player exists; otherwise the call is
		// dropped.
		if (useExoPlayer)
		{
			if (player != null)
			{
				player.a(w);
				volume = w;
			}
		}
		else if (mediaPlayer != null)
		{
			mediaPlayer.setVolume(w, w);
			volume = w;
		}
	}

	public void attach(Context c, ViewGroup layout)
	{
		context = c;
		if (useExoPlayer)
			initPlayer(layout);
	}

	public void setDataSource(String path, boolean loop, float w, boolean fAsset)
	{
		try
		{
			if (useExoPlayer)
			{
				if (player != null)
				{
					// The saved position is kept when state is 4116 or 4115, which stopPlayback
					// and pause leave after saving it; c() is skipped only for 4116.
					if (state != 4116)
					{
						if (state != 4115)
							resetPlaybackState();
						player.c();
					}
					source = null;
					looping = false;
					volume = 0;
				}

				if (player == null)
					createPlayer();
			}
			else
			{
				if (mediaPlayer != null)
				{
					if (state != 4116)
					{
						mediaPlayer.stop();
						mediaPlayer.reset();
					}
					source = null;
					looping = false;
					volume = 0;
				}

				if (mediaPlayer == null)
					mediaPlayer = new MediaPlayer();
			}
			// These are set before preparing, so setPlaying can retry with them even if
			// preparation below fails.
			state = 4113;
			source = path;
			looping = loop;
			volume = w;
			fromAsset = fAsset;
			if (useExoPlayer)
			{
				if (fAsset)
				{
					context.getAssets();

					preparePlayer(buildMediaSource(Uri.parse("asset:///" + path), null), loop);
				}
				else
				{
					preparePlayer(buildMediaSource(Uri.fromFile(new File(path)), null), loop);
				}
				    	player.a(w);
			}
			else
			{
				if (fAsset)
				{
					AssetFileDescriptor afd = context.getAssets().openFd(path);
					mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
					afd.close();
				}
				else
				{
					File file = new File(path);
					FileInputStream stream = new FileInputStream(path);
					mediaPlayer.setDataSource(stream.getFD(), 0, file.length());
					stream.close();
				}
				mediaPlayer.prepare();
				mediaPlayer.setLooping(loop);
				mediaPlayer.setVolume(w, w);
			}
		} catch (Exception e) {
			// Failures such as the unsupported type from buildMediaSource or a missing file are
			// only printed, and state stays 4113.
			e.printStackTrace();
		}
	}

	public void setPlaying(boolean flag)
	{
		// Acts only from 4113 or 4115. Each branch prepares the kept source again through
		// setDataSource, which sets 4113 before this method overwrites it. Example: after pause,
		// state 4115 reaches setDataSource on the r path, so the saved position is kept and
		// preparePlayer seeks back to it.
		if ((state == 4115) || (state == 4113))
			if (flag)
				if (useExoPlayer)
				{
					// Up to API 23, or with no player, createPlayer runs first; it does nothing
					// when a player already exists.
					if ((Build.VERSION.SDK_INT > Build.VERSION_CODES.M) && (player != null))
					{
						setDataSource(source, looping, volume, fromAsset);
						player.a(true);
						state = 4114;
					}
					else
					{
						createPlayer();
						setDataSource(source, looping, volume, fromAsset);
						player.a(true);
						state = 4114;
					}
				}
				else if (mediaPlayer == null)
				{
					// After stop has dropped the MediaPlayer, this only prepares and leaves 4115
					// even when flag is true.
					setDataSource(source, looping, volume, fromAsset);
					state = 4115;
				}
				else
				{
					mediaPlayer.start();
					state = 4114;
				}
			else if (useExoPlayer)
			{
				if ((Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) || (player == null))
					createPlayer();
				setDataSource(source, looping, volume, fromAsset);
				player.a(false);
				state = 4115;
			}
			else if (mediaPlayer == null)
			{
				setDataSource(source, looping, volume, fromAsset);
				state = 4115;
			}
			else
			{
				state = 4115;
			}
	}

	public void release()
	{
		releasePlayer();
	}

	public void stop()
	{
		// The r player is kept with its position saved; the MediaPlayer is released and dropped,
		// so isReady turns false.
		if (useExoPlayer)
		{
			if (player != null)
			{
				savePlaybackState();
				player.a(false);
			}
		}
		else
		{
			if (mediaPlayer != null)
			{
				mediaPlayer.stop();
				mediaPlayer.release();
			}
			mediaPlayer = null;
		}
		state = 4112;
	}

	public int getCurrentPosition()
	{
		int ret = 0;
		if (useExoPlayer)
		{
			if ((player != null) && (state == 4114))
				ret = (int)player.i();
		}
		else if ((mediaPlayer != null) && (state == 4114))
			ret = mediaPlayer.getCurrentPosition();
		return ret;
	}

	public boolean play()
	{
		// On the r path, true only means a player existed; the MediaPlayer path reports isPlaying.
		if (useExoPlayer)
		{
			if (player != null)
			{
				player.a(true);
				state = 4114;
				return true;
			}
		}
		else if (mediaPlayer != null)
		{
			mediaPlayer.start();
			state = 4114;
			return mediaPlayer.isPlaying();
		}
		return false;
	}

	public boolean stopPlayback()
	{
		// Returns false when it stopped from 4114 or 4115 and true when there was nothing to stop;
		// 4116 makes the next setDataSource keep the saved position.
		if ((state == 4114) || (state == 4115))
		{
			if (useExoPlayer)
			{
				if (player != null)
				{
					savePlaybackState();
					player.a(false);
				}
			}
			else if (mediaPlayer != null)
			{
				mediaPlayer.stop();
				mediaPlayer.reset();
			}
			state = 4116;
			return false;
		}
		return true;
	}

	public void pause()
	{
		if (state == 4114)
		{
			if (useExoPlayer)
			{
				if (player != null)
				{
					savePlaybackState();
					player.a(false);
				}
			}
			else if (mediaPlayer != null)
			{
				mediaPlayer.pause();
			}
			state = 4115;
		}
	}

	public boolean isPlaying()
	{
		boolean ret = false;
		// The r path asks b() regardless of state; the MediaPlayer path relies on state 4114
		// alone.
		if (useExoPlayer)
		{
			if (player != null)
			{
				ret = player.b();
			}
		}
		else if ((mediaPlayer != null) && (state == 4114))
			ret = true;
		return ret;
	}

	public boolean isReady()
	{
		// Only checks that a player object exists, not that a source is prepared.
		if (useExoPlayer)
			return player != null;
		return mediaPlayer != null;
	}
}
