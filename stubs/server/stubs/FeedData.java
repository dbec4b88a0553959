// Stand-in for the quote feed's data side: the values the feed sends for a code and a field ID, computed from
// stubs/data (stocks, indexes, forex, futures, depth, trades, daily, brokers, spreads), and the rankings of the sort
// requests. One FeedData is one reading of the files; FeedServer reads them again when they change.
package stubs;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class FeedData {
	/** The broker queue field (BrokerFormatter's format). */
	static final String FIELD_BROKER = "82";

	/** Field IDs read straight from a data column. */
	private static final Map<String, String> COLUMNS = new HashMap<>();
	/** Field IDs the client reads as Long: sent as whole numbers. */
	private static final List<String> LONGS = Arrays.asList("37", "38", "39", "80", "84", "131");

	static {
		String[] pairs = {"2", "name_tc", "3", "name_sc", "4", "name_en", "16", "type", "85", "currency", "11", "high52",
				"12", "low52", "18", "mkt_cap", "20", "strike", "28", "call_price", "34", "nominal", "41", "high", "42", "low",
				"43", "yield", "49", "prev_close", "52", "ask", "53", "bid", "54", "open", "55", "pe", "64", "iv",
				"67", "gearing", "68", "eff_gearing", "216", "list_price", "37", "turnover", "38", "volume", "39", "trades",
				"80", "days", "84", "lot"};
		for (int i = 0; i < pairs.length; i += 2) COLUMNS.put(pairs[i], pairs[i + 1]);
	}

	final long stamp = stamp();
	private final List<Map<String, String>> stocks = Data.table("stocks");
	private final List<Map<String, String>> indexes = Data.table("indexes");
	private final List<Map<String, String>> forex = Data.table("forex");
	private final List<Map<String, String>> futures = Data.table("futures");
	private final List<Map<String, String>> depth = Data.table("depth");
	private final List<Map<String, String>> trades = Data.table("trades");
	private final List<Map<String, String>> daily = Data.table("daily");
	private final List<Map<String, String>> brokers = Data.table("brokers");
	private final List<Map<String, String>> spreads = Data.table("spreads");

	/** The newest modification time of the data files (ms): what the quote time (131) shows, and how changes are seen. */
	static long stamp() {
		long t = 0;
		File[] files = Data.dir().toFile().listFiles();
		if (files != null) for (File f : files) t = Math.max(t, f.lastModified());
		return t;
	}

	/** "00700" and "700" are one stock code. */
	static String trim(String code) {
		int i = 0;
		while (i < code.length() - 1 && code.charAt(i) == '0') i++;
		return code.substring(i);
	}

	/**
	 * The data row of a feed code, or null: HSIS.X an index of indexes.csv, FOREX.A/B a pair of forex.csv (its
	 * nominal the mid price), a futures month of futures.csv (HSI.202612), a stock of stocks.csv, or the A share of
	 * one (its a_code).
	 */
	Map<String, String> row(String code) {
		if (code.startsWith("HSIS.")) return find(indexes, "code", code.substring(5));
		if (code.startsWith("FOREX.") && code.indexOf('/') > 0) {
			String a = code.substring(6, code.indexOf('/')), b = code.substring(code.indexOf('/') + 1);
			for (Map<String, String> r : forex)
				if (r.get("base").equals(a) && r.get("quote").equals(b)) {
					Map<String, String> m = new HashMap<>(r);
					m.put("nominal", num((num(r.get("bid")) + num(r.get("ask"))) / 2));
					return m;
				}
			return null;
		}
		Map<String, String> f = find(futures, "code", code);
		if (f != null) return f;
		for (Map<String, String> r : stocks)
			if (trim(r.get("code")).equals(trim(code))) return r;
		// the A share of an A/H pair: the H share's names, its a_nominal and a_prev_close, in CNY
		Map<String, String> h = find(stocks, "a_code", code);
		if (h == null) return null;
		Map<String, String> a = new HashMap<>();
		for (String col : new String[] {"name_tc", "name_sc", "name_en"}) a.put(col, h.get(col));
		a.put("currency", "CNY");
		a.put("nominal", h.get("a_nominal"));
		a.put("prev_close", h.get("a_prev_close"));
		return a;
	}

	/** Whether the feed has anything for a code (the reference codes 4, 5, 7 and the futures list 13 included). */
	boolean known(String code) {
		return Arrays.asList("4", "5", "7", "13").contains(code) || row(code) != null;
	}

	/** The wire value of a field of a code, "" where the data has none. */
	String value(String code, String field) {
		if (field.equals("108")) return list(code);
		Map<String, String> r = row(code);
		if (r == null) return "";
		switch (field) {
		case "1": return code;
		case "40": return has(r, "nominal") && has(r, "prev_close") ? num(d(r, "nominal") - d(r, "prev_close")) : "";
		case "36": return has(r, "nominal") && d(r, "prev_close") != 0
				? num(round((d(r, "nominal") - d(r, "prev_close")) / d(r, "prev_close") * 100, 3)) : "";
		case "86": return has(r, "spread_type") && has(r, "ask") && has(r, "bid")
				? num(tick(r, d(r, "ask"), true)) + "|" + num(tick(r, d(r, "bid"), false)) : "";
		case "201": return has(r, "spread_type") ? String.valueOf((int) d(r, "spread_type") - 1) : "";
		case "131": return String.valueOf(stamp);
		case "81": return queue(code, 0);
		case "241": return queue(code, 5);
		case "88": return bars(code);
		case "161": return trades(code);
		case "120": return futuresDepth(code);
		case FIELD_BROKER: return brokerQueue(code);
		case "301": return minuteBars(code);
		case "302": return dayBars(code, r);
		}
		String col = COLUMNS.get(field);
		if (col == null || !has(r, col)) return "";
		return LONGS.contains(field) ? String.valueOf(Math.round(d(r, col))) : r.get(col).trim();
	}

	/**
	 * Field 108, a list: of code 5 the broker names ("group,eng,tc,sc,region,no no|..."), of 7 the tick tables
	 * ("type:upper tick|...$type:..."), of 4 the A/H pairs ("hCode,aCode|..."), of 13 the futures months
	 * ("2$HSI:HSI.202612,0|HSI.202701,0|2$HHI:...").
	 */
	private String list(String code) {
		StringBuilder sb = new StringBuilder();
		switch (code) {
		case "5":
			for (Map<String, String> b : brokers)
				join(sb, "|", b.get("group") + "," + b.get("name_en") + "," + b.get("name_tc") + "," + b.get("name_sc") + ","
						+ b.get("region") + "," + b.get("numbers").trim());
			break;
		case "7":
			String type = null;
			for (Map<String, String> s : spreads) {
				if (!s.get("type").equals(type)) {
					type = s.get("type");
					join(sb, "$", type + ":");
				} else {
					sb.append('|');
				}
				sb.append(s.get("to")).append(' ').append(s.get("step"));
			}
			break;
		case "4":
			for (Map<String, String> s : stocks)
				if (has(s, "a_code")) join(sb, "|", trim(s.get("code")) + "," + s.get("a_code"));
			break;
		case "13":
			String product = null;
			for (Map<String, String> f : futures) {
				if (!f.get("product").equals(product)) {
					product = f.get("product");
					sb.append("2$").append(product).append(':');
				}
				sb.append(f.get("code")).append(",0|");
			}
			break;
		}
		return sb.toString();
	}

	/** The depth rows of a code by level (1 = best). */
	private Map<Integer, Map<String, String>> depth(String code) {
		Map<Integer, Map<String, String>> m = new HashMap<>();
		for (Map<String, String> r : depth)
			if (r.get("code").equals(code) || !code.contains(".") && trim(r.get("code")).equals(trim(code)))
				m.put((int) d(r, "level"), r);
		return m;
	}

	/**
	 * Fields 81 (levels 1-5) and 241 (levels 6-10), the bid/ask queue: "<volume><orders, 3 digits>|B|<spreadNo>"
	 * and the same with A, '#'-joined, spreadNo 0-based; a level without data sent blank ("|B|7").
	 */
	private String queue(String code, int from) {
		Map<Integer, Map<String, String>> m = depth(code);
		StringBuilder sb = new StringBuilder();
		for (int no = from; no < from + 5; no++) {
			Map<String, String> r = m.get(no + 1);
			for (String side : new String[] {"bid", "ask"}) {
				String vo = "";
				if (r != null && has(r, side + "_vol"))
					vo = shown((long) d(r, side + "_vol")) + String.format("%03d", Math.min(999, (long) d(r, side + "_orders")));
				join(sb, "#", vo + "|" + (side.equals("bid") ? "B" : "A") + "|" + no);
			}
		}
		return sb.toString();
	}

	/** A queued volume as the queue shows it: 8600 "8.6K", 152000 "152K", 3200000 "3.2M". */
	private static String shown(long v) {
		if (v >= 1000000) return num(round(v / 1e6, 1)) + "M";
		if (v >= 1000) return num(round(v / 1e3, 1)) + "K";
		return String.valueOf(v);
	}

	/** Field 120, the futures depth: "B|<spreadNo>|<price>|<qty>" and A, '#'-joined, levels 1-5 as spreadNo 0-4. */
	private String futuresDepth(String code) {
		Map<Integer, Map<String, String>> m = depth(code);
		StringBuilder sb = new StringBuilder();
		for (int no = 0; no < 5; no++) {
			Map<String, String> r = m.get(no + 1);
			for (String side : new String[] {"bid", "ask"})
				join(sb, "#", (side.equals("bid") ? "B" : "A") + "|" + no + "|" + (r == null ? "" : r.get(side + "_price"))
						+ "|" + (r == null ? "" : r.get(side + "_vol")));
		}
		return sb.toString();
	}

	/**
	 * The broker queue: "B|<level>|<no>,<no>" and A, '#'-joined, levels 1-based and ascending on each side up to
	 * the last level with brokers ("B|3" for an empty level in between); a side without brokers "B|1|-1".
	 */
	private String brokerQueue(String code) {
		Map<Integer, Map<String, String>> m = depth(code);
		StringBuilder sb = new StringBuilder();
		for (String side : new String[] {"bid", "ask"}) {
			String s = side.equals("bid") ? "B" : "A";
			int last = 0;
			for (Map.Entry<Integer, Map<String, String>> e : m.entrySet())
				if (has(e.getValue(), side + "_brokers")) last = Math.max(last, e.getKey());
			if (last == 0) join(sb, "#", s + "|1|-1");
			for (int level = 1; level <= last; level++) {
				Map<String, String> r = m.get(level);
				join(sb, "#", s + "|" + level + (r != null && has(r, side + "_brokers")
						? "|" + r.get(side + "_brokers").trim().replace(';', ',') : ""));
			}
		}
		return sb.toString();
	}

	/** The trades of a code, oldest first. */
	private List<Map<String, String>> tradeRows(String code) {
		List<Map<String, String>> l = new ArrayList<>();
		for (Map<String, String> t : trades)
			if (trim(t.get("code")).equals(trim(code))) l.add(t);
		l.sort(Comparator.comparingDouble(t -> d(t, "no")));
		return l;
	}

	/** Field 161, the last trades: "price|volume|type|flag|time|no", '#'-joined, oldest first. */
	private String trades(String code) {
		StringBuilder sb = new StringBuilder();
		for (Map<String, String> t : tradeRows(code))
			join(sb, "#", t.get("price") + "|" + t.get("volume") + "|" + t.get("type") + "|" + t.get("flag") + "|"
					+ t.get("time") + "|" + t.get("no"));
		return sb.toString();
	}

	/** Field 88, the buy/sell bar: volume traded at the bid (flag B) and at the ask (flag A), morning and afternoon. */
	private String bars(String code) {
		long[] v = new long[4];
		List<Map<String, String>> l = tradeRows(code);
		for (Map<String, String> t : l)
			v[(t.get("flag").equals("A") ? 2 : 0) + (t.get("time").compareTo("12:00") < 0 ? 0 : 1)] += (long) d(t, "volume");
		return l.isEmpty() ? "" : v[0] + "|" + v[1] + "|" + v[2] + "|" + v[3];
	}

	/** Chart field 301, today's one-minute bars from the trades: "HHMM|open|high|low|close|volume", '#'-joined, oldest first. */
	private String minuteBars(String code) {
		Map<String, double[]> bars = new LinkedHashMap<>();
		for (Map<String, String> t : tradeRows(code)) {
			double p = d(t, "price");
			double[] b = bars.get(t.get("time").replace(":", ""));
			if (b == null) bars.put(t.get("time").replace(":", ""), new double[] {p, p, p, p, d(t, "volume")});
			else {
				b[1] = Math.max(b[1], p);
				b[2] = Math.min(b[2], p);
				b[3] = p;
				b[4] += d(t, "volume");
			}
		}
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, double[]> e : bars.entrySet()) {
			double[] b = e.getValue();
			join(sb, "#", e.getKey() + "|" + num(b[0]) + "|" + num(b[1]) + "|" + num(b[2]) + "|" + num(b[3]) + "|" + (long) b[4]);
		}
		return sb.toString();
	}

	/**
	 * Chart field 302, daily bars "yyyyMMdd|open|high|low|close|volume", '#'-joined, oldest first: the code's rows
	 * of daily.csv, then today's from its quote (open, high, low, nominal, volume).
	 */
	private String dayBars(String code, Map<String, String> r) {
		StringBuilder sb = new StringBuilder();
		String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
		for (Map<String, String> b : daily)
			if (trim(b.get("code")).equals(trim(code)) && b.get("date").compareTo(today) < 0)
				join(sb, "#", b.get("date") + "|" + b.get("open") + "|" + b.get("high") + "|" + b.get("low") + "|"
						+ b.get("close") + "|" + b.get("volume"));
		if (has(r, "open") && has(r, "high") && has(r, "low") && has(r, "nominal"))
			join(sb, "#", today + "|" + r.get("open") + "|" + r.get("high") + "|" + r.get("low") + "|" + r.get("nominal")
					+ "|" + Math.round(d(r, "volume")));
		return sb.toString();
	}

	/** The tick size at a price by the row's spread type: going up from it (ask) or down from it (bid). */
	private double tick(Map<String, String> r, double price, boolean up) {
		String type = has(r, "spread_type") ? String.valueOf((int) d(r, "spread_type")) : "1";
		double step = 0;
		for (Map<String, String> s : spreads)
			if (s.get("type").equals(type) && (up ? price >= d(s, "from") - 1e-9 : price > d(s, "from") + 1e-9)) step = d(s, "step");
		return step;
	}

	/**
	 * Sort requests (reqID 2 industry, 3 index, 4 warrants, 5 CBBC, 6 stocks): the codes of the group named by
	 * code ("ALL" for every one of the kind) ranked by a field, order "A" ascending else descending, from start,
	 * at most num of them.
	 */
	List<String> rank(String reqID, String code, String field, String order, int start, int num) {
		List<String> codes = new ArrayList<>();
		for (Map<String, String> r : stocks) {
			String type = r.get("type"), c = trim(r.get("code"));
			boolean all = code.equals("ALL");
			boolean in;
			switch (reqID) {
			case "2": in = r.get("industry").equals(code); break;
			case "3": in = Arrays.asList(r.get("index").split("[;|]")).contains(code); break;
			case "4": in = (type.equals("CALL") || type.equals("PUT")) && (all || r.get("underlying").equals(code)); break;
			case "5": in = (type.equals("BULL") || type.equals("BEAR")) && (all || r.get("underlying").equals(code)); break;
			default: in = type.equals("STK") && (all || r.get("industry").equals(code));
			}
			if (in) codes.add(c);
		}
		Comparator<String> by = Comparator.comparingDouble(c -> sortKey(c, field));
		if (!order.equals("A")) by = by.reversed();
		codes.sort(by.thenComparingDouble(c -> num(c)));
		return codes.subList(Math.min(start, codes.size()), Math.min(codes.size(), Math.max(start, 0) + num));
	}

	private double sortKey(String code, String field) {
		String v = value(code, field);
		return v.isEmpty() ? Double.NEGATIVE_INFINITY : num(v);
	}

	private static Map<String, String> find(List<Map<String, String>> rows, String col, String v) {
		for (Map<String, String> r : rows)
			if (r.get(col).equals(v)) return r;
		return null;
	}

	private static void join(StringBuilder sb, String sep, String s) {
		if (sb.length() > 0) sb.append(sep);
		sb.append(s);
	}

	private static boolean has(Map<String, String> r, String col) {
		return r.get(col) != null && !r.get(col).trim().isEmpty();
	}

	private static double d(Map<String, String> r, String col) {
		return num(r.get(col));
	}

	static double num(String s) {
		try {
			return Double.parseDouble(s.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	private static double round(double v, int places) {
		return BigDecimal.valueOf(v).setScale(places, RoundingMode.HALF_UP).doubleValue();
	}

	/** A computed number without float noise or exponent: 0.35, -0.0012, 19851.37. */
	static String num(double v) {
		return BigDecimal.valueOf(v).setScale(6, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
	}
}
