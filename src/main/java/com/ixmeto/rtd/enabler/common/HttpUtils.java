package com.ixmeto.rtd.enabler.common;

import java.io.IOException;
import java.net.HttpURLConnection;

import okhttp3.Response;

/**
 * Common functionality required to support HTTP connectivity.
 */
public class HttpUtils
{
	public static final String CONTENT_TYPE_TEXT_XML = "text/xml";
	public static final String CONTENT_TYPE_TEXT_PLAIN = "text/plain";

	/**
	 * Private so the static helpers are never instantiated.
	 */
	private HttpUtils()
	{
	}

	/**
	 * Check the HTTP response is valid.
	 * 
	 * @param response
	 *            the HTTP response to check.
	 * @throws IOException
	 *             if HTTP response isn't valid.
	 */
	public static void checkValidAndThrow(Response response) throws IOException
	{
		// Only status 200 passes; any other code, including other 2xx codes such as 204, is
		// rejected with the code and message in the text.
		if (response.code() != HttpURLConnection.HTTP_OK)
		{
			throw new IOException("Unexpected HTTP response: " + response.code() + " (" + response.message() + ")");
		}
	}
}
