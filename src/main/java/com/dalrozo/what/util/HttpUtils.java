/*
 * Performs a blocking HTTP GET or POST and returns the whole response body as bytes, or null.
 * download opens the request through openConnection, reads the body only for status 200 or 206,
 * and closes the streams and disconnects in finally. Any exception is printed and leaves the
 * result null.
 */
package com.dalrozo.what.util;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class HttpUtils {

	public static byte[] download(final String url, boolean isPost, final int timeout,
										 final String data, boolean setCust) {
		HttpURLConnection urlConnection = null;
		ByteArrayOutputStream baos = null;
		InputStream inputStream = null;
		byte[] result = null;
		try {
			urlConnection = openConnection(url, isPost, timeout, data, null, setCust);
			baos = new ByteArrayOutputStream();
			// For a POST the body was already written in openConnection; this call waits for the
			// response status.
			final int responseCode = urlConnection.getResponseCode();
			// Any other status leaves result null, and no body is read.
			if (responseCode == 200 || responseCode == 206) {
				inputStream = urlConnection.getInputStream();
				byte[] b = new byte[4096];
				int length;
				// Copies the body in 4096-byte chunks until read returns -1 at the end of the
				// stream.
				while ((length = inputStream.read(b)) != -1) {
					baos.write(b, 0, length);
				}
				result = baos.toByteArray();
			}
		} catch (final Exception e) {
			e.printStackTrace();
		} finally {
			closeQuietly(inputStream);
			closeQuietly(baos);
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
		return result;
	}

	/**
	 * A failure to close is printed and ignored, so the cleanup in download goes on to disconnect.
	 */
	private static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	// certificates and host names are always checked with the platform defaults
	private static HttpURLConnection openConnection(final String url, final boolean isPost,
													final int timeout, final String data,
													final Map<String, String> headers,
													boolean hasCust) throws IOException {
		URL urlObj = new URL(url);

		HttpURLConnection urlConnection = (HttpURLConnection) urlObj
				.openConnection();

		// A timeout of 0 or less keeps the connection defaults; otherwise one value serves as both
		// the connect and the read limit.
		if (timeout > 0) {
			urlConnection.setConnectTimeout(timeout);
			urlConnection.setReadTimeout(timeout);
		}

		// The user agent is copied from the http.agent system property.
		urlConnection.setRequestProperty("User-agent", System.getProperty("http.agent"));
		if (headers != null) {
			for (Map.Entry<String, String> entry : headers.entrySet()) {
				urlConnection.setRequestProperty(entry.getKey(), entry.getValue());
			}
		}
		if (isPost) {
			urlConnection.setRequestMethod("POST");
			// The method is set before any output is opened. Null or empty data sends no body, and
			// getBytes encodes with the default charset.
			if (data != null && data.length() > 0) {
				urlConnection.setDoOutput(true);
				urlConnection.getOutputStream().write(data.getBytes());
			}
		} else {
			urlConnection.setRequestMethod("GET");
		}
		return urlConnection;
	}

}
