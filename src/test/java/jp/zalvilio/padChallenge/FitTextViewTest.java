/*
 * Checks that FitTextView shrinks its text size to fit its laid-out width, with a floor of 24 px.
 * GraphicsMode NATIVE makes Paint.measureText return real glyph widths, so the fit can be checked
 * against the same measure the view would use.
 */
package jp.zalvilio.padChallenge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FitTextViewTest
{
	private static FitTextView laidOut(String text, float size, int width)
	{
		FitTextView view = new FitTextView(RuntimeEnvironment.getApplication());
		view.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		view.setText(text);
		// An EXACTLY spec fixes the width at the given value, so the fit is judged against exactly
		// that width.
		view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, width, 100);
		return view;
	}

	@Test
	public void shrinksToItsWidthNotBelow24()
	{
		FitTextView view = laidOut("Challenge", 60, 200);
		Paint paint = new Paint();
		paint.setTextSize(view.getTextSize());
		assertTrue(paint.measureText("Challenge") <= 200);
		paint.setTextSize(view.getTextSize() + 1);
		// One pixel more no longer fits, so the chosen size is the largest that fits, checked to
		// the pixel.
		assertTrue("the largest size that fits", paint.measureText("Challenge") > 200);

		// Even when 24 px still overflows, the size goes no lower.
		assertEquals(24.0F, laidOut("A title far too long to fit in so narrow a view", 60, 100).getTextSize(), 0.0F);
		assertEquals("text that fits keeps its size", 30.0F, laidOut("ok", 30, 200).getTextSize(), 0.0F);
	}
}
