/*
 * Sends one JSON API request with OkHttp and reports the outcome to a PPOHttpRequestDelegate,
 * tagged with the request type. POST sends requestJSON as the body, and any other method sends a
 * GET with no body. Both kinds carry a bearer token and a provider id header taken from headers. A
 * successful body parsed as JSON goes to the success callback; network errors, unparseable bodies
 * and non-2xx statuses go to the failure callback.
 */
package com.garlario.mobilesdk.payment;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

class PPOHttpRequestManager {

	/**
	 * Returns at once; the delegate is called later from a background thread.
	 */
	public static void requestWithURL(final String url, final String requestMethod, final PPOAPIRequestType requestType, final JSONObject headers,
	                                  final JSONObject requestJSON, final PPOHttpRequestDelegate delegate) throws JSONException {

		final OkHttpClient client = new OkHttpClient();
		Request request;
		if ("POST".equals(requestMethod)) {
			RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), requestJSON.toString());
			// headers must hold "token", or JSONException is thrown before any request is sent;
			// providerId defaults to "AP".
			request = new Request.Builder()
					.url(url)
					.addHeader("Authorization", "Bearer " + headers.getString("token"))
					.addHeader("Pay360-Provider-ID", headers.optString("providerId", "AP"))
					.post(body)
					.build();
		} else {
			// Without a body the builder defaults to GET, so requestJSON is unused here.
			request = new Request.Builder()
					.url(url)
					.addHeader("Authorization", "Bearer " + headers.getString("token"))
					.addHeader("Pay360-Provider-ID", headers.optString("providerId", "AP"))
					.build();
		}

		client.newCall(request).enqueue(new Callback() {
			@Override public void onFailure(Call call, final IOException e) {
				e.printStackTrace();
				(new Thread(new Runnable() {
					@Override public void run() {
						delegate.responseReceivedWithFailure(requestType, e.getMessage());
					}
				})).start();
			}

			@Override public void onResponse(Call call, final Response response) throws IOException {

				if (response.isSuccessful()) {
					try {
						final JSONObject jsonResponse = new JSONObject(response.body().string());
						(new Thread(new Runnable() {
							@Override public void run() {
								delegate.responseReceivedWithSuccess(requestType, jsonResponse);
							}
						})).start();
					} catch (final JSONException e) {
						(new Thread(new Runnable() {
							@Override public void run() {
								delegate.responseReceivedWithFailure(requestType, e.getMessage());
							}
						})).start();
					}

				} else {
					// This failure runs directly on OkHttp's callback thread; e.g. a 401 reports
					// "Unexpected Response from Server - Status Code: 401 - Body:" followed by the
					// body text.
					delegate.responseReceivedWithFailure(requestType, "Unexpected Response from Server - Status Code: " + response.code() + " - Body:" + response.body().string());
				}
			}
		});

	}
}
