package com.selredor.tools;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A Handler whose queued messages reach the callback only through a weak reference, so a pending
 * message does not keep the callback's owner alive. The callback itself is held by this object.
 * Posted runnables stay queued until they run or are removed.
 */
public class WeakHandler
{
	private final Handler.Callback callback;
	private final Handler handler;

	public WeakHandler()
	{
		this(Looper.myLooper(), null);
	}

	public WeakHandler( Looper looper, Handler.Callback callback )
	{
		this.callback = callback;
		this.handler = new InnerHandler(looper, callback);
	}

	public boolean postDelayed( Runnable r, long delayMillis )
	{
		return handler.postDelayed(r, delayMillis);
	}

	public boolean sendMessageDelayed( Message msg, long delayMillis )
	{
		return handler.sendMessageDelayed(msg, delayMillis);
	}

	public void removeMessages( int what )
	{
		handler.removeMessages(what);
	}

	public void removeCallbacksAndMessages( Object token )
	{
		handler.removeCallbacksAndMessages(token);
	}

	private static class InnerHandler extends Handler
	{
		private final WeakReference<Handler.Callback> callback;

		InnerHandler( Looper looper, Handler.Callback callback )
		{
			super(looper);
			this.callback = new WeakReference<>(callback);
		}

		@Override
		public void handleMessage( Message msg )
		{
			Handler.Callback cb = callback.get();
			if (cb != null)
			{
				cb.handleMessage(msg);
			}
		}
	}
}
