/*
 * Drives AppDelegate's start-up through RecordingDelegate and plays the GL thread's part by hand.
 * A FrameRenderer is built, and its onSurfaceCreated, onSurfaceChanged and onDrawFrame are called
 * directly, so each frame moves the view's state one predictable step. The tests show state 1
 * after the surface change, 2 once the splash is drawn, 3 once viewDidLoad answers true, 5 after
 * the splash closes and 6 while drawing. The qualifiers give 360x640 dp at 3x, that is 1080x1920
 * px, the size passed to onSurfaceChanged.
 */
package jp.zalvilio.padChallenge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AppDelegateTest
{
	private ActivityController<RecordingDelegate> controller;
	private RecordingDelegate app;
	private GameSurfaceView view;
	private GameSurfaceView.FrameRenderer renderer;

	/** Launches the activity and does the GL thread's part up to the first surface change. */
	private void launch(Intent intent)
	{
		controller = Robolectric.buildActivity(RecordingDelegate.class, intent).setup();
		app = controller.get();
		view = app.surfaceView;
		// FrameRenderer is an inner class, so the qualified new binds it to this view.
		renderer = view.new FrameRenderer();
		// Null GL arguments work only because the renderer does not use them.
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, 1080, 1920);
	}

	private void drawWindow()
	{
		// Drawing the decor view draws the splash too, which the surface waits for in state 1.
		app.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)));
	}

	/** Launches and steps to the drawing state 6. */
	private void launchToDrawing(Intent intent)
	{
		launch(intent);
		drawWindow();
		// Four frames step 1→2, 2→3, 3→5 and 5→6, as traced in startStepsTheSurfaceToDrawing.
		for (int frame = 0; frame < 4; frame++)
			renderer.onDrawFrame(null);
		assertEquals(6, view.getState());
		// Cleared so later counts see only the calls made after the view reached drawing.
		app.calls.clear();
	}

	private int count(String call)
	{
		return Collections.frequency(app.calls, call);
	}

	/** Waits for the GL thread to have made the call that many times. */
	private void waitFor(String call, int times) throws InterruptedException
	{
		// Polls for at most 500 × 10 ms = 5 s; app.calls is a CopyOnWriteArrayList, so it can be
		// read here while another thread appends to it.
		for (int i = 0; (i < 500) && (count(call) < times); i++)
			Thread.sleep(10);
		assertEquals(times, count(call));
	}

	@Test
	public void startStepsTheSurfaceToDrawing()
	{
		launch(new Intent());
		assertEquals(1, view.getState());
		app.loaded = false;
		renderer.onDrawFrame(null);
		assertEquals("waits for the splash to be drawn", 1, view.getState());
		drawWindow();
		renderer.onDrawFrame(null);
		assertEquals(2, view.getState());
		renderer.onDrawFrame(null);
		assertEquals("waits for the engine's viewDidLoad", 2, view.getState());
		app.loaded = true;
		renderer.onDrawFrame(null);
		assertEquals(3, view.getState());
		assertEquals(app.imgView, app.layout.getChildAt(1));
		renderer.onDrawFrame(null);
		assertEquals(5, view.getState());
		// The test runs on the main thread, so imgViewClose's runOnUiThread removes the splash at
		// once, within this frame.
		assertEquals("splash closed", -1, app.layout.indexOfChild(app.imgView));
		renderer.onDrawFrame(null);
		assertEquals(6, view.getState());
		assertTrue(app.calls.contains("onSurfaceCreated"));
		// Only one of the six frames reached the engine's onDrawFrame.
		assertEquals(1, count("onDrawFrame"));
		assertTrue(app.calls.stream().noneMatch(c -> c.startsWith("handleOpenURL")));
	}

	@Test
	public void launchUrlReachesTheEngineOnce()
	{
		launch(new Intent(Intent.ACTION_VIEW, Uri.parse("padgame://open?invite=42")));
		drawWindow();
		for (int frame = 0; frame < 6; frame++)
			renderer.onDrawFrame(null);
		// Six frames bring the surface to drawing, and the URL is passed on exactly once.
		assertEquals(1, count("handleOpenURL padgame invite=42"));
	}

	@Test
	public void layoutPicksTheDisplayType()
	{
		launch(new Intent());
		assertEquals("auto on 1080x1920 picks 640x1096", 2, view.getDispType());
		// Traced: scale 1080 / 640 = 1.6875, view height 1096 × 1.6875 = 1849.5, and the gap (1920
		// − 1849.5) / 2 = 35.25 arrives in the parameter named offsetX, which is printed second.
		assertEquals("onSurfaceChanged 1080x1920 640x1096 0.0,35.25 1080.0x1849.5", app.calls.get(1));
		assertEquals(1.6875F, view.getContentScaleX(), 0.0001F);

		app.getPreferences(Context.MODE_PRIVATE).edit().putInt("dispType", 1).commit();
		// Back in state 0 the next surface change chooses the type again; the state-5 case below
		// shows it is not chosen again later.
		view.setState(0);
		renderer.onSurfaceChanged(null, 1080, 1920);
		assertEquals(1, view.getDispType());
		// With type 1: 960 × 1.6875 = 1620, so the gap is (1920 − 1620) / 2 = 150.
		assertEquals("onSurfaceChanged 1080x1920 640x960 0.0,150.0 1080.0x1620.0", app.calls.get(2));
		assertEquals(1.6875F, view.getContentScaleY(), 0.0001F);

		view.setState(5);
		renderer.onSurfaceChanged(null, 1080, 1920);
		assertEquals("later changes keep the type and the state", 5, view.getState());

		view.layout(480, 800, 0);
		assertEquals("narrow screens always take type 1", 1, view.getDispType());
		view.layout(1080, 2000, 1);
		// Type 1 on a 2000-high surface: (2000 − 1620) / 2 = 190.
		assertEquals("a surface taller than the display is split", 190.0F, view.getOffsetX(), 0.0F);
	}

	@Test
	public void pauseAndResumeReachTheEngine() throws InterruptedException
	{
		launchToDrawing(new Intent());
		controller.pause();
		// The pause reaches the engine from another thread, so the test waits rather than counting
		// at once.
		waitFor("onSurfacePause", 1);
		renderer.onDrawFrame(null);
		assertEquals("no drawing while paused", 0, count("onDrawFrame"));
		controller.resume();
		renderer.onDrawFrame(null);
		assertEquals(1, count("onDrawFrame"));
		assertEquals(1, count("onSurfacePause"));

		view.pauseSurface();
		waitFor("onSurfacePause", 2);
		// setSecure posts from a non-UI thread, so the main looper must be idled before the flag
		// appears.
		for (int i = 0; (i < 500) && ((app.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) == 0); i++)
		{
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertNotEquals("the window is made secure", 0, app.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);

		view.setState(4);
		controller.resume();
		// The third call came straight from resume, with no frame drawn in between.
		assertEquals("resumed in states 3 to 5 tells the engine at once", 3, count("onSurfacePause"));
	}

	@Test
	public void terminateStopAndRestart()
	{
		launchToDrawing(new Intent());
		view.requestTerminate();
		renderer.onDrawFrame(null);
		assertTrue(app.calls.contains("applicationWillTerminate true"));
		assertTrue(app.isFinishing());
		// Terminating calls applicationWillTerminate(true), finishes the activity and leaves the
		// state at 0.
		assertEquals(0, view.getState());

		launchToDrawing(new Intent());
		view.requestStop();
		renderer.onSurfaceChanged(null, 1080, 1920);
		renderer.onDrawFrame(null);
		assertEquals("stopped stays at 0", 0, view.getState());
		assertEquals(0, count("onDrawFrame"));

		launchToDrawing(new Intent());
		RecordingDelegate first = app;
		view.requestRestart();
		renderer.onDrawFrame(null);
		assertEquals(8, view.getState());
		renderer.onDrawFrame(null);
		assertEquals(8, view.getState());
		// Idling runs the recreate that appRestart posted; state 8 holds across frames until then.
		shadowOf(Looper.getMainLooper()).idle();
		assertNotEquals("the activity is recreated", first, controller.get());
	}

	@Test
	public void ringerChangeReachesTheEngineOnTheNextFrame()
	{
		launchToDrawing(new Intent());
		((AudioManager)app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		app.sendBroadcast(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION));
		// The broadcast is delivered only when the main looper runs, and that sets the flag.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(app.getBroadcastReceiver());
		renderer.onDrawFrame(null);
		renderer.onDrawFrame(null);
		assertEquals(1, count("ringerModeChanged " + AudioManager.RINGER_MODE_VIBRATE));
		// Within two frames the engine gets the mode, RINGER_MODE_VIBRATE, exactly once, and the
		// flag is cleared.
		assertFalse(app.getBroadcastReceiver());
	}

	@Test
	public void installStepWaitsThenSaves()
	{
		launchToDrawing(new Intent());
		view.setState(4);
		app.installEnd = 0;
		renderer.onDrawFrame(null);
		assertEquals(4, view.getState());
		app.installEnd = 2;
		renderer.onDrawFrame(null);
		// Traced: isInstallEnd 0 keeps state 4, and any other value moves to 3; only 1 also saves,
		// using getInstallPath.
		assertEquals("other answers go on without saving", 3, view.getState());
		view.setState(4);
		app.installEnd = 1;
		renderer.onDrawFrame(null);
		assertEquals(3, view.getState());
		assertEquals(1, count("saveDataInstallUpdate " + app.getFilesDir().getPath()));
	}

	@Test
	public void textureReloadReturnsToDrawing()
	{
		launchToDrawing(new Intent());
		view.setState(9);
		renderer.onDrawFrame(null);
		assertEquals(1, count("texReloadAll"));
		// State 9 reloads every texture once and then returns to drawing.
		assertEquals(6, view.getState());
	}
}
