package com.talrotia.network.http;

import android.util.Log;

import com.nortavo.android.ConnectionTool;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Plain HTTP requests for the content, token and news servers. Replies are read as UTF-8 and
 * handed back line by line. Any failure, an HTTP status other than 200 included, gives null.
 */
public class HTTPConnectController {

	/**
	 * Sends body as a form POST (UTF-8) and returns the reply's lines.
	 */
	public List<String> sendGetData(String url, String body, Map<String, String> headers, boolean isPost) {
		return send(url, body, headers, isPost);
	}

	/**
	 * GET; the list is a java.util.ArrayList the callers may change.
	 */
	public List<String> sendGetData_Get(String url, Map<String, String> headers, boolean isPost) {
		return send(url, null, headers, isPost);
	}

	/**
	 * Asks for the web-trade page. ConnectionTool.hasWebTrade is true only when the page answers
	 * HTTP 200 with a body that is not empty.
	 */
	public static void sendGetData_GetForTrade(String url) {
		List<String> lines = new HTTPConnectController().sendGetData_Get(url, null, false);
		ConnectionTool.hasWebTrade = (lines != null && lines.size() > 0);
	}

	private ArrayList<String> send(String url, String body, Map<String, String> headers, boolean isPost) {
		ArrayList<String> lines = null;
		HttpURLConnection con = null;
		BufferedReader in = null;
		try {
			con = (HttpURLConnection) new URL(url).openConnection();
			con.setConnectTimeout(10000);// 10 s
			con.setReadTimeout(10000);
			con.setDoInput(true);
			con.setUseCaches(false);
			con.setInstanceFollowRedirects(true);
			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			if (headers != null) {
				for (Map.Entry<String, String> entry : headers.entrySet()) {
					con.setRequestProperty(entry.getKey(), entry.getValue());
				}
			}
			if (isPost) {
				con.setRequestMethod("POST");
				con.setDoOutput(true);
				OutputStream os = con.getOutputStream();
				os.write((body == null ? "" : body).getBytes("UTF-8"));
				os.flush();
				os.close();
			} else {
				con.setRequestMethod("GET");
			}
			if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
				in = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"), 512);
				lines = new ArrayList<String>();
				String str;
				while ((str = in.readLine()) != null) {
					lines.add(str);
				}
			}
		} catch (Exception ex) {
			Log.e("HTTPConnectController:", ex.toString());
			lines = null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
			if (con != null) {
				con.disconnect();
			}
		}
		return lines;
	}
}
