/* Stand-in for ExoPlayer 2 (not served by any registry reached here), under the shortened name the app uses: the HTTP data source factory. */
package com.google.android.exoplayer2.j;

public final class n implements f.a
{
	final String a;
	final r<? super f> b;

	public n(String userAgent, r<? super f> listener)
	{
		a = userAgent;
		b = listener;
	}

	@Override
	public f a()
	{
		final String userAgent = a;
		return new f()
		{
			@Override
			public String toString()
			{
				return userAgent;
			}
		};
	}
}
