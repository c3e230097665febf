/*
 * Sends a form-encoded POST with HttpURLConnection and returns the answer as text. The params are
 * URL-encoded into one body and sent with a fixed length. Only a 200 answer is read; any other
 * status or any exception gives null, and the connection is disconnected in every case.
 */
package com.doodlemobile.helper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class HttpUtils {
	/**
	 * Used for both the connect timeout and the read timeout, in milliseconds.
	 */
	private static final int TIMEOUT = 5000;

	/**
	 * POSTs the params form-encoded in the given charset (an empty body when params is null) and
	 * returns the body of a 200 answer, decoded in that charset; null on any failure.
	 */
	public static String submitPostData(String url, Map<String, String> params, String encode) {
		HttpURLConnection connection = null;
		try {
			StringBuilder body = new StringBuilder();
			if (params != null) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					// The separator goes only between pairs: {a=1, b=2} gives a=1&b=2, with no
					// leading or trailing '&'.
					if (body.length() > 0) {
						body.append('&');
					}
					body.append(URLEncoder.encode(entry.getKey(), encode)).append('=')
							.append(URLEncoder.encode(entry.getValue(), encode));
				}
			}
			byte[] data = body.toString().getBytes(encode);

			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + encode);
			// Fixed-length mode needs the exact byte count, so the body is turned into bytes
			// before the connection opens; a null params map sends a zero-length body.
			connection.setFixedLengthStreamingMode(data.length);
			OutputStream out = connection.getOutputStream();
			out.write(data);
			out.close();

			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream result = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int n;
			while ((n = in.read(buffer)) != -1) {
				result.write(buffer, 0, n);
			}
			in.close();
			return result.toString(encode);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
