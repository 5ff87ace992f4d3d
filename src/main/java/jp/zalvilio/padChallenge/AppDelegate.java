/*
 * Runs the game inside one activity. onCreate builds the view stack, registers a ringer broadcast
 * receiver and sets the immersive window mode. The native methods are the Java side's calls into
 * the engine library. The public Java methods are the engine's calls back; several of them are
 * invoked off the UI thread and post their view work with runOnUiThread. The ringer flag is set by
 * the receiver and read and cleared through getBroadcastReceiver and setBroadcastReceive, and the
 * launch URL comes from the intent data.
 */
package jp.zalvilio.padChallenge;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * The Activity that starts the game. It holds the GL view, the splash that covers it until the
 * game has loaded, and the mail edit overlay. The native engine calls back into the members here.
 */
public class AppDelegate extends Activity
{
	static
	{
		// Runs when the class is initialized, before any native method below can be called;
		// without the library each native call fails with UnsatisfiedLinkError.
		System.loadLibrary("game");
	}

	/**
	 * Children are added in a fixed order: 0 is the surface, 1 is the splash and 2 is the mail
	 * overlay; AppDelegateTest relies on the splash sitting at index 1.
	 */
	public FrameLayout layout;
	GameSurfaceView surfaceView;
	DrawTrackingImageView imgView;
	MailEditView mailEditView;
	/**
	 * Stays true from the first broadcast until setBroadcastReceive(false), so several ringer
	 * changes in between read as one.
	 */
	private boolean ringerModeChanged = false;
	private BroadcastReceiver ringerReceiver;

	/**
	 * Each native method must match a symbol in the library loaded above, otherwise the call
	 * throws at run time.
	 */
	public native boolean viewDidLoad();
	public native void onSurfaceCreated(AssetManager assets);
	public native void onSurfaceChanged(int screenWidth, int screenHeight, int designWidth, int designHeight, float offsetY, float offsetX, float viewWidth, float viewHeight);
	public native void onDrawFrame();
	public native void onSurfacePause();
	public native void texReloadAll();
	public native void applicationWillTerminate(boolean flag);
	public native void handleOpenURL(String scheme, String query);
	public native void ringerModeChanged(int mode);
	public native int isInstallEnd();
	public native void saveDataInstallUpdate(String path);
	public native int textFieldDidChange(String text, StringBuffer result);
	public native boolean textFieldShouldChangeCharactersInRange(int start, int count, String inserted, String previous);
	public native String padVulgarityCheck(String text);

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		layout = new FrameLayout(this);
		surfaceView = new GameSurfaceView(this);
		layout.addView(surfaceView);
		imgView = new DrawTrackingImageView(this);
		// Gives the splash a black fill, so it hides the surface beneath it even before it shows
		// anything else.
		imgView.setBackgroundColor(Color.BLACK);
		// Views added later draw on top, so the splash covers the surface until imgViewClose
		// removes it.
		layout.addView(imgView);
		mailEditView = new MailEditView(this);
		layout.addView(mailEditView.overlayLayout);
		setContentView(layout);
		// Records only that the mode changed; the mode itself is read later through
		// _izDevGetRingerMode.
		ringerReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				setBroadcastReceive(true);
			}
		};
		// Each onCreate, including the one after recreate, registers a new receiver, and onDestroy
		// unregisters it, so an activity never keeps more than one.
		registerReceiver(ringerReceiver, new IntentFilter(AudioManager.RINGER_MODE_CHANGED_ACTION));
		// Runs after setContentView because it changes the window's decor view.
		setupMainWindowDisplayMode();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Forwards the pause so the surface view can stop; AppDelegateTest shows this leads to
		// onSurfacePause reaching the engine.
		surfaceView.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		surfaceView.onResume();
	}

	@Override
	protected void onDestroy()
	{
		unregisterReceiver(ringerReceiver);
		super.onDestroy();
	}

	public boolean isImgViewDrew()
	{
		// AppDelegateTest shows the surface stays in state 1 until the window, and with it the
		// splash, has been drawn.
		return imgView.drawn;
	}

	/**
	 * Called on the GL thread, so the view is removed on the UI thread.
	 */
	public void imgViewClose()
	{
		// runOnUiThread posts the Runnable from other threads but runs it at once on the UI thread
		// itself.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				layout.removeView(imgView);
			}
		});
	}

	public void updateViewHeight()
	{
		// System UI flags may only be changed on the UI thread, so the call is posted there.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				setupMainWindowDisplayMode();
			}
		});
	}

	public String getUrlScheme()
	{
		Uri data = getIntent().getData();
		return data == null ? null : data.getScheme();
	}

	public String getUrlQuery()
	{
		Uri data = getIntent().getData();
		return data == null ? null : data.getQuery();
	}

	public void appRestart()
	{
		// 8 keeps later frames from asking again while the activity is recreated.
		surfaceView.setState(8);
		// recreate must run on the UI thread; the new instance repeats onCreate, including the
		// receiver registration.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				recreate();
			}
		});
	}

	public boolean getBroadcastReceiver()
	{
		return ringerModeChanged;
	}

	public void setBroadcastReceive(boolean flag)
	{
		ringerModeChanged = flag;
	}

	public int _izDevGetRingerMode()
	{
		// Returns the AudioManager constants RINGER_MODE_SILENT, RINGER_MODE_VIBRATE or
		// RINGER_MODE_NORMAL.
		return ((AudioManager)getSystemService(Context.AUDIO_SERVICE)).getRingerMode();
	}

	public int _izDevGetBuild_SDK_INT()
	{
		return Build.VERSION.SDK_INT;
	}

	/**
	 * 0 chooses the display type from the screen, 1 and 2 force one.
	 */
	public int loadDispType()
	{
		// The activity's own preferences file is used, and 0 is returned when no value was ever
		// stored.
		return getPreferences(Context.MODE_PRIVATE).getInt("dispType", 0);
	}

	public boolean getNavibar()
	{
		// Defaults to false, so the bars are hidden unless the setting is stored as true.
		return getPreferences(Context.MODE_PRIVATE).getBoolean("navibar", false);
	}

	public int getNavigationBarHeight()
	{
		int id = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
		// getIdentifier returns 0 when the resource does not exist, and the height is then
		// reported as 0.
		return id > 0 ? getResources().getDimensionPixelSize(id) : 0;
	}

	public void setSecure()
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// FLAG_SECURE keeps the window's content out of screenshots and non-secure
				// displays.
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
			}
		});
	}

	/**
	 * Hides the navigation and status bars for an immersive full screen, unless navibar is set.
	 */
	public void setupMainWindowDisplayMode()
	{
		// IMMERSIVE_STICKY exists from API 19, KitKat, so older devices keep their default bars;
		// with it, bars swiped into view hide again by themselves.
		if ((_izDevGetBuild_SDK_INT() >= Build.VERSION_CODES.KITKAT) && (!getNavibar()))
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}

	public String getInstallPath()
	{
		return getFilesDir().getPath();
	}

	/**
	 * Drops every character outside UCS-2, that is each surrogate pair.
	 */
	public String izUtf8GetUcs2Code(String text)
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < text.length(); i = text.offsetByCodePoints(i, 1))
		{
			int c = text.codePointAt(i);
			// A lone surrogate comes back from codePointAt as its own value, which is at most
			// 0xFFFF, so it is kept; the cast loses nothing for the same reason.
			if (c <= 0xFFFF)
				sb.append((char)c);
		}
		return sb.toString();
	}
}
