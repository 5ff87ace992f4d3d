/*
 * Checks AudioPlayer against a real AppDelegate layout under Robolectric. Time moves only when the
 * paused main looper is idled, so playback positions come out as exact milliseconds. The default
 * constructor and AudioPlayer(false) are covered; the latter runs on Robolectric's
 * ShadowMediaPlayer. The private player field is read by reflection to inspect its source and
 * volume.
 */
package jp.zalvilio.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.exoplayer2.d_2;
import com.google.android.exoplayer2.g.b;
import com.google.android.exoplayer2.g.c;
import com.google.android.exoplayer2.r;

import jp.zalvilio.padChallenge.AppDelegate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AudioPlayerTest
{
	private AppDelegate app;
	private String file;

	@Before
	public void setUp() throws Exception
	{
		// setup() runs create, start and resume, so onCreate has built app.layout before attach
		// uses it.
		app = Robolectric.buildActivity(AppDelegate.class).setup().get();
		File bgm = new File(app.getCacheDir(), "bgm.ogg");
		// Only a real file path is needed; no assertion looks at these bytes.
		Files.write(bgm.toPath(), new byte[] {1, 2, 3, 4});
		file = bgm.getPath();
	}

	private static void advance(long ms)
	{
		// idleFor moves the paused looper's clock forward and runs whatever falls due, and
		// playback positions follow that clock.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private AudioPlayer attached(AudioPlayer audio)
	{
		audio.attach(app, app.layout);
		audio.start();
		return audio;
	}

	private static r player(AudioPlayer audio) throws Exception
	{
		// Looked up by name, so renaming the field in AudioPlayer breaks these tests.
		Field field = AudioPlayer.class.getDeclaredField("player");
		field.setAccessible(true);
		return (r)field.get(audio);
	}

	/** Plays, pauses, resumes from the paused position and stops. */
	private static void playPauseResumeStop(AudioPlayer audio)
	{
		assertTrue(audio.play());
		assertTrue(audio.isPlaying());
		advance(1000);
		assertEquals(1000, audio.getCurrentPosition());
		audio.pause();
		assertFalse(audio.isPlaying());
		advance(500);
		audio.setPlaying(true);
		advance(250);
		// Traced: 1000 ms of play counts, the 500 ms paused do not, and 250 ms after resuming
		// gives 1000 + 250 = 1250.
		assertEquals(1250, audio.getCurrentPosition());
		audio.stop();
		assertFalse(audio.isPlaying());
		assertEquals(0, audio.getCurrentPosition());
	}

	@Test
	public void playsThroughExoPlayer() throws Exception
	{
		AudioPlayer audio = attached(new AudioPlayer());
		assertTrue(audio.isReady());
		// The default back end puts its own view at index 0 of the layout, beneath the surface.
		assertTrue(app.layout.getChildAt(0) instanceof com.google.android.exoplayer2.ui.b);

		audio.setDataSource(file, false, 0.5F, false);
		r player = player(audio);
		assertEquals(android.net.Uri.fromFile(new File(file)), ((b)player.source).a);
		assertEquals(0.5F, player.volume, 0.0F);
		playPauseResumeStop(audio);

		audio.setDataSource("se/click.ogg", true, 1.0F, true);
		assertEquals("asset:///se/click.ogg", ((b)((c)player.source).a).a.toString());
		assertTrue(audio.play());
		advance(300);
		assertEquals("a new source starts at 0", 300, audio.getCurrentPosition());
		audio.setVolume(0.25F);
		assertEquals(0.25F, player.volume, 0.0F);
		audio.release();
		assertFalse(audio.isReady());
	}

	@Test
	public void playsThroughMediaPlayer()
	{
		// Each source reports a 60000 ms duration and is prepared without delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		AudioPlayer audio = attached(new AudioPlayer(false));
		assertFalse(audio.isReady());
		audio.setDataSource(file, false, 0.5F, false);
		assertTrue(audio.isReady());
		playPauseResumeStop(audio);
		// On the MediaPlayer back end, stop leaves the player not ready until a new data source is
		// set.
		assertFalse(audio.isReady());

		audio.setDataSource("se/click.ogg", true, 1.0F, true);
		assertTrue(audio.isReady());
		assertTrue(audio.play());
		advance(300);
		assertEquals(300, audio.getCurrentPosition());
	}

	@Test
	public void unsupportedTypeIsRefusedQuietly() throws Exception
	{
		AudioPlayer audio = attached(new AudioPlayer());
		audio.setDataSource("live/stream.m3u8", false, 1.0F, false);
		// An .m3u8 name throws nothing; the player's source is simply left null.
		assertNull(player(audio).source);
	}

	@Test
	public void stopPlaybackAnswersByState()
	{
		AudioPlayer audio = attached(new AudioPlayer());
		// True only when there was nothing to stop; the call also stops playback, which is why a
		// second call answers true.
		assertTrue("nothing to stop", audio.stopPlayback());
		audio.setDataSource(file, false, 1.0F, false);
		audio.play();
		assertFalse("playing", audio.stopPlayback());
		assertTrue("already stopped", audio.stopPlayback());
		audio.setDataSource(file, false, 1.0F, false);
		audio.play();
		audio.pause();
		assertFalse("paused", audio.stopPlayback());
		audio.stop();
		assertTrue("stopped", audio.stopPlayback());
	}

	/** Reports a playback error to the player's listeners, as the player does. */
	private static void failPlayback(r player)
	{
		player.c();
		// Reads the listeners straight from the player's listeners field and hands each a new d_2
		// through a().
		for (com.google.android.exoplayer2.e_2.a listener : player.listeners)
			listener.a(new d_2());
	}

	@Test
	public void errorReplaysTheSourceThatFailed() throws Exception
	{
		AudioPlayer audio = attached(new AudioPlayer());
		audio.setDataSource(file, true, 1.0F, false);
		r player = player(audio);
		c looping = (c)player.source;
		failPlayback(player);
		assertSame(looping, player.source);
		// Expects the same c object to be put back on the player, and b() to be true afterwards.
		assertTrue(player.b());

		audio.setDataSource(file, false, 1.0F, false);
		b plain = (b)player.source;
		failPlayback(player);
		assertSame("a source that does not loop is replayed too", plain, player.source);
	}
}
