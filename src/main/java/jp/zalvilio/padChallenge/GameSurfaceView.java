/*
 * Runs a GL render loop whose frames step an int state through startup, drawing and shutdown by
 * calling into AppDelegate, and fits a 640-wide design, 960 or 1096 high, into the screen with
 * offsets and scales. The UI thread writes state, paused and terminating, while FrameRenderer
 * reads and advances them on the GL thread. onSurfaceChanged lays out, reports the result to the
 * delegate and moves 0 to 1; later frames move 1 to 2 to 3 to 5 to 6 as the delegate's checks
 * pass. States 4, 7, 8 and 9 arrive only through setState or requestRestart.
 */
package jp.zalvilio.padChallenge;

import android.content.res.AssetManager;
import android.graphics.Point;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.SystemClock;
import android.view.WindowManager;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class GameSurfaceView extends GLSurfaceView
{
	private float ratio = 0.6666667F;
	private float target_ratio = 0.6666667F;
	private float scaleX = 1.0F;
	private float scaleY = 1.0F;
	private float offsetX = 0.0F;
	private float offsetY = 0.0F;
	private float viewWidth = 640.0F;
	private float viewHeight = 960.0F;
	private float screenWidth = 0.0F;
	private float screenHeight = 0.0F;
	private float designWidth = 640.0F;
	private float designHeight = 960.0F;
	private AppDelegate delegate;

	private float topOffset = 0;
	/**
	 * This persists across layouts, so the half-height top shift used when the surface fits the
	 * display comes from an earlier call in which the surface was taller.
	 */
	private float navBarHeight = 0.0f;

	public class FrameRenderer
			implements GLSurfaceView.Renderer
	{
		public long frameEnd;
		public long frameStart = 0L;
		public short frameCount = 0;
		public long lastFrameMark = 0L;
		public long fpsWindowStart = 0L;
		public float fps = 0.0F;

		public FrameRenderer()
		{
			frameEnd = 0L;
		}

		@Override
		public void onDrawFrame(GL10 unused)
		{
			frameStart = SystemClock.uptimeMillis();
			// fps holds the frames counted in the previous window of at least 1000 ms, so it reads
			// 0 at first.
			if (frameStart >= fpsWindowStart + 1000.0F)
			{
				fpsWindowStart = frameStart;
				fps = frameCount;
				frameCount = 0;
			}
			++frameCount;
			if (state != 0)
			{
				if (state == 1)
				{
					if (delegate.isImgViewDrew())
						state = 2;
				}
				else if (state == 2)
				{
					// Paused or terminating holds state at 2; otherwise viewDidLoad is asked on
					// each frame until it returns true.
					if ((!terminating) && (!paused) && (delegate.viewDidLoad()))
						state = 3;
				}
				else if (state == 4) {
        		int rc = delegate.isInstallEnd();
        		// 0 keeps waiting; 1 also saves the install path; any other value moves on without
        		// saving.
        		if (rc == 1) {
        			delegate.saveDataInstallUpdate(delegate.getInstallPath());
        			state = 3;
        		} else if (rc != 0) {
        			state = 3;
        		}	
				}
				else if (state == 3)
				{
					delegate.imgViewClose();
					delegate.updateViewHeight();
					if (delegate.getUrlScheme() != null)
						delegate.handleOpenURL(delegate.getUrlScheme(), delegate.getUrlQuery());
	        		// State 5 lets one drawn frame call onDrawFrame before 6, the state onPause
	        		// checks, is set.
	        		state = 5;
				}
				else if (state == 7)
				{
					delegate.appRestart();
				}
				else if (state != 8)
				{
					if (state == 9)
					{
						delegate.texReloadAll();
						state = 6;
					}
					else if (!terminating)
					{
						// States 5, 6 and any unhandled value draw here; while paused nothing
						// runs, and an exception leaves the state unchanged.
						if (!paused)
							try
							{
	        				if (delegate.getBroadcastReceiver()) {
	        					delegate.ringerModeChanged(delegate._izDevGetRingerMode());
	        					delegate.setBroadcastReceive(false);
	        				}
							delegate.onDrawFrame();
		        			if (state == 5)
		        				state = 6;
	          }
	          catch (Exception e)
	          {
	            e.printStackTrace();
	          }
					}
					else
					{
						// Termination is acted on only from states that reach this branch; after
						// state 0 frames do nothing, and onSurfaceChanged cannot restart the
						// sequence.
						state = 0;
						delegate.applicationWillTerminate(true);
						delegate.finish();
					}
				}
			}
			frameEnd = SystemClock.uptimeMillis();
		}

		@Override
		public void onSurfaceChanged(GL10 unused, int width, int height)
		{
			int dispType;
			// The delegate's stored type is read only while state is 0; later layouts reuse the
			// settled type, which is 1 or 2 because the default case always recurses.
			if (state == 0)
				dispType = delegate.loadDispType();
			else
				dispType = getDispType();
			layout(width, height, dispType);
			delegate.onSurfaceChanged((int)getScreenWidth(), (int)getScreenHeight(), (int)getDesignWidth(), (int)getDesignHeight(), getOffsetY(), getOffsetX(), getViewWidth(), getViewHeight());
			if ((state == 0) && (!terminating))
				state = 1;
		}

		@Override
		public void onSurfaceCreated(GL10 unused, EGLConfig config)
		{
			assets = delegate.getResources().getAssets();
			delegate.onSurfaceCreated(assets);
		}
	}

	// Set from the UI thread and read on the GL thread.
	private volatile int state = 0;
	private volatile boolean paused = false;
	private volatile boolean terminating = false;
	private AssetManager assets;
	private int dispType;
	private FrameRenderer frameRenderer;
	private float pendingOffset = 0.0F;

	/**
	 * setRenderer starts the GL thread with frameRenderer, so the renderer and delegate must be
	 * set before it.
	 */
	public GameSurfaceView(AppDelegate context)
	{
		super(context.getApplication());
		delegate = context;
		frameRenderer = new FrameRenderer();
		paused = false;
		screenHeight = 0.0F;
		screenWidth = 0.0F;
		setRenderer(frameRenderer);
	}

	public void requestRestart()
	{
		state = 7;
	}

	public void setState(int p)
	{
		state = p;
	}

	public void layout(int width, int height, int disp)
	{
		int dispHeightOffset = 0;

		topOffset = 0;
    	// On KitKat and later, a surface taller than the display adds half the extra height to the
    	// vertical offset and uses the display height.
    	if (delegate._izDevGetBuild_SDK_INT() >= Build.VERSION_CODES.KITKAT) {
      		Point my_size = new Point();
      		Rect rect = new Rect();
      		WindowManager wm = delegate.getWindowManager();
      		wm.getDefaultDisplay().getSize(my_size);
      		if (height > my_size.y) {
      			dispHeightOffset = (height - my_size.y)/2;
      			screenHeight = my_size.y;
      			navBarHeight = delegate.getNavigationBarHeight();
      		} else {
      			screenHeight = height;
      			topOffset = navBarHeight/2;
      		}
      		screenWidth = width;
      		ratio = screenWidth / screenHeight;
      	} else	{
      		ratio = ((float) width / height);
      		screenWidth = width;
      		screenHeight = height;
      	}
		// leftover area when fitting the 640x960 layout to the width
		float ph = (screenHeight - screenWidth / 640.0F * 960.0F) * screenWidth;
		// ph2 and tablet4 do the same for a 1096-high design, fitted to the width and to the
		// height; a negative value means that fit overflows.
		float ph2 = ((screenHeight - screenWidth / 640.0F * 1096.0F)
			* screenWidth);
		float tablet4 = ((screenWidth - screenHeight / 1096.0F * 640.0F)
			* screenHeight);
		float x;
		float y;
		switch (disp)
		{
		case 1:
			target_ratio = (640.0F / 960.0F);
			designWidth = 640.0F;
			designHeight = 960.0F;
			dispType = 1;
			// offsetX carries the vertical shift and offsetY the horizontal one. A screen wider
			// than 2:3 fits the height, otherwise the width: 1080x1920, no taller than the
			// display, gives ratio 0.5625, viewHeight 1080/640*960 = 1620, a vertical shift of
			// (1920-1620)/2 = 150 less topOffset, and scale 1.6875.
			if (ratio > target_ratio)
			{
				viewHeight = screenHeight;
				viewWidth = (screenHeight / 960.0F * 640.0F);
				offsetX = (dispHeightOffset - topOffset);
				offsetY = ((screenWidth - viewWidth) / 2.0F);
			}
			else
			{
				viewWidth = screenWidth;
				viewHeight = (screenWidth / 640.0F * 960.0F);
				x = (screenHeight - viewHeight) / 2.0F;
				offsetY = 0.0F;
				offsetX = (dispHeightOffset + (x - topOffset));
			}
			scaleX = (viewWidth / 640.0F);
			scaleY = (viewHeight / 960.0F);
			break;
		case 2:
			target_ratio = (640.0F / 1096.0F);
			designWidth = 640.0F;
			designHeight = 1096.0F;
			dispType = 2;
			// The width fit needs ph2 >= 0 and a screen narrower than 640:1096; 1080x1920 gives
			// viewHeight 1849.5 and a vertical shift of 35.25 less topOffset.
			if ((ph2 >= 0.0F) && (ratio < target_ratio))
			{
				viewWidth = screenWidth;
				viewHeight = (screenWidth / 640.0F * 1096.0F);
				x = (screenHeight - viewHeight) / 2.0F;
				offsetY = 0.0F;
				offsetX = (dispHeightOffset + (x - topOffset));
			}
			else
			{
				viewHeight = screenHeight;
				viewWidth = (screenHeight / 1096.0F * 640.0F);
				offsetX = (dispHeightOffset + (0.0f - topOffset));
				offsetY = ((screenWidth - viewWidth) / 2.0F);
			}
			scaleX = (viewWidth / 640.0F);
			scaleY = (viewHeight / 1096.0F);
			break;
		default:
			dispType = 0;
			// This case only picks 1 or 2 and recurses, which recomputes every field; below API 16
			// it picks 1.
			if (delegate._izDevGetBuild_SDK_INT() < Build.VERSION_CODES.JELLY_BEAN)
			{
				layout(width, height, 1);
				return;
			}
			x = screenWidth;
			y = screenHeight;
			boolean ratio4 = y > screenHeight / 960.0F * 640.0F;
			boolean isTablet = x >= 640.0F;
			boolean displayHeightCheck = y >= 1136.0F;
			if ((!ratio4) || (!isTablet) || (!displayHeightCheck))
			{
				layout(width, height, 1);
				return;
			}
			boolean valid4 = (y >= screenWidth / 640.0F * 1096.0F) && (ph2 >= 0.0F);
			// ph exceeds ph2 by screenWidth squared times 136/640, so type 2 is chosen whenever
			// the 1096-high width fit has room, as for 1080x1920.
			if ((valid4) && (ph > ph2))
			{
				layout(width, height, 2);
				return;
			}
			boolean valid3 = tablet4 >= 0.0F;
			// Otherwise 2 still wins when the 1096-high height fit leaves spare width and less
			// spare area than the 960 width fit.
			if ((valid3) && (ph > tablet4))
			{
				layout(width, height, 2);
				return;
			}
			layout(width, height, 1);
		}
	}

	public void requestTerminate()
	{
		terminating = true;
	}

	public void requestStop()
	{
		terminating = true;
		// Resetting state to 0 keeps frames idle, so the finish branch that requestTerminate
		// relies on never runs.
		state = 0;
	}

	public boolean isReady()
	{
		return state >= 3;
	}

	public int getState()
	{
		return state;
	}

	public void pauseSurface()
	{
		queueEvent(new Runnable()
		{
			@Override
			public final void run()
			{
				delegate.onSurfacePause();
				delegate.setSecure();
			}
		});
	}

	public float getOffsetX()
	{
		return offsetX;
	}

	public float getOffsetY()
	{
		return offsetY;
	}

	public float getViewWidth()
	{
		return viewWidth;
	}

	public float getContentScaleX()
	{
		return scaleX;
	}

	public float getContentScaleY()
	{
		return  scaleY;
	}

	public float getViewHeight()
	{
		return viewHeight;
	}

	public float getScreenWidth()
	{
		return screenWidth;
	}

	public float getScreenHeight()
	{
		return screenHeight;
	}

	public float getDesignWidth()
	{
		return designWidth;
	}

	@Override
	public void onPause()
	{
		// Only state 6 notifies the delegate, on the GL thread; onResume instead calls it directly
		// for states 3 to 5.
		if (state == 6)
			queueEvent(new Runnable()
			{
				@Override
				public final void run()
				{
					delegate.onSurfacePause();
				}
			});
		paused = true;
		super.onPause();
	}

	@Override
	public void onResume()
	{
		if ((state >= 3) && (state <= 5))
			delegate.onSurfacePause();
		paused = false;
		super.onResume();
	}

	public float getDesignHeight()
	{
		return designHeight;
	}

	public float getTopOffset()
	{
    	return topOffset;
	}

	public int getDispType()
	{
		return dispType;
	}

	public float getBottomMargin()
	{
		return 40.0F;
	}
}
