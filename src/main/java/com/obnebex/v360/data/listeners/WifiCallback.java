/*
 * Default logging callback for network actions. A failure logs the action and status code; a
 * success expects a JSONObject and logs it only when it has at least one entry.
 */
package com.obnebex.v360.data.listeners;

import com.obnebex.common.analytics.LogManager;

import org.json.JSONObject;

public class WifiCallback
{
	private static final LogManager logger;
	
	static {
		logger = LogManager.getLogger("WifiCallback");
	}
	
	public void onFailure(
			String action,
			int statusCode)
	{
		logger.warn("Network action " + action + " failed: " + statusCode);
	}
	
	public void onSuccess(Object object) {
		if (object != null)
		{
			if (!(((JSONObject)object).length() == 0))
				logger.info("Network action succeeded: " + object.toString());
		}
	}
}
