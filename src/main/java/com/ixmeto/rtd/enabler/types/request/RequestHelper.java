package com.ixmeto.rtd.enabler.types.request;

import com.ixmeto.rtd.enabler.ConfigManager;

public class RequestHelper {

	public static String generateRequestId() {
		
		// Two calls within the same millisecond on one device return the same ID.
		return ConfigManager.getInstance().getDeviceId() + "_" + Long.toString(System.currentTimeMillis());
	}
}
