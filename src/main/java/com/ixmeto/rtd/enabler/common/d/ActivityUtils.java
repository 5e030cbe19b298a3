package com.ixmeto.rtd.enabler.common.d;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Handler;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.ixmeto.rtd.enabler.common.OtherUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.logging.Logger;

/**
 * Utility class for providing useful common operations to {@link Activity} objects.
 */
public final class ActivityUtils
{
	/**
	 * Lock the current Android Activity in the current screen orientation.
	 * 
	 * @param activity
	 *            the Android {@link Activity} to lock.
	 */
	@SuppressWarnings("deprecation")
	public static void lockOrientation(Activity activity)
	{
		// Lock the application orientation in the same orientation as currently.
		WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		// The rotation is relative to the display's natural orientation and is combined with the
		// configuration orientation to pick the normal or reverse variant.
		int rotation = display.getRotation();
		int orientation;
		switch (activity.getResources().getConfiguration().orientation)
		{
			// Undefined, square and any unknown value all fall back to fixed landscape.
			default:
			case Configuration.ORIENTATION_UNDEFINED:
				orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				break;

			case Configuration.ORIENTATION_PORTRAIT:
				// In portrait, ROTATION_0 and ROTATION_270 are treated as upright. ROTATION_90 and
				// ROTATION_180 give reverse portrait.
				if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_270)
				{
					// Portrait.
					orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
				}
				else
				{
					// Reverse portrait.
					orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
				}
				break;

			case Configuration.ORIENTATION_LANDSCAPE:
				// In landscape, ROTATION_0 and ROTATION_90 are treated as normal landscape. The
				// other two rotations give reverse landscape.
				if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_90)
				{
					// Lock orientation to fixed landscape.
					orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				}
				else
				{
					// Lock orientation to fixed reverse landscape.
					orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
				}
				break;

			case Configuration.ORIENTATION_SQUARE:
				orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				break;
		}

		// Lock the orientation.
		activity.setRequestedOrientation(orientation);
	}

	/**
	 * Unlock the current Android Activity from any screen orientation specifications.
	 * 
	 * @param activity
	 *            the Android {@link Activity} to unlock.
	 */
	public static void unlockOrientation(Activity activity)
	{
		// Hands the orientation choice back to the system, undoing lockOrientation.
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}

	/**
	 * Static factory method for creating proxies backed by an {@link InvocationHandler}, allowing method calls on an interface to be replayed with the equivalent
	 * method name on a target instance object.
	 * 
	 * @param clazz
	 *            the interface class to be implemented by the handler.
	 * @param callback
	 *            an instance of a callback object to be passed method calls into from the proxy.
	 * @return a new proxy object which implements the passed in interface using the callback object as delegate.
	 */
	public static <T> T getProxy(Class<T> clazz, T callback)
	{
		if (clazz == null)
		{
			throw new NullPointerException("Class parameter cannot be null");
		}

		if (callback == null)
		{
			throw new NullPointerException("Instance cannot be null");
		}

		// clazz must be an interface, since Proxy rejects classes. The CallbackHandler, and so its
		// Handler, is created here, so this must run on a thread with a Looper; interface calls
		// are later run on that thread.
		return clazz.cast(Proxy.newProxyInstance(clazz.getClassLoader(), new Class[] { clazz }, new CallbackHandler<T>(clazz, callback)));
	}

	/**
	 * {@link InvocationHandler} for translating method calls on an interface into the equivalent method call on another instance object. If the method call
	 * is not on an interface method then the method call is simply forwarded on to the {@link #target} object; if the method is on an interface then the
	 * creating thread's message handler is used to execute the equivalent method on the {@link #target} object.
	 */
	static final class CallbackHandler<T> implements InvocationHandler
	{
		/**
		 * The Logger.
		 */
		private static final Logger LOGGER = Logger.getLogger(CallbackHandler.class.getName());

		/**
		 * The interface to proxy.
		 */
		private final Class<T> iface;

		/**
		 * Instance of the class which implements the proxied interface. All method calls on the interface are forwarded to this object.
		 */
		private final T target;

		/**
		 * Handler of the thread that created this object, for inserting new messages into that thread's message queue.
		 */
		private final Handler handler = new Handler();

		/**
		 * Initialise a {@link CallbackHandler}; only accessed via {@link #getProxy(Class, Object)} method.
		 * 
		 * @param iface
		 *            the interface to be implemented by the proxy.
		 * @param target
		 *            an instance object to which interface methods are forwarded.
		 */
		private CallbackHandler(final Class<T> iface, final T target)
		{
			this.iface = iface;
			this.target = target;
		}

		/**
		 * Invokes a method call on the {@link #target} instance. If the method is an interface method then the call is forwarded on to the {@link #target}
		 * instance using the creating thread's handler; if it is not then the method is forwarded on to the {@link #target} instance without any message handling.
		 */
		@Override
		public Object invoke(final Object proxy, final Method method, final Object[] args) throws Throwable
		{
			// Interface methods are queued and run later on the creating thread. Others, such as
			// equals, hashCode and toString, inherited from Object, run at once on the caller's
			// thread.
			if (Arrays.asList(iface.getMethods()).contains(method))
			{
				// The call is asynchronous, so the caller never sees the result or any exception.
				// Interface methods should return void, because the null returned below cannot be
				// unboxed to a primitive return type.
				handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						try
						{
							method.invoke(target, args);
						}
						catch (Exception e)
						{
							// Failures in a queued call are logged only, since there is no caller
							// left to throw to.
							LOGGER.severe("Error invoking callback method");
							LOGGER.severe(OtherUtils.getStackTrace(e));
						}
					}
				});

				return null;
			}
			else
			{
				return method.invoke(target, args);
			}
		}
	}
}
