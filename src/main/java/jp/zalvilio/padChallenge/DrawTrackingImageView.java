/*
 * An ImageView whose public drawn flag turns true on its first onDraw; nothing here sets it back
 * to false.
 */
package jp.zalvilio.padChallenge;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.ImageView;

class DrawTrackingImageView extends ImageView
{
	public boolean drawn = false;

	DrawTrackingImageView(Context context)
	{
		super(context);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		drawn = true;
		super.onDraw(canvas);
	}
}
