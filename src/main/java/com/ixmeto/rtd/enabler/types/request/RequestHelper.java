package com.ixmeto.rtd.enabler.types.request;

import com.ixmeto.rtd.enabler.ConfigManager;

import java.util.concurrent.atomic.AtomicLong;

public class RequestHelper {

	/** The last time used in an ID; each ID takes a later one, so IDs on one device never repeat. */
	private static final AtomicLong lastTime = new AtomicLong();

	public static String generateRequestId() {
		
		long time = lastTime.updateAndGet(last -> Math.max(last + 1, System.currentTimeMillis()));
		return ConfigManager.getInstance().getDeviceId() + "_" + Long.toString(time);
	}
}
