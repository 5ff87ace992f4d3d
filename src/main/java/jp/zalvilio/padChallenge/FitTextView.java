package jp.zalvilio.padChallenge;

import android.content.Context;
import android.graphics.Paint;
import android.util.TypedValue;
import android.widget.TextView;

class FitTextView extends TextView
{
	public FitTextView(Context context)
	{
		super(context);
	}

	/**
	 * Shrinks the text one pixel at a time until it fits the width, stopping at 24. If it still
	 * overflows, 24 is used when the start was above 24; a smaller start is kept.
	 */
	private void fitTextSize()
	{
		float size = getTextSize();
		float min_size = 24.0F;
		int view_width = getWidth();

		Paint paint = new Paint();
		paint.setTextSize(size);
		float text_width = paint.measureText(getText().toString());
		while ((view_width < text_width) && (min_size < size))
		{
			size -= 1.0F;
			paint.setTextSize(size);
			text_width = paint.measureText(getText().toString());
		}

		// text still does not fit after shrinking: fall back to the fixed size
		if ((view_width < text_width) && (min_size < getTextSize()))
			size = min_size;
		// Pixels, the same unit getTextSize returns.
		setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);
		fitTextSize();
	}
}
