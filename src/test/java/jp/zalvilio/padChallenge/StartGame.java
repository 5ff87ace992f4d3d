/*
 * Starts the real AppDelegate with the engine library and steps it as a device would. It creates
 * and sizes the surface at the display's pixel size, draws the window once so the splash counts as
 * drawn, then calls onDrawFrame until the state reaches 6, for at most 100 frames, followed by
 * three more. Each state is printed as it goes.
 */
package jp.zalvilio.padChallenge;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.net.Uri;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the game under Robolectric, its host here: `mvn -q test -Dtest=StartGame`, with
 * -Dqualifiers=... for the display and -Durl=... for the launching intent's data. It does only
 * what the device's GL thread and screen would do.
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame
{
	@Test
	public void start()
	{
		// The default is the same 1080x1920 px screen AppDelegateTest uses.
		RuntimeEnvironment.setQualifiers(System.getProperty("qualifiers", "w360dp-h640dp-xxhdpi"));
		Intent intent = new Intent(Intent.ACTION_MAIN);
		// The data is set only when -Durl is given; getUrlScheme and getUrlQuery then return its
		// parts.
		if (System.getProperty("url") != null)
			intent.setData(Uri.parse(System.getProperty("url")));
		AppDelegate app = Robolectric.buildActivity(AppDelegate.class, intent).setup().get();
		GameSurfaceView view = app.surfaceView;
		GameSurfaceView.FrameRenderer renderer = view.new FrameRenderer();
		Point size = new Point();
		// getSize reports pixels, so the default qualifiers give 1080x1920.
		app.getWindowManager().getDefaultDisplay().getSize(size);
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, size.x, size.y);
		System.out.println("state " + view.getState());
		View decor = app.getWindow().getDecorView();
		// Without this draw the state stays at 1, because the surface waits for the splash to be
		// drawn.
		decor.draw(new Canvas(Bitmap.createBitmap(size.x, size.y, Bitmap.Config.ARGB_8888)));
		// The test has no assertion, so it passes whatever state the 100 frames end in.
		for (int frame = 0; (view.getState() != 6) && (frame < 100); frame++)
			drawFrame(renderer, view);
		for (int frame = 0; frame < 3; frame++)
			drawFrame(renderer, view);
	}

	private static void drawFrame(GameSurfaceView.FrameRenderer renderer, GameSurfaceView view)
	{
		renderer.onDrawFrame(null);
		System.out.println("state " + view.getState());
	}
}
