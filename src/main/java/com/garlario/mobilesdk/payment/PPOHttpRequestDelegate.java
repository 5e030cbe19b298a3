/*
 * Receives asynchronous API results: parsed JSON on success, message text on failure.
 */
package com.garlario.mobilesdk.payment;

import org.json.JSONObject;

interface PPOHttpRequestDelegate {
	void responseReceivedWithSuccess(PPOAPIRequestType requestType, JSONObject data);

	void responseReceivedWithFailure(PPOAPIRequestType requestType, String message);
}
