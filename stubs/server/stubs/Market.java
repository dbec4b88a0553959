// Stand-in servers' market data: the quotes of stubs/data (stocks, indexes, forex), the tick tables,
// and the sums and number formats both HTTP stand-ins use.
package stubs;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Market {
	/** Stock, warrant and CBBC rows of stocks.csv (index rows, whose code holds a dot, left out). */
	static List<Map<String, String>> stocks() {
		List<Map<String, String>> rows = new ArrayList<>();
		for (Map<String, String> r : Data.table("stocks"))
			if (!r.get("code").contains(".")) rows.add(r);
		return rows;
	}

	/** The stocks.csv row of a code ("5", "0005" and "00005" are the same code), or null. */
	static Map<String, String> stock(String code) {
		String c = trim(code);
		if (c.isEmpty()) return null;
		for (Map<String, String> r : stocks())
			if (trim(r.get("code")).equals(c)) return r;
		return null;
	}

	/** An index by its short code (HSI, AOI, CEI...): the feed's row HSIS.X of stocks.csv if there is one, else indexes.csv. */
	static Map<String, String> index(String code) {
		for (Map<String, String> r : Data.table("stocks"))
			if (r.get("code").equals("HSIS." + code)) {
				Map<String, String> own = ownIndex(code);
				if (own != null) for (String k : new String[] {"region", "name_tc", "name_sc", "name_en"})
					if (!r.containsKey(k) || r.get(k).isEmpty()) r.put(k, own.get(k));
				return r;
			}
		return ownIndex(code);
	}

	private static Map<String, String> ownIndex(String code) {
		for (Map<String, String> r : Data.table("indexes"))
			if (r.get("code").equals(code)) return r;
		return null;
	}

	static String trim(String code) {
		if (code == null) return "";
		String c = code.trim();
		int i = 0;
		while (i < c.length() - 1 && c.charAt(i) == '0') i++;
		return c.substring(i);
	}

	static String code5(String code) {
		try {
			return String.format("%05d", Integer.parseInt(trim(code)));
		} catch (NumberFormatException e) {
			return code;
		}
	}

	static double d(Map<String, String> r, String col) {
		return num(r.get(col));
	}

	static double num(String s) {
		try {
			return s == null || s.trim().isEmpty() ? 0 : Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static long l(Map<String, String> r, String col) {
		return Math.round(d(r, col));
	}

	static double change(Map<String, String> r) {
		return d(r, "nominal") - d(r, "prev_close");
	}

	static double pct(Map<String, String> r) {
		double prev = d(r, "prev_close");
		return prev == 0 ? 0 : change(r) / prev * 100;
	}

	static String f(int decimals, double v) {
		if (Math.abs(v) < 0.5 * Math.pow(10, -decimals)) v = 0;
		return String.format(Locale.US, "%." + decimals + "f", v);
	}

	static String f3(double v) {
		return f(3, v);
	}

	static String f2(double v) {
		return f(2, v);
	}

	/** "up", "down" or "nochange", by the sign of a change. */
	static String color(double change) {
		return change > 0.0000001 ? "up" : change < -0.0000001 ? "down" : "nochange";
	}

	/** Big amounts as the quote pages show them: 1.23B, 45.60M, 7.80K. */
	static String big(double v) {
		double a = Math.abs(v);
		if (a >= 1e9) return f2(v / 1e9) + "B";
		if (a >= 1e6) return f2(v / 1e6) + "M";
		if (a >= 1e3) return f2(v / 1e3) + "K";
		return f(0, v);
	}

	/** A stock name in a language: B/tc/0 traditional, G/sc/1 simplified, E/en/2 English. */
	static String name(Map<String, String> r, String lang) {
		String col = Arrays.asList("G", "sc", "1").contains(lang) ? "name_sc"
				: Arrays.asList("E", "en", "2").contains(lang) ? "name_en" : "name_tc";
		String n = r.get(col);
		return n == null || n.isEmpty() ? r.get("name_en") : n;
	}

	static boolean isWarrant(Map<String, String> r) {
		return r.get("type").equals("CALL") || r.get("type").equals("PUT");
	}

	static boolean isCbbc(Map<String, String> r) {
		return r.get("type").equals("BULL") || r.get("type").equals("BEAR");
	}

	static boolean inIndex(Map<String, String> r, String index) {
		return Arrays.asList(r.get("index").split("[;|]")).contains(index);
	}

	/** The band of the tick table of a spread type (1 = part A) that holds a price: {from, to, step}, or null. */
	static double[] band(int type, double price) {
		double[] last = null;
		for (Map<String, String> r : Data.table("spreads")) {
			if ((int) d(r, "type") != type) continue;
			double[] b = {d(r, "from"), d(r, "to"), d(r, "step")};
			if (price >= b[0] && price < b[1]) return b;
			last = b;
		}
		return last != null && Math.abs(price - last[1]) < 1e-9 ? last : null;
	}

	/** Whether a price is one of the tick table's prices. */
	static boolean onGrid(int type, double price) {
		double[] b = band(type, price);
		if (b == null) return false;
		double steps = (price - b[0]) / b[2];
		return Math.abs(steps - Math.rint(steps)) < 1e-6;
	}

	/** The tick size at a price, or 0 if the price is off the table. */
	static double step(int type, double price) {
		double[] b = band(type, price);
		return b == null ? 0 : b[2];
	}

	static int spreadType(Map<String, String> r) {
		int t = (int) d(r, "spread_type");
		return t <= 0 ? 1 : t;
	}

	/** A forex pair row of forex.csv by its two currencies (either order), or null. */
	static Map<String, String> forex(String a, String b) {
		for (Map<String, String> r : Data.table("forex"))
			if (r.get("base").equals(a) && r.get("quote").equals(b) || r.get("base").equals(b) && r.get("quote").equals(a)) return r;
		return null;
	}

	/** Units of currency b per unit of currency a, from the forex mid prices (through USD if needed). */
	static double rate(String a, String b) {
		if (a.equals(b)) return 1;
		Map<String, String> r = forex(a, b);
		if (r != null) {
			double mid = (d(r, "bid") + d(r, "ask")) / 2;
			return r.get("base").equals(a) ? mid : 1 / mid;
		}
		return rate(a, "USD") * rate("USD", b);
	}

	static String now(String pattern) {
		return new SimpleDateFormat(pattern, Locale.US).format(new Date());
	}

	private Market() {}
}
