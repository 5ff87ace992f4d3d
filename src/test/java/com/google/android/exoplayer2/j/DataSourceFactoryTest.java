/*
 * Under Robolectric, builds the factory from an activity, takes objects from its b() and a(), and
 * expects them to be different objects with different c fields, and the first one's a field to be
 * the application context rather than the activity.
 */
package com.google.android.exoplayer2.j;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataSourceFactoryTest
{
	@Test
	public void eachCallWrapsAFreshSource()
	{
		Activity activity = Robolectric.buildActivity(Activity.class).get();
		l factory = new l(activity, "AudioPlayer");
		k first = factory.b();
		k second = (k)factory.a();
		assertNotSame(first, second);
		assertNotSame(first.c, second.c);
		assertSame("the application context, not the activity", activity.getApplicationContext(), first.a);
	}
}
