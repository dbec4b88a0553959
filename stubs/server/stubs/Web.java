// Stand-in servers' HTTP plumbing: query and form parameters, request bodies, replies.
package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

final class Web {
	/** The parameters of the URL's query, decoded. */
	static Map<String, String> query(HttpExchange ex) {
		return params(ex.getRequestURI().getRawQuery());
	}

	/** name=value pairs joined by '&' (a URL query or a form body), decoded; a name without '=' maps to "". */
	static Map<String, String> params(String s) {
		Map<String, String> m = new LinkedHashMap<>();
		if (s == null) return m;
		for (String pair : s.split("&")) {
			if (pair.isEmpty()) continue;
			int i = pair.indexOf('=');
			String k = i < 0 ? pair : pair.substring(0, i);
			String v = i < 0 ? "" : pair.substring(i + 1);
			if (!m.containsKey(decode(k))) m.put(decode(k), decode(v));
		}
		return m;
	}

	/**
	 * Unlike URLDecoder.decode, which throws IllegalArgumentException on a malformed escape such
	 * as a lone "%", this returns the input string undecoded, so a bad pair never fails the
	 * request.
	 */
	static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException | IllegalArgumentException e) {
			return s;
		}
	}

	static String body(HttpExchange ex) throws IOException {
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	static void reply(HttpExchange ex, int status, String type, String text) throws IOException {
		byte[] b = text.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
		ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
		if (b.length > 0) {
			OutputStream out = ex.getResponseBody();
			out.write(b);
			out.close();
		}
		ex.close();
	}

	static void text(HttpExchange ex, String text) throws IOException {
		reply(ex, 200, "text/plain", text);
	}

	private Web() {}
}
