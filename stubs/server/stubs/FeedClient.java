// Stand-in for the quote feed's side of one client connection: reads the client's command lines
// ("-1,<reqID>,<seq>,<body>\n") and answers them in the feed's framing ("<body bytes>,<reqID>,<seq>\n<body>").
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class FeedClient implements Runnable {
	private final FeedServer server;
	private final Socket socket;
	private final OutputStream out;
	/** The user id of the token the client logged in with; null before login. */
	volatile String user;
	/** Codes asked with command 0 or 2 (pushed on change), each with its fields. */
	private final Map<String, Set<String>> pushed = new LinkedHashMap<>();
	/** The last value sent of each pushed code and field, by code + "," + field. */
	private final Map<String, String> sent = new HashMap<>();
	/** Sort requests asked with command 0 or 2, by reqID + "," + seq: {reqID, field, code, order, start, num}. */
	private final Map<String, String[]> sorts = new LinkedHashMap<>();
	/** The last ranking sent of each of those. */
	private final Map<String, List<String>> ranked = new HashMap<>();

	FeedClient(FeedServer server, Socket socket) throws IOException {
		this.server = server;
		this.socket = socket;
		this.out = socket.getOutputStream();
	}

	public void run() {
		try {
			InputStream in = socket.getInputStream();
			ByteArrayOutputStream line = new ByteArrayOutputStream();
			for (int b; (b = in.read()) != -1;) {
				if (b != '\n') {
					line.write(b);
					continue;
				}
				// the login token goes out as raw ISO-8859-1 bytes, the rest as UTF-8
				String s = line.toString("ISO-8859-1");
				if (!s.startsWith("-1,8,")) s = line.toString("UTF-8");
				line.reset();
				handle(s.endsWith("\r") ? s.substring(0, s.length() - 1) : s);
			}
		} catch (IOException e) {
			// the client went away
		} finally {
			close();
		}
	}

	private void handle(String line) {
		String[] p = line.split(",", -1);
		if (p.length < 4) return;
		String reqID = p[1], seq = p[2], cmd = p[3];
		if (reqID.equals("8")) {
			login(seq, line.split(",", 5).length == 5 ? line.split(",", 5)[4] : "");
			return;
		}
		if (user == null) return;
		if (reqID.equals("1")) {
			quote(seq, cmd, p.length > 4 ? p[4] : "", p.length > 5 ? p[5] : "");
		} else if (Arrays.asList("2", "3", "4", "5", "6").contains(reqID)) {
			sort(reqID, seq, cmd, p);
		}
	}

	/** "-1,8,<seq>,1,<token>": "1" for a token the content server issued, else "0" and the link closed. */
	private void login(String seq, String token) {
		String id = server.login(this, token);
		try {
			// the client waits for this reply only once its reader runs; an instant reply can beat the wait
			Thread.sleep(200);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		if (id == null) {
			send("8", seq, "0");
			close();
			return;
		}
		user = id;
		send("8", seq, "1");
	}

	/**
	 * "-1,1,<seq>,<cmd>,<c1|c2>,<f1|f2>": cmd 1 snapshot, 2 snapshot and pushes, 0 pushes only, 3 removes the codes
	 * x fields. A snapshot: line 1 "1,<fields>" (the code in column 0), then a CSV row per code asked.
	 */
	private synchronized void quote(String seq, String cmd, String codeList, String fieldList) {
		List<String> codes = split(codeList);
		Set<String> fields = new LinkedHashSet<>(split(fieldList));
		fields.remove("1");
		if (cmd.equals("3")) {
			for (String code : codes) {
				Set<String> had = pushed.get(code);
				if (had == null) continue;
				had.removeAll(fields);
				for (String f : fields) sent.remove(code + "," + f);
				if (had.isEmpty()) pushed.remove(code);
			}
			return;
		}
		FeedData data = server.data();
		StringBuilder body = new StringBuilder("1");
		for (String f : fields) body.append(',').append(f);
		for (String code : codes) {
			List<String> values = new ArrayList<>();
			for (String f : fields) values.add(data.value(code, f));
			// a code the feed doesn't know gets its row too, every value empty (no name: the app calls it invalid)
			body.append('\n').append(row(code, values));
			if (!data.known(code)) continue;
			if (cmd.equals("0") || cmd.equals("2")) {
				int i = 0;
				for (String f : fields) {
					String v = values.get(i++);
					// the reference data (108 of 4, 5, 7) is asked once and never pushed
					if (f.equals("108") && Arrays.asList("4", "5", "7").contains(code)) continue;
					pushed.computeIfAbsent(code, k -> new LinkedHashSet<>()).add(f);
					sent.put(code + "," + f, v);
				}
			}
		}
		if (cmd.equals("1") || cmd.equals("2")) send("1", seq, body.toString());
	}

	/**
	 * "-1,<reqID>,<seq>,<cmd>,<field>,<code>,<order>,<start>,<num>,<sortOrder>,<filters>,": the ranked codes on
	 * one line; cmd 2 and 0 also a new ranking whenever it changes; cmd 3 ("-1,<reqID>,<seq>,3,<fields>") ends it.
	 */
	private synchronized void sort(String reqID, String seq, String cmd, String[] p) {
		String key = reqID + "," + seq;
		if (cmd.equals("3")) {
			sorts.remove(key);
			ranked.remove(key);
			return;
		}
		if (p.length < 9) return;
		String[] req = {reqID, p[4], p[5], p[6], p[7], p[8]};
		List<String> codes = rank(server.data(), req);
		if (cmd.equals("0") || cmd.equals("2")) {
			sorts.put(key, req);
			ranked.put(key, codes);
		}
		if (cmd.equals("1") || cmd.equals("2")) send(reqID, seq, String.join(",", codes));
	}

	private static List<String> rank(FeedData data, String[] req) {
		return data.rank(req[0], req[2], req[1], req[3], (int) FeedData.num(req[4]), (int) FeedData.num(req[5]));
	}

	/**
	 * After a data change: the changed fields of the pushed codes (of the lists 161 last trades and 301/302 chart
	 * bars only the records not sent before), and new rankings.
	 */
	synchronized void push(FeedData data) {
		for (Map.Entry<String, Set<String>> e : pushed.entrySet()) {
			String code = e.getKey();
			List<String> fields = new ArrayList<>(), values = new ArrayList<>();
			for (String f : e.getValue()) {
				String v = data.value(code, f), old = sent.put(code + "," + f, v);
				if (v.equals(old)) continue;
				if (Arrays.asList("161", "301", "302").contains(f) && old != null) {
					List<String> had = Arrays.asList(old.split("#"));
					StringBuilder fresh = new StringBuilder();
					for (String t : v.split("#"))
						if (!t.isEmpty() && !had.contains(t)) fresh.append(fresh.length() > 0 ? "#" : "").append(t);
					if (fresh.length() == 0) continue;
					v = fresh.toString();
				}
				fields.add(f);
				values.add(v);
			}
			if (!fields.isEmpty()) send("1", "", "1," + String.join(",", fields) + "\n" + row(code, values));
		}
		for (Map.Entry<String, String[]> e : sorts.entrySet()) {
			List<String> codes = rank(data, e.getValue());
			if (!codes.equals(ranked.put(e.getKey(), codes))) send(e.getValue()[0], "", String.join(",", codes));
		}
	}

	/** A CSV row: the code, then the values, one quoted where it holds a comma or a quote. */
	private static String row(String code, List<String> values) {
		StringBuilder sb = new StringBuilder(code);
		for (String v : values)
			sb.append(',').append(v.contains(",") || v.contains("\"") ? "\"" + v.replace("\"", "\"\"") + "\"" : v);
		return sb.toString();
	}

	private static List<String> split(String list) {
		List<String> l = new ArrayList<>();
		for (String s : list.split("\\|"))
			if (!s.isEmpty()) l.add(s);
		return l;
	}

	/** One message: header "<body length in bytes>,<reqID>,<seq>\n", then the UTF-8 body. */
	void send(String reqID, String seq, String body) {
		byte[] b = body.getBytes(StandardCharsets.UTF_8);
		byte[] h = (b.length + "," + reqID + "," + seq + "\n").getBytes(StandardCharsets.UTF_8);
		try {
			synchronized (out) {
				out.write(h);
				out.write(b);
				out.flush();
			}
		} catch (IOException e) {
			close();
		}
	}

	void close() {
		try {
			socket.close();
		} catch (IOException e) {
			// already closed
		}
		server.gone(this);
	}
}
