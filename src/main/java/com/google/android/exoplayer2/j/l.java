/*
 * Builds a new k on each a() call from a stored application context, a listener and a nested f.a.
 * The String constructors supply an n made from the user agent and listener as that nested
 * factory.
 */
package com.google.android.exoplayer2.j;

import android.content.Context;

/**
 * A {@link f.a} that produces {@link k}.
 */
public final class l
  implements f.a
{
  private final Context a;
    private final r<? super f> b;
      private final f.a c;

    public l(Context context, r<? super f> listener, f.a factory)
        {
    a = context.getApplicationContext();
    b = listener;
    c = factory;
        }

        public l(Context context, String userAgent)
        {
    this(context, userAgent, null);
        }

        public l(Context context, String userAgent, r<? super f> listener)
        {
    this(context, listener, new n(userAgent, listener));
        }

        @Override
        public f a()
{
    return b();
}

    public k b()
        {
          return new k(a, b, c.a());
        }
      }
