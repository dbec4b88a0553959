// Stand-in for the app's content, quote and login-side HTTP servers (http://127.0.0.1:18002): the feed token
// (iqtoken_url), the feed address (ssip_url), the news token (token_url), the delayed-quote login and count (cams_url,
// quote_url), delayed quotes, index bar and portfolio quotes, the IQ portfolio, industries, indexes, top 20, index
// constituents, A+H, forex, dividends, commentaries, IPOs, news, the branch map file, the web-trade, About-us and
// home pages. Paths are "/" + the setting's name.
// Every answer is computed from stubs/data and the request.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public final class ContentServer {
	static final int DIVIDEND_PAGE = 10;

	private final int port;
	private HttpServer server;
	private final SecureRandom random = new SecureRandom();
	/** IQ portfolio of each user id: code → {code, shares, avg price, fee, date}, in the user's order. */
	private final Map<String, List<String[]>> iqPortfolios = new LinkedHashMap<>();
	/** Feed tokens issued here: user id → its latest token (the IQ portfolio checks uid and token against it). */
	private final Map<String, String> issued = new ConcurrentHashMap<>();
	/** News tokens of the token address: user id → token. */
	private final Map<String, String> newsTokens = new ConcurrentHashMap<>();
	/** Delayed-quote logins of cams_url: login timestamp → quotes counted so far. */
	private final Map<String, Integer> quoteCounts = new ConcurrentHashMap<>();

	public ContentServer(int port) {
		this.port = port;
	}

	public void start() {
		iqPortfolios.clear();
		for (Map<String, String> r : Data.table("iq_portfolio"))
			iqPortfolios.computeIfAbsent(r.get("uid"), k -> new ArrayList<>())
					.add(new String[] {Market.trim(r.get("code")), r.get("shares"), r.get("avg_price"), r.get("fee"), r.get("date")});
		try {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		} catch (IOException e) {
			throw new IllegalStateException("content stand-in cannot listen on " + port, e);
		}
		server.createContext("/", this::handle);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	public void stop() {
		if (server != null) server.stop(0);
		server = null;
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> q = Web.query(ex);
			Map<String, String> form = Web.params(Web.body(ex));
			String reply = answer(path, q, form);
			if (reply == null) Web.reply(ex, 404, "text/plain", "no such address: " + path);
			else if (path.endsWith(".xml")) Web.reply(ex, 200, "text/xml", reply);
			else if (path.equals("/seekviewurl") || path.equals("/aboutus") || path.equals("/website")) Web.reply(ex, 200, "text/html", reply);
			else Web.text(ex, reply);
		} catch (RuntimeException e) {
			e.printStackTrace();
			Web.reply(ex, 500, "text/plain", String.valueOf(e));
		}
	}

	private String answer(String path, Map<String, String> q, Map<String, String> form) {
		switch (path) {
		// login side
		case "/iqtoken_url": return iqToken(q);
		case "/ssip_url": return ssip(q);
		case "/token_url": return newsToken(form);
		case "/cams_url": return cams(q);
		case "/quote_url": return quoteCount(q);
		case "/seekviewurl": return webTrade();
		case "/aboutus": case "/website": return page(path.substring(1));
		// quotes
		case "/free_quote": return freeQuote(q.getOrDefault("code", ""));
		case "/indexurl_rt_isnotSS": return indexBar(q.getOrDefault("code", ""));
		case "/portfolio_rt_for_free": return portfolioQuotes(q.getOrDefault("code", ""));
		// IQ portfolio
		case "/sync_porfolio": case "/add_porfolio": case "/update_porfolio": case "/delete_porfolio": case "/update_order":
			return iqPortfolio(path.substring(1), q);
		// market
		case "/industry_rt_up": return industryRanking(true);
		case "/industry_rt_down": return industryRanking(false);
		case "/industry_rt_name": return industryNames();
		case "/industry_rt_clicklistview": return industryStocks(q);
		case "/indexurl_rt": case "/indexurl": return indexes(q.getOrDefault("type", "local"));
		case "/content/iphonert/tc/top20.php": return top20(q.getOrDefault("subtype", "turnover"), q.getOrDefault("maintype", ""));
		case "/hsicci": return constituents(form.getOrDefault("subtype", q.getOrDefault("subtype", "HSI")));
		case "/ahurl": return ah();
		case "/forex_url": return forex();
		// content
		case "/dividend_newest": return dividendNewest((int) Math.max(1, Market.num(param(q, "page"))));
		case "/dividend_personal": return dividendOf(param(q, "code"));
		case "/comment_newest": return commentNewest();
		case "/comment_personal": return commentsOf(param(q, "author"));
		case "/upcomingipo": return ipos(true);
		case "/listipo_dl": case "/listipo_rt": return ipos(false);
		case "/newsurl": return newsList(form.getOrDefault("newstype", q.getOrDefault("newstype", "")));
		case "/newscontent": return article(form.getOrDefault("newsid", q.getOrDefault("newsid", "")));
		case "/newsurl_dl_content": return article(q.getOrDefault("newsid", ""));
		case "/news_url": return relatedNews(form.getOrDefault("key", q.getOrDefault("key", "")), true);
		case "/newsurl_dl": return relatedNews(q.getOrDefault("code", ""), false);
		case "/news_content_url": return newsResult(form.isEmpty() ? q : form);
		case "/mobile/address_tc.xml": return branches("tc");
		case "/mobile/address_en.xml": return branches("en");
		default: return null;
		}
	}

	// ---- login side ----

	/** uid (the IQ login) and pwd: "uid|token|rights" for a user with streaming rights, else "error" (delayed mode). */
	private String iqToken(Map<String, String> q) {
		String uid = q.getOrDefault("uid", ""), pwd = q.getOrDefault("pwd", "");
		for (Map<String, String> u : Data.table("users")) {
			if (!u.get("iq_login").equals(uid) || !u.get("iq_pwd").equals(pwd) || u.get("rights").isEmpty()) continue;
			String token = String.format("%016x", random.nextLong());
			issued.put(uid, token);
			StandIns.feedTokens.put(token, uid);
			return uid + "|" + token + "|" + u.get("rights").replace(';', ',');
		}
		return "error";
	}

	/** uid and a token iqtoken issued to it: the feed's host:port. */
	private String ssip(Map<String, String> q) {
		String token = issued.get(q.getOrDefault("uid", ""));
		if (token == null || !token.equals(q.get("token"))) return "error";
		return "127.0.0.1:" + StandIns.FEED_PORT;
	}

	/** POST uid=&pwd=: two lines, the user id and the news token. */
	private String newsToken(Map<String, String> form) {
		String uid = form.getOrDefault("uid", "");
		if (!issued.containsKey(uid)) return "error";
		String token = newsTokens.computeIfAbsent(uid, k -> String.format("%016x", random.nextLong()));
		return uid + "\n" + token + "\n";
	}

	/** The delayed-quote login of a device: [{timestamp, ...}] when Digest is the MD5 of Userid, else []. */
	private String cams(Map<String, String> q) {
		String user = q.getOrDefault("Userid", "");
		if (!md5(user).equalsIgnoreCase(q.getOrDefault("Digest", ""))) return "[]";
		String ts = Market.now("yyyyMMddHHmmssSSS");
		quoteCounts.put(ts, 0);
		return Json.write(Collections.singletonList(Json.map("timestamp", ts, "Company", q.getOrDefault("Company", ""),
				"Userid", user, "Lang", q.getOrDefault("Lang", "chi"), "quotecount", 0, "snapshot", "D")));
	}

	/** LOGIN_TIMESTAMP and code: counts the quote (code 0 only asks) and answers [{quotecount, snapshot}]. */
	private String quoteCount(Map<String, String> q) {
		String ts = q.getOrDefault("LOGIN_TIMESTAMP", "");
		boolean delayed = quoteCounts.containsKey(ts);
		int n = quoteCounts.getOrDefault(ts, 0);
		if (!Market.trim(q.getOrDefault("code", "0")).equals("0")) quoteCounts.put(ts, ++n);
		return Json.write(Collections.singletonList(Json.map("quotecount", n, "snapshot", delayed ? "D" : "R")));
	}

	/** The broker's web-trade page, when webtrade.csv switches it on (the login screen then opens it instead). */
	private String webTrade() {
		for (Map<String, String> r : Data.table("webtrade"))
			if (r.get("enabled").equals("Y")) return html(r.get("title"), r.get("text"));
		return null;
	}

	/** The broker's About-us and home pages (pages.csv). */
	private String page(String name) {
		for (Map<String, String> r : Data.table("pages"))
			if (r.get("page").equals(name)) return html(r.get("title"), r.get("text"));
		return null;
	}

	private static String html(String title, String text) {
		return "<html><head><title>" + xml(title) + "</title></head><body><h1>" + xml(title) + "</h1><p>" + xml(text) + "</p></body></html>";
	}

	// ---- quotes ----

	/** [{...}]: the delayed quote of a code, or only its code for an unknown one. */
	private String freeQuote(String code) {
		Map<String, String> r = Market.stock(code);
		if (r == null) return Json.write(Collections.singletonList(Json.map("Code", code, "Name", "", "NameEng", "")));
		int st = Market.spreadType(r);
		Map<String, Object> m = Json.map("Code", Market.trim(r.get("code")), "Name", r.get("name_tc"), "NameEng", r.get("name_en"),
				"Nominal", Market.f3(Market.d(r, "nominal")), "Change", Market.f3(Market.change(r)),
				"PercentChange", Market.f2(Market.pct(r)) + "%", "Bid", Market.f3(Market.d(r, "bid")), "Ask", Market.f3(Market.d(r, "ask")),
				"High", Market.f3(Market.d(r, "high")), "Low", Market.f3(Market.d(r, "low")),
				"PreviousClose", Market.f3(Market.d(r, "prev_close")), "Open", Market.f3(Market.d(r, "open")),
				"Turnover", Market.big(Market.d(r, "turnover")), "SharesTradedS", Market.l(r, "volume"),
				"NoOfTrade", Market.l(r, "trades"), "LotSize", Market.l(r, "lot"),
				"spreadbid", Market.f3(Market.step(st, Market.d(r, "bid"))), "spreadask", Market.f3(Market.step(st, Market.d(r, "ask"))),
				"Type", r.get("type"), "Currency", r.get("currency"), "SpreadType", st,
				"52WeekHigh", Market.f3(Market.d(r, "high52")), "52WeekLow", Market.f3(Market.d(r, "low52")),
				"Timestamp", Market.now("yyyy/MM/dd HH:mm"));
		if (Market.isWarrant(r) || Market.isCbbc(r)) {
			m.put("DaysToExpiryW", Market.l(r, "days"));
			m.put("StrikePrice", Market.f3(Market.d(r, "strike")));
			if (Market.isCbbc(r)) m.put("CallPrice", Market.f3(Market.d(r, "call_price")));
		} else {
			m.put("PERatioS", Market.f2(Market.d(r, "pe")));
			m.put("YieldS", Market.f2(Market.d(r, "yield")));
		}
		return Json.write(Collections.singletonList(m));
	}

	/** {"content":[{Code, Last, Change, Turnover}]} for index codes (HSI, AOI, CEI); AOI's turnover in 100 millions. */
	private String indexBar(String codes) {
		List<Object> rows = new ArrayList<>();
		for (String c : codes.split(",")) {
			Map<String, String> r = Market.index(c.trim());
			if (r == null) continue;
			rows.add(Json.map("Code", c.trim(), "Last", Market.f2(Market.d(r, "nominal")), "Change", Market.f2(Market.change(r)),
					"Turnover", Market.f2(Market.d(r, "turnover") / 1e8)));
		}
		return Json.write(Json.map("content", rows));
	}

	/** [{Timestamp, MultiQuote:[...]}]: one row per code asked; an unknown code has "-" for names and price. */
	private String portfolioQuotes(String codes) {
		List<Object> rows = new ArrayList<>();
		for (String c : codes.split(",")) {
			if (c.trim().isEmpty()) continue;
			Map<String, String> r = Market.stock(c);
			if (r == null) {
				rows.add(Json.map("Code", c.trim(), "Name", "-", "NameEng", "-", "Nominal", "-"));
				continue;
			}
			rows.add(Json.map("Code", Market.trim(r.get("code")), "Name", r.get("name_tc"), "NameEng", r.get("name_en"),
					"Nominal", Market.f3(Market.d(r, "nominal")), "Change", Market.f3(Market.change(r)),
					"PercentChange", Market.f2(Market.pct(r)) + "%", "Currency", r.get("currency"),
					"LotSize", Market.l(r, "lot"), "SpreadType", Market.spreadType(r)));
		}
		return Json.write(Collections.singletonList(Json.map("Timestamp", Market.now("yyyy/MM/dd HH:mm"), "MultiQuote", rows)));
	}

	// ---- IQ portfolio ----

	/** The holdings list of a user (uid and the token iqtoken gave it): sync lists it, the others change it and answer true/false. */
	private String iqPortfolio(String op, Map<String, String> q) {
		String uid = q.getOrDefault("uid", "");
		String token = issued.get(uid);
		boolean ok = token != null && token.equals(q.get("token"));
		synchronized (iqPortfolios) {
			List<String[]> list = iqPortfolios.computeIfAbsent(uid, k -> new ArrayList<>());
			if (op.equals("sync_porfolio")) {
				List<Object> rows = new ArrayList<>();
				if (ok) for (String[] h : list)
					rows.add(Json.map("Ccode", h[0], "Choldingshares", h[1], "Cavgprice", h[2], "Chandingfee", h[3], "Cdate", h[4]));
				return Json.write(Json.map("content", rows));
			}
			if (!ok) return "false";
			String[] codes = q.getOrDefault("ccode", "").split(",", -1);
			switch (op) {
			case "add_porfolio":
				if (Market.stock(codes[0]) == null || find(list, codes[0]) != null) return "false";
				list.add(new String[] {Market.trim(codes[0]), q.getOrDefault("choldingshares", ""), q.getOrDefault("cavgprice", ""),
						q.getOrDefault("chandingfee", ""), q.getOrDefault("yyyyMMdd", "")});
				return "true";
			case "update_porfolio": {
				String[][] cols = {q.getOrDefault("choldingshares", "").split(",", -1), q.getOrDefault("cavgprice", "").split(",", -1),
						q.getOrDefault("chandingfee", "").split(",", -1), q.getOrDefault("yyyyMMdd", "").split(",", -1)};
				for (int i = 0; i < codes.length; i++) {
					String[] h = find(list, codes[i]);
					if (h == null) return "false";
					for (int c = 0; c < 4; c++) if (i < cols[c].length) h[c + 1] = cols[c][i];
				}
				return "true";
			}
			case "delete_porfolio":
				for (String c : codes) {
					String[] h = find(list, c);
					if (h != null) list.remove(h);
				}
				return "true";
			default: { // update_order: ccode and corderno give each code its place
				String[] order = q.getOrDefault("corderno", "").split(",", -1);
				Map<String[], Double> place = new LinkedHashMap<>();
				for (int i = 0; i < list.size(); i++) place.put(list.get(i), 1e6 + i);
				for (int i = 0; i < codes.length && i < order.length; i++) {
					String[] h = find(list, codes[i]);
					if (h != null) place.put(h, Market.num(order[i]));
				}
				list.sort(Comparator.comparing(place::get));
				return "true";
			}
			}
		}
	}

	private static String[] find(List<String[]> list, String code) {
		for (String[] h : list) if (h[0].equals(Market.trim(code))) return h;
		return null;
	}

	// ---- market ----

	/** Industries with their average % change and leading stock: rising ones (best first) or falling ones (worst first). */
	private String industryRanking(boolean up) {
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map<String, String> ind : Data.table("industries")) {
			List<Map<String, String>> members = new ArrayList<>();
			for (Map<String, String> r : Market.stocks()) if (r.get("industry").equals(ind.get("code"))) members.add(r);
			if (members.isEmpty()) continue;
			double sum = 0;
			Map<String, String> lead = members.get(0);
			for (Map<String, String> r : members) {
				sum += Market.pct(r);
				if (up ? Market.pct(r) > Market.pct(lead) : Market.pct(r) < Market.pct(lead)) lead = r;
			}
			double avg = sum / members.size();
			if (up ? avg < 0 : avg >= 0) continue;
			rows.add(Json.map("IndustryCode", ind.get("code"), "IndustryName", ind.get("name_tc"),
					"Average", signed(avg) + "%", "LeadName", lead.get("name_tc"), "PercentChange", signed(Market.pct(lead)) + "%",
					"Code", Market.trim(lead.get("code")), "avg", avg));
		}
		rows.sort(Comparator.comparing(m -> (Double) m.get("avg")));
		if (up) Collections.reverse(rows);
		for (Map<String, Object> m : rows) m.remove("avg");
		return Json.write(Json.map("Timestamp", Market.now("yyyy/MM/dd HH:mm"), "content", rows));
	}

	/** {"content":[{IndustryCode, IndustryName}]}, the industries that have stocks. */
	private String industryNames() {
		List<Object> rows = new ArrayList<>();
		for (Map<String, String> ind : Data.table("industries"))
			for (Map<String, String> r : Market.stocks())
				if (r.get("industry").equals(ind.get("code"))) {
					rows.add(Json.map("IndustryCode", ind.get("code"), "IndustryName", ind.get("name_tc")));
					break;
				}
		return Json.write(Json.map("content", rows));
	}

	/** industrycode, column (Code, Nominal, PercentChange, Turnover) and order (A/D): {Timestamp, Top20} of the industry's stocks sorted so. */
	private String industryStocks(Map<String, String> q) {
		String code = q.getOrDefault("industrycode", ""), column = q.getOrDefault("column", "Code");
		List<Map<String, String>> members = new ArrayList<>();
		for (Map<String, String> r : Market.stocks()) if (r.get("industry").equals(code)) members.add(r);
		Comparator<Map<String, String>> by;
		switch (column) {
		case "Nominal": by = Comparator.comparingDouble(r -> Market.d(r, "nominal")); break;
		case "PercentChange": by = Comparator.comparingDouble(Market::pct); break;
		case "Turnover": by = Comparator.comparingDouble(r -> Market.d(r, "turnover")); break;
		default: by = Comparator.comparingDouble(r -> Market.num(Market.trim(r.get("code"))));
		}
		members.sort(q.getOrDefault("order", "A").equals("D") ? by.reversed() : by);
		List<Object> rows = new ArrayList<>();
		for (Map<String, String> r : members) rows.add(top20Row(r));
		return Json.write(Json.map("Timestamp", Market.now("yyyy/MM/dd HH:mm"), "Top20", rows));
	}

	private static Map<String, Object> top20Row(Map<String, String> r) {
		return Json.map("Code", Market.trim(r.get("code")), "Name", r.get("name_tc"), "NameEng", r.get("name_en"),
				"Nominal", Market.f3(Market.d(r, "nominal")), "Turnover", Market.big(Market.d(r, "turnover")),
				"PercentChange", signed(Market.pct(r)) + "%");
	}

	/** {timestamp, local, china} (local's first row the market turnover, AOI, in 100 millions) or {timestamp, global}. */
	private String indexes(String type) {
		Map<String, Object> m = Json.map("timestamp", Market.now("yyyy/MM/dd HH:mm"));
		for (String region : type.equals("global") ? new String[] {"global"} : new String[] {"local", "china"}) {
			List<Object> rows = new ArrayList<>();
			List<Map<String, String>> list = Data.table("indexes");
			list.sort(Comparator.comparing(r -> !r.get("code").equals("AOI")));
			for (Map<String, String> own : list) {
				if (!own.get("region").equals(region)) continue;
				Map<String, String> r = Market.index(own.get("code"));
				boolean turnoverOnly = own.get("code").equals("AOI");
				double chg = Market.change(r);
				rows.add(Json.map("code", own.get("code"), "indexname", r.get("name_tc"),
						"nominal", turnoverOnly ? Market.f2(Market.d(r, "turnover") / 1e8) : Market.f2(Market.d(r, "nominal")),
						"change", turnoverOnly ? "" : signed(chg), "percentagechange", turnoverOnly ? "" : signed(Market.pct(r)) + "%",
						"changecolor", turnoverOnly ? "nochange" : Market.color(chg)));
			}
			m.put(region, rows);
		}
		return Json.write(m);
	}

	/** {Timestamp, Top20}: the 20 stocks, warrants (maintype war) or CBBCs (cbbc) with the most turnover, or rising / falling most. */
	private String top20(String subtype, String maintype) {
		List<Map<String, String>> list = new ArrayList<>();
		for (Map<String, String> r : Market.stocks()) {
			boolean kind = maintype.equals("war") ? Market.isWarrant(r) : maintype.equals("cbbc") ? Market.isCbbc(r)
					: !Market.isWarrant(r) && !Market.isCbbc(r);
			if (!kind) continue;
			if (subtype.equals("up") && Market.pct(r) <= 0 || subtype.equals("down") && Market.pct(r) >= 0) continue;
			list.add(r);
		}
		Comparator<Map<String, String>> by = subtype.equals("turnover") ? Comparator.comparingDouble(r -> -Market.d(r, "turnover"))
				: subtype.equals("up") ? Comparator.comparingDouble(r -> -Market.pct(r)) : Comparator.comparingDouble(Market::pct);
		list.sort(by);
		List<Object> rows = new ArrayList<>();
		for (Map<String, String> r : list.subList(0, Math.min(20, list.size())))
			rows.add(Json.map("Code", Market.trim(r.get("code")), "nametc", r.get("name_tc"), "namesc", r.get("name_sc"),
					"nameeng", r.get("name_en"), "nominal", Market.f3(Market.d(r, "nominal")), "turnover", Market.big(Market.d(r, "turnover")),
					"percentagechange", signed(Market.pct(r)) + "%", "changecolor", Market.color(Market.change(r))));
		return Json.write(Json.map("Timestamp", Market.now("yyyy/MM/dd HH:mm"), "Top20", rows));
	}

	/** POST subtype=HSI|CCI|CEI: the index's constituents, by code. */
	private String constituents(String index) {
		List<Object> rows = new ArrayList<>();
		for (Map<String, String> r : Market.stocks()) {
			if (!Market.inIndex(r, index)) continue;
			rows.add(Json.map("code", Market.trim(r.get("code")), "nametc", r.get("name_tc"), "namesc", r.get("name_sc"),
					"nameeng", r.get("name_en"), "nominal", Market.f3(Market.d(r, "nominal")), "turnover", Market.big(Market.d(r, "turnover")),
					"percentagechange", signed(Market.pct(r)) + "%", "changecolor", Market.color(Market.change(r))));
		}
		return Json.write(Json.map("content", rows));
	}

	/** Stocks with an A share: H and A prices, and the A share's premium over the H share (H price in RMB). */
	private String ah() {
		double hkdCny = Market.rate("HKD", "CNY");
		List<Object> rows = new ArrayList<>();
		for (Map<String, String> r : Market.stocks()) {
			if (r.get("a_code").isEmpty()) continue;
			double h = Market.d(r, "nominal"), a = Market.d(r, "a_nominal");
			double premium = h == 0 ? 0 : (a / (h * hkdCny) - 1) * 100;
			rows.add(Json.map("code", Market.trim(r.get("code")), "acode", r.get("a_code"), "nametc", r.get("name_tc"),
					"namesc", r.get("name_sc"), "nameeng", r.get("name_en"), "nominal", Market.f3(h), "anominal", Market.f2(a),
					"changecolor", Market.color(Market.change(r)), "achangecolor", Market.color(a - Market.d(r, "a_prev_close")),
					"premium", signed(premium) + "%"));
		}
		return Json.write(Json.map("content", rows));
	}

	/** The forex pairs against USD: currCode, againCurrCode, Bid, Ask, Change, PercentChange. */
	private String forex() {
		List<Object> rows = new ArrayList<>();
		for (Map<String, String> r : Data.table("forex")) {
			boolean usdFirst = r.get("base").equals("USD");
			double mid = (Market.d(r, "bid") + Market.d(r, "ask")) / 2, chg = mid - Market.d(r, "prev_close");
			rows.add(Json.map("currCode", usdFirst ? r.get("quote") : r.get("base"), "againCurrCode", "USD",
					"Bid", Market.f(4, Market.d(r, "bid")), "Ask", Market.f(4, Market.d(r, "ask")), "Change", Market.f(4, chg),
					"PercentChange", signed(Market.d(r, "prev_close") == 0 ? 0 : chg / Market.d(r, "prev_close") * 100) + "%"));
		}
		return Json.write(Json.map("content", rows));
	}

	// ---- content ----

	/** One page of the dividend announcements, newest first. */
	private String dividendNewest(int page) {
		List<Map<String, String>> all = Data.table("dividends");
		all.sort(Comparator.comparing((Map<String, String> r) -> date(r.get("ann_date"))).reversed());
		int pages = Math.max(1, (all.size() + DIVIDEND_PAGE - 1) / DIVIDEND_PAGE);
		List<Object> rows = new ArrayList<>();
		for (Map<String, String> r : all.subList(Math.min(all.size(), (page - 1) * DIVIDEND_PAGE), Math.min(all.size(), page * DIVIDEND_PAGE))) {
			Map<String, String> st = Market.stock(r.get("code"));
			rows.add(Json.map("code", Market.trim(r.get("code")), "nametc", st == null ? "" : st.get("name_tc"),
					"namesc", st == null ? "" : st.get("name_sc"), "nameeng", st == null ? "" : st.get("name_en"),
					"particulars", r.get("particulars"), "anndate", date(r.get("ann_date")), "exdate", date(r.get("ex_date")),
					"bclsdatefrom", date(r.get("book_from")), "bclsdatelo", date(r.get("book_to")), "paydate", date(r.get("pay_date"))));
		}
		return Json.write(Json.map("page", page, "totalPages", pages, "content", rows));
	}

	/** The dividends of one code, newest first. */
	private String dividendOf(String code) {
		Map<String, String> st = Market.stock(code);
		List<Map<String, String>> all = new ArrayList<>();
		for (Map<String, String> r : Data.table("dividends")) if (Market.trim(r.get("code")).equals(Market.trim(code))) all.add(r);
		all.sort(Comparator.comparing((Map<String, String> r) -> date(r.get("ann_date"))).reversed());
		List<Object> rows = new ArrayList<>();
		for (Map<String, String> r : all)
			rows.add(Json.map("particulars", r.get("particulars"), "releasedate", date(r.get("ann_date")), "exdate", date(r.get("ex_date")),
					"bkclsfrm", date(r.get("book_from")), "bkclsto", date(r.get("book_to")), "payabledate", date(r.get("pay_date")),
					"finyear", r.get("fin_year")));
		return Json.write(Json.map("code", st == null ? "" : Market.trim(code), "name", st == null ? "" : st.get("name_tc"), "content", rows));
	}

	/** Each columnist's newest commentary, newest first: {"content":[{newsid, author, hl, time}]}. */
	private String commentNewest() {
		Map<String, Map<String, String>> newest = new LinkedHashMap<>();
		for (Map<String, String> r : comments()) newest.putIfAbsent(r.get("author") + "|" + r.get("topic"), r);
		List<Object> rows = new ArrayList<>();
		for (Map<String, String> r : newest.values())
			rows.add(Json.map("newsid", r.get("newsid"), "author", r.get("author"), "hl", r.get("topic") + " " + r.get("headline"),
					"time", stamp(r.get("time"))));
		return Json.write(Json.map("content", rows));
	}

	/** One columnist's commentaries (both columns of an author with two), newest first. */
	private String commentsOf(String author) {
		List<Object> rows = new ArrayList<>();
		for (Map<String, String> r : comments())
			if (r.get("author").equals(author))
				rows.add(Json.map("newsid", r.get("newsid"), "time", stamp(r.get("time")), "hl", r.get("topic") + " " + r.get("headline")));
		return Json.write(Json.map("content", rows));
	}

	private static List<Map<String, String>> comments() {
		List<Map<String, String>> all = Data.table("commentaries");
		all.sort(Comparator.comparing((Map<String, String> r) -> r.get("time")).reversed());
		return all;
	}

	/** Upcoming IPOs (not yet listed), or listed ones with their price against the offer price. */
	private String ipos(boolean upcoming) {
		String today = LocalDate.now().format(DateTimeFormatter.ofPattern("yyyy/MM/dd"));
		List<Object> rows = new ArrayList<>();
		for (Map<String, String> r : Data.table("ipos")) {
			String list = date(r.get("list_date"));
			if (upcoming != (list.equals("--") || list.compareTo(today) > 0)) continue;
			if (upcoming) {
				String start = date(r.get("app_start")), end = date(r.get("app_end"));
				rows.add(Json.map("code", Market.trim(r.get("code")), "name", r.get("name_tc"), "industry", r.get("industry_tc"),
						"appperiod", start + " - " + end, "listdate", list, "appstart", start, "append", end, "resdate", date(r.get("result_date")),
						"currency", r.get("currency"), "admissionfee", r.get("admission_fee"), "boardlot", r.get("lot"), "offerp", r.get("offer_price")));
			} else {
				Map<String, String> st = Market.stock(r.get("code"));
				double offer = Market.num(r.get("offer_price").replaceAll(".*-", ""));
				double nominal = st == null ? Market.d(r, "nominal") : Market.d(st, "nominal");
				rows.add(Json.map("code", Market.trim(r.get("code")), "name", r.get("name_tc"), "nominal", Market.f3(nominal),
						"percenchange", signed(offer == 0 ? 0 : (nominal / offer - 1) * 100) + "%"));
			}
		}
		return Json.write(Json.map("content", rows));
	}

	/** POST newstype=...: that type's headlines, newest first, as one bare array line. */
	private String newsList(String type) {
		List<Object> rows = new ArrayList<>();
		for (Map<String, String> r : news())
			if (r.get("type").equals(type))
				rows.add(Json.map("newsid", r.get("newsid"), "headline", r.get("headline_tc"), "headline_s", r.get("headline_sc"),
						"timestamp", stamp(r.get("time"))));
		return Json.write(rows);
	}

	/** newsid: [{headline, content}] of a news article or a commentary; [] for an unknown id. */
	private String article(String id) {
		for (Map<String, String> r : news())
			if (r.get("newsid").equals(id))
				return Json.write(Collections.singletonList(Json.map("newsid", id, "headline", r.get("headline_tc"),
						"headline_s", r.get("headline_sc"), "content", r.get("content_tc"), "content_s", r.get("content_sc"),
						"timestamp", stamp(r.get("time")))));
		for (Map<String, String> r : comments())
			if (r.get("newsid").equals(id))
				return Json.write(Collections.singletonList(Json.map("newsid", id, "headline", r.get("topic") + " " + r.get("headline"),
						"content", r.get("content"), "timestamp", stamp(r.get("time")))));
		return "[]";
	}

	/**
	 * The news naming a code, newest first: for news_url (POST type=RELATEDSTOCK_C/_E&token=&uid=&key=code)
	 * {"result":[...]} with yyyyMMddHHmm times, for newsurl_dl (GET ?code=) a bare array with the times as shown.
	 */
	private String relatedNews(String code, boolean result) {
		List<Object> rows = new ArrayList<>();
		for (Map<String, String> r : news())
			for (String c : r.get("codes").split("[;|]"))
				if (!c.isEmpty() && Market.trim(c).equals(Market.trim(code))) {
					rows.add(Json.map("newsid", r.get("newsid"), "headline", r.get("headline_tc"), "headline_s", r.get("headline_sc"),
							"timestamp", result ? r.get("time") : stamp(r.get("time"))));
					break;
				}
		return Json.write(result ? Json.map("result", rows) : rows);
	}

	/** POST ...&key=<newsid>: {"result":[{timestamp, headline, headline_s, content, content_s}]}. */
	private String newsResult(Map<String, String> form) {
		List<Object> rows = new ArrayList<>();
		for (Map<String, String> r : news())
			if (r.get("newsid").equals(form.getOrDefault("key", "")))
				rows.add(Json.map("timestamp", r.get("time"), "headline", r.get("headline_tc"), "headline_s", r.get("headline_sc"),
						"content", r.get("content_tc"), "content_s", r.get("content_sc")));
		return Json.write(Json.map("result", rows));
	}

	private static List<Map<String, String>> news() {
		List<Map<String, String>> all = Data.table("news");
		all.sort(Comparator.comparing((Map<String, String> r) -> r.get("time")).reversed());
		return all;
	}

	/** The branches as the map screen's plist: per branch a key, then name, address, phones, fax, latitude, longitude. */
	private String branches(String lang) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<plist version=\"1.0\">\n<dict>\n");
		for (Map<String, String> r : Data.table("branches")) {
			sb.append("<key>").append(xml(r.get("id"))).append("</key>\n<array>\n");
			sb.append("<string>").append(xml(r.get("name_" + lang))).append("</string>\n");
			sb.append("<string>").append(xml(r.get("address_" + lang))).append("</string>\n<array>\n");
			for (String tel : r.get("tel").split(";")) sb.append("<string>").append(xml(tel)).append("</string>\n");
			sb.append("</array>\n<false/>\n");
			sb.append("<string>").append(xml(r.get("fax"))).append("</string>\n");
			sb.append("<string>").append(xml(r.get("lat"))).append("</string>\n");
			sb.append("<string>").append(xml(r.get("lon"))).append("</string>\n</array>\n");
		}
		return sb.append("</dict>\n</plist>\n").toString();
	}

	// ---- helpers ----

	/** A query parameter; where the setting ends in another "name=", the query's only parameter. */
	static String param(Map<String, String> q, String name) {
		if (q.containsKey(name)) return q.get(name);
		return q.size() == 1 ? q.values().iterator().next() : "";
	}

	/** A date of the data as yyyy/MM/dd: yyyyMMdd or yyyy/MM/dd as given, +N / -N as days from today, empty as "--". */
	static String date(String s) {
		if (s == null || s.trim().isEmpty() || s.equals("--")) return "--";
		s = s.trim();
		DateTimeFormatter out = DateTimeFormatter.ofPattern("yyyy/MM/dd");
		if (s.startsWith("+") || s.startsWith("-")) return LocalDate.now().plusDays(Long.parseLong(s.replace("+", ""))).format(out);
		if (s.matches("\\d{8}")) return LocalDate.parse(s, DateTimeFormatter.BASIC_ISO_DATE).format(out);
		return s;
	}

	/** yyyyMMddHHmm as yyyy/MM/dd HH:mm. */
	static String stamp(String s) {
		if (s == null || s.length() < 12) return s;
		return s.substring(0, 4) + "/" + s.substring(4, 6) + "/" + s.substring(6, 8) + " " + s.substring(8, 10) + ":" + s.substring(10, 12);
	}

	static String signed(double v) {
		String s = Market.f2(v);
		return v >= 0.005 ? "+" + s : s;
	}

	static String xml(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static String md5(String s) {
		try {
			byte[] b = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, b));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
