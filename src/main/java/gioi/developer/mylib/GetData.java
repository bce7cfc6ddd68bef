/*
 * Fetches a URL and parses the whole body as one JSON object, for callers that run it in
 * background work.
 */
package gioi.developer.mylib;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class GetData {
	/**
	 * HTTP GET of a JSON object; null when the request or the parse fails.
	 */
	public static JSONObject getData(String url) {
		try {
			HttpURLConnection mConnection = (HttpURLConnection) new URL(url).openConnection();
			// Ten-second limits on connecting and on each read.
			mConnection.setConnectTimeout(10000);
			mConnection.setReadTimeout(10000);
			try {
				InputStream mInputStream = mConnection.getInputStream();
				ByteArrayOutputStream mOutputStream = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				for (int n; (n = mInputStream.read(buffer)) != -1;) {
					mOutputStream.write(buffer, 0, n);
				}
				// The body is buffered whole, then decoded as UTF-8; an error status makes
				// getInputStream throw, so it also yields null.
				return new JSONObject(mOutputStream.toString("UTF-8"));
			} finally {
				mConnection.disconnect();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
