// Stand-in for the broker's trade API server (trade_url = http://127.0.0.1:18001/trading-api): version check,
// login, password change, and the trade messages of com.telvezo (account info, holdings, order book, new / modify /
// cancel order, charges, order details, trade history, user settings, language). Requests are POSTed
// '|'-joined fields; replies are one JSON object whose values are strings, URL-encoded on the trade messages.
// Users, accounts, cash, holdings, orders, trades, fees and versions come from stubs/data; orders fill against the
// quotes of stocks.csv.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.security.SecureRandom;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public final class TradeServer {
	/** Minutes a session lives without a request. */
	static final long SESSION_MINUTES = Long.getLong("stubs.sessionMinutes", 30);

	private final int port;
	private HttpServer server;

	private final Map<String, User> users = new LinkedHashMap<>();
	private final Map<String, Account> accounts = new LinkedHashMap<>();
	private final Map<String, String> loginTokens = new LinkedHashMap<>();
	private final Map<String, Session> sessions = new LinkedHashMap<>();
	private final SecureRandom random = new SecureRandom();
	private int nextRef = 1;

	static final class User {
		String id, password, status, name, iqLogin, iqPwd, transProtect, allowTrade;
		List<String> accounts = new ArrayList<>();
	}

	static final class Account {
		String id, user, ccy;
		double cash, t1, t2, unclear, unclear2, credit;
		Map<String, double[]> holdings = new LinkedHashMap<>(); // code → {qty, avg price}
		List<Order> orders = new ArrayList<>();
		List<Trade> trades = new ArrayList<>();
	}

	static final class Order {
		String ref, refId, side, code, type, status, datetime, gtd, validity, aon, channel;
		double price;
		long qty, initQty;
		List<Trade> trades = new ArrayList<>();

		long exeQty() {
			long q = 0;
			for (Trade t : trades) q += t.qty;
			return q;
		}

		double avgPrice() {
			double a = 0;
			for (Trade t : trades) a += t.price * t.qty;
			return exeQty() == 0 ? 0 : a / exeQty();
		}
	}

	static final class Trade {
		String ref, orderRef, refId, side, code, time, orderTime, broker;
		double price, net;
		long qty;
	}

	static final class Session {
		User user;
		String lang;
		long seen;
	}

	public TradeServer(int port) {
		this.port = port;
	}

	public void start() {
		load();
		try {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		} catch (IOException e) {
			throw new IllegalStateException("trade stand-in cannot listen on " + port, e);
		}
		server.createContext("/trading-api/", this::handle);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	public void stop() {
		if (server != null) server.stop(0);
		server = null;
	}

	// ---- data ----

	private synchronized void load() {
		users.clear();
		accounts.clear();
		loginTokens.clear();
		sessions.clear();
		nextRef = 1;
		for (Map<String, String> r : Data.table("users")) {
			User u = new User();
			u.id = r.get("user");
			u.password = r.get("password");
			u.status = r.get("status");
			u.name = r.get("client_name");
			u.iqLogin = r.get("iq_login");
			u.iqPwd = r.get("iq_pwd");
			u.transProtect = r.get("trans_protect");
			u.allowTrade = r.get("allow_trade");
			users.put(u.id, u);
		}
		for (Map<String, String> r : Data.table("accounts")) {
			Account a = new Account();
			a.id = r.get("account");
			a.user = r.get("user");
			a.ccy = r.get("ccy");
			a.cash = Market.d(r, "cash");
			a.t1 = Market.d(r, "t1");
			a.t2 = Market.d(r, "t2");
			a.unclear = Market.d(r, "unclear_cheque");
			a.unclear2 = Market.d(r, "unclear_cheque2");
			a.credit = Market.d(r, "credit_limit");
			accounts.put(a.id, a);
			if (users.containsKey(a.user)) users.get(a.user).accounts.add(a.id);
		}
		for (Map<String, String> r : Data.table("holdings")) {
			Account a = accounts.get(r.get("account"));
			if (a != null) a.holdings.put(Market.trim(r.get("code")), new double[] {Market.d(r, "qty"), Market.d(r, "avg_price")});
		}
		for (Map<String, String> r : Data.table("orders")) {
			Account a = accounts.get(r.get("account"));
			if (a == null) continue;
			Order o = new Order();
			o.ref = r.get("ref");
			o.refId = "OR" + o.ref;
			o.side = r.get("side");
			o.code = Market.trim(r.get("code"));
			o.type = r.get("type");
			o.price = Market.d(r, "price");
			o.qty = o.initQty = Market.l(r, "qty");
			o.status = r.get("status");
			o.datetime = today() + r.get("time");
			o.gtd = today();
			o.validity = r.get("validity");
			o.aon = r.get("aon");
			o.channel = r.get("channel");
			if (Market.l(r, "exe_qty") > 0) {
				Trade t = trade(a, o, Market.d(r, "exe_price"), Market.l(r, "exe_qty"), o.datetime, false);
				t.ref = "T" + o.ref;
			}
			a.orders.add(o);
			nextRef = Math.max(nextRef, (int) Market.num(o.ref) + 1);
		}
		for (Map<String, String> r : Data.table("trade_history")) {
			Account a = accounts.get(r.get("account"));
			if (a == null) continue;
			Trade t = new Trade();
			String day = LocalDate.now().plusDays((long) Market.num(r.get("day"))).format(DateTimeFormatter.BASIC_ISO_DATE);
			t.ref = r.get("trade_ref");
			t.orderRef = r.get("order_ref");
			t.refId = "OR" + t.orderRef;
			t.side = r.get("side");
			t.code = Market.trim(r.get("code"));
			t.price = Market.d(r, "price");
			t.qty = Market.l(r, "qty");
			t.orderTime = day + r.get("order_time");
			t.time = day + r.get("exe_time");
			t.broker = r.get("broker");
			a.trades.add(t);
		}
	}

	// ---- dispatch ----

	private void handle(HttpExchange ex) throws IOException {
		try {
			String name = ex.getRequestURI().getPath().substring("/trading-api/".length());
			String body = Web.body(ex);
			String[] f = body.split("\\|", -1);
			for (int i = 0; i < f.length; i++) f[i] = Web.decode(f[i]);
			Map<String, Object> reply;
			boolean encode = true;
			synchronized (this) {
				switch (name) {
				case "checkVersion": reply = checkVersion(f); encode = false; break;
				case "versionAdapt": reply = versionAdapt(f); encode = false; break;
				case "userLogin": reply = userLogin(f); encode = false; break;
				case "changePassword": reply = changePassword(f); encode = false; break;
				case "user_settings_url": reply = userSettings(f); encode = false; break;
				default: reply = tradeMessage(name, f);
				}
			}
			if (reply == null) {
				Web.reply(ex, 404, "text/plain", "no such address: " + name);
				return;
			}
			Web.reply(ex, 200, "application/json", Json.write(reply, encode));
		} catch (RuntimeException e) {
			e.printStackTrace();
			Web.reply(ex, 500, "text/plain", String.valueOf(e));
		}
	}

	private Map<String, Object> tradeMessage(String name, String[] f) {
		if (!Arrays.asList("acct_info_url", "clientportfolio_url", "orderbook_url", "new_order_url", "modify_order_url",
				"cancel_order_url", "order_charges_url", "orderDetails_url", "trdhist_url", "switch_language_url").contains(name))
			return null;
		Session s = session(f[0]);
		if (s == null) return error("RTN00003", "Session expired, please log in again");
		for (String a : s.user.accounts) match(accounts.get(a));
		switch (name) {
		case "acct_info_url": return accountInfo(s, f);
		case "clientportfolio_url": return portfolio(s, f);
		case "orderbook_url": return orderBook(s);
		case "new_order_url": return newOrder(s, f);
		case "modify_order_url": return modifyOrder(s, f);
		case "cancel_order_url": return cancelOrder(s, f);
		case "order_charges_url": return orderCharges(s, f);
		case "orderDetails_url": return orderDetails(s, f);
		case "trdhist_url": return tradeHistory(s, f);
		default: // switch_language_url
			if (f.length > 1 && Arrays.asList("B", "G", "E").contains(f[1])) s.lang = f[1];
			return ok("language", s.lang);
		}
	}

	// ---- start and login ----

	/** ANP|version|device: RTN00005 below the oldest allowed version, RTN00006 below the latest. */
	private Map<String, Object> checkVersion(String[] f) {
		Map<String, String> v = version(f[0]);
		String sent = f.length > 1 ? f[1] : "";
		if (v == null) return Json.map("errorCode", "RTN00002", "returnCode", "");
		if (compare(sent, v.get("oldest")) < 0)
			return Json.map("errorCode", "RTN00005", "returnCode", "", "version", v.get("latest"));
		if (compare(sent, v.get("latest")) < 0)
			return Json.map("errorCode", "", "returnCode", "RTN00006", "version", v.get("latest"));
		return Json.map("errorCode", "", "returnCode", "RTN00000", "version", v.get("latest"));
	}

	/** user|apiVersion: a login token for the user, if the API version is one the data allows. */
	private Map<String, Object> versionAdapt(String[] f) {
		Map<String, String> v = version("API");
		String api = f.length > 1 ? f[1] : "";
		if (v == null || compare(api, v.get("oldest")) < 0 || compare(api, v.get("latest")) > 0)
			return Json.map("errorCode", "RTN00005", "errorMessage", "", "returnCode", "");
		String token = token();
		loginTokens.put(token, f[0]);
		return Json.map("returnCode", "RTN00000", "loginToken", token);
	}

	/** loginToken|password|language|device: a session, with the user's login state and accounts. */
	private Map<String, Object> userLogin(String[] f) {
		String userId = loginTokens.remove(f[0]);
		if (userId == null) return Json.map("errorCode", "RTN00003", "returnCode", "");
		User u = users.get(userId);
		if (u == null || f.length < 2 || !u.password.equals(f[1])) return Json.map("errorCode", "RTN00100", "returnCode", "");
		Session s = new Session();
		s.user = u;
		s.lang = f.length > 2 && Arrays.asList("B", "G", "E").contains(f[2]) ? f[2] : "B";
		s.seen = System.currentTimeMillis();
		String sid = token();
		sessions.put(sid, s);
		Map<String, Object> m = ok();
		m.put("loginStatus", u.status);
		m.put("sessionId", sid);
		m.put("clientName", u.name);
		m.put("accountId", u.accounts.isEmpty() ? "" : u.accounts.get(0));
		m.put("accountList", new ArrayList<>(u.accounts));
		m.put("iqLogin", u.iqLogin);
		m.put("iqPwd", u.iqPwd);
		m.put("tradeDate", today());
		m.put("goodTillDates", String.join(",", goodTillDates()));
		m.put("transactionProtection", u.transProtect);
		m.put("allowTrade", u.allowTrade);
		m.put("timestamp", Market.now("yyyyMMddHHmmss"));
		return m;
	}

	/** sessionId|old|new: the old password must match; the new one (letters and digits only; the app itself refuses the old one) is kept. */
	private Map<String, Object> changePassword(String[] f) {
		Session s = session(f[0]);
		if (s == null) return Json.map("errorCode", "RTN00003", "returnCode", "");
		if (f.length < 3 || !s.user.password.equals(f[1])) return Json.map("errorCode", "RTN00100", "returnCode", "");
		if (!f[2].matches("[0-9A-Za-z]{1,20}")) return Json.map("errorCode", "HT00105", "returnCode", "");
		s.user.password = f[2];
		s.user.status = "NORMAL";
		return ok();
	}

	/** sessionId|TRANS_PROTECT|Y, or ...|N,password: switching protection off needs the login password. */
	private Map<String, Object> userSettings(String[] f) {
		Session s = session(f[0]);
		if (s == null) return Json.map("errorCode", "RTN00003", "returnCode", "");
		if (f.length < 3 || !f[1].equals("TRANS_PROTECT")) return Json.map("errorCode", "RTN00002", "returnCode", "");
		if (f[2].equals("Y")) {
			s.user.transProtect = "Y";
		} else if (f[2].startsWith("N,")) {
			if (!f[2].substring(2).equals(s.user.password)) return Json.map("errorCode", "RTN00100", "returnCode", "");
			s.user.transProtect = "N";
		} else {
			return Json.map("errorCode", "RTN00002", "returnCode", "");
		}
		return ok("transactionProtection", s.user.transProtect);
	}

	// ---- account ----

	/** sessionId|accountId: balances of one of the user's accounts. */
	private Map<String, Object> accountInfo(Session s, String[] f) {
		Account a = account(s, f.length > 1 ? f[1] : "");
		if (a == null) return error("RTN00004", "No such account");
		double tValue = 0, onHold = 0, market = 0;
		for (Trade t : a.trades) if (t.time.startsWith(today())) tValue += t.net;
		for (Order o : a.orders)
			if (o.side.equals("B") && open(o)) onHold += (o.qty - o.exeQty()) * orderPrice(o) * rate(o.code, a.ccy);
		for (Map.Entry<String, double[]> h : a.holdings.entrySet()) {
			Map<String, String> st = Market.stock(h.getKey());
			if (st != null) market += h.getValue()[0] * Market.d(st, "nominal") * rate(h.getKey(), a.ccy);
		}
		double ledger = a.cash + tValue + a.t1 + a.t2;
		double available = ledger - onHold - a.unclear - a.unclear2;
		Map<String, Object> m = ok("accountId", a.id);
		m.put("ccy", a.ccy);
		m.put("cashBalance", Market.f2(a.cash));
		m.put("marketValue", Market.f2(market));
		m.put("overdue", Market.f2(Math.max(0, -ledger)));
		m.put("purchasingPower", Market.f2(Math.max(0, available + a.credit)));
		m.put("tValue", Market.f2(tValue));
		m.put("t1Value", Market.f2(a.t1));
		m.put("t2Value", Market.f2(a.t2));
		m.put("unclearCheque", Market.f2(a.unclear));
		m.put("unclearCheque2", Market.f2(a.unclear2));
		m.put("onHoldBalance", Market.f2(onHold));
		m.put("availableBalance", Market.f2(available));
		m.put("ledgerBalance", Market.f2(ledger));
		return m;
	}

	/** sessionId|accountId|[code]: the account's holdings, or only the holding of one code. */
	private Map<String, Object> portfolio(Session s, String[] f) {
		Account a = account(s, f.length > 1 ? f[1] : "");
		if (a == null) return error("RTN00004", "No such account");
		String only = f.length > 2 ? Market.trim(f[2]) : "";
		List<Object> list = new ArrayList<>();
		for (Map.Entry<String, double[]> h : a.holdings.entrySet()) {
			if (!only.isEmpty() && !only.equals(h.getKey()) || h.getValue()[0] == 0) continue;
			Map<String, String> st = Market.stock(h.getKey());
			double qty = h.getValue()[0], avg = h.getValue()[1];
			double nominal = st == null ? avg : Market.d(st, "nominal");
			String ccy = st == null ? a.ccy : st.get("currency");
			list.add(Json.map("recordIndex", list.size() + 1, "stockCode", Market.code5(h.getKey()),
					"stockName", st == null ? "" : Market.name(st, s.lang), "stockOnHand", (long) qty,
					"marketValue", Market.f2(qty * nominal), "avgPrice", Market.f3(avg),
					"profitLoss", Market.f2((nominal - avg) * qty), "currency", ccy, "stockCcy", ccy,
					"lastClosingPrice", st == null ? "" : Market.f3(Market.d(st, "prev_close"))));
		}
		return ok("accountId", a.id, "totalRecord", list.size(), "portfolioHoldingList", list);
	}

	// ---- orders ----

	/** sessionId|||: the orders of the login account, newest first. */
	private Map<String, Object> orderBook(Session s) {
		Account a = accounts.get(s.user.accounts.get(0));
		List<Object> list = new ArrayList<>();
		for (int i = a.orders.size() - 1; i >= 0; i--) {
			Map<String, Object> m = orderFields(a.orders.get(i), s);
			m.put("recordIndex", list.size() + 1);
			list.add(m);
		}
		return ok("totalRecord", list.size(), "orderBookList", list);
	}

	/** sessionId|[password|]B/S|code|type|price|qty|goodTillDate|||validity|aon|flag */
	private Map<String, Object> newOrder(Session s, String[] f) {
		int n = f.length;
		if (n < 12) return error("RTN00002", "Incomplete order");
		Account a = accounts.get(s.user.accounts.get(0));
		String password = n >= 13 ? f[1] : "";
		String side = f[n - 11], type = f[n - 9];
		double price = Market.num(f[n - 8]);
		long qty = (long) Market.num(f[n - 7]);
		if (!"Y".equals(s.user.allowTrade)) return error("RTN00201", "Trading is not allowed for this account");
		if ("Y".equals(s.user.transProtect) && !s.user.password.equals(password)) return error("RTN00100", "Wrong password");
		Map<String, String> st = Market.stock(f[n - 10]);
		String bad = check(st, side, type, price, qty);
		if (bad != null) return error(bad, message(bad));
		Order o = new Order();
		o.side = side;
		o.code = Market.trim(st.get("code"));
		o.type = type;
		o.price = type.equals("A") ? 0 : price;
		o.qty = o.initQty = qty;
		o.datetime = Market.now("yyyyMMddHHmmss");
		String gtd = f[n - 6].split(",")[0].trim();
		o.gtd = gtd.matches("\\d{8}") ? gtd : today();
		o.validity = f[n - 3].equals("GTN") ? "GTN" : "GFD";
		o.aon = f[n - 2].equals("Y") ? "Y" : "N";
		o.channel = "MMT";
		if (!marketOpen() && o.validity.equals("GFD")) return error("HT00201", "The market is closed");
		String funds = funds(a, o);
		if (funds != null) return error(funds, message(funds));
		o.ref = String.valueOf(nextRef++);
		o.refId = "OR" + o.ref;
		o.status = "QUEUING";
		a.orders.add(o);
		match(a);
		// Outside trading hours a day order is refused (HT00201: the app offers to resend it as GTN) and
		// a GTN order waits for the next session (MCS00403).
		return ok("returnCode", marketOpen() ? "RTN00000" : "MCS00403", "refNum", o.ref, "orderRefId", o.refId, "status", o.status);
	}

	/** sessionId|refNumber|orderRefId|code|price|qty: a new price and total quantity for a queuing order. */
	private Map<String, Object> modifyOrder(Session s, String[] f) {
		if (f.length < 6) return error("RTN00002", "Incomplete request");
		Account a = accounts.get(s.user.accounts.get(0));
		Order o = order(a, f[1]);
		if (o == null) return error("RTN00004", "No such order");
		if (!open(o)) return error("RTN00208", message("RTN00208"));
		if (!Market.trim(f[3]).equals(o.code)) return error("RTN00207", message("RTN00207"));
		Map<String, String> st = Market.stock(o.code);
		double price = o.type.equals("A") ? 0 : Market.num(f[4]);
		long qty = (long) Market.num(f[5]);
		String bad = check(st, o.side, o.type, price, qty);
		if (bad == null && qty <= o.exeQty()) bad = "RTN00204";
		if (bad != null) return error(bad, message(bad));
		double oldPrice = o.price;
		long oldQty = o.qty;
		o.price = price;
		o.qty = qty;
		String funds = funds(a, o);
		if (funds != null) {
			o.price = oldPrice;
			o.qty = oldQty;
			return error(funds, message(funds));
		}
		match(a);
		return ok("refNum", o.ref, "status", o.status);
	}

	/** sessionId|refNumber|code */
	private Map<String, Object> cancelOrder(Session s, String[] f) {
		Account a = accounts.get(s.user.accounts.get(0));
		Order o = f.length > 1 ? order(a, f[1]) : null;
		if (o == null) return error("RTN00004", "No such order");
		if (!open(o)) return error("RTN00208", message("RTN00208"));
		o.status = o.exeQty() > 0 ? "PARTIALLY_FILLED_COMPLETED" : "CANCELLED";
		return ok("refNum", o.ref, "status", o.status);
	}

	/** sessionId|B/S|code|type|price|qty: the charges of a prospective order, from the fee table. */
	private Map<String, Object> orderCharges(Session s, String[] f) {
		if (f.length < 6) return error("RTN00002", "Incomplete request");
		Account a = accounts.get(s.user.accounts.get(0));
		Map<String, String> st = Market.stock(f[2]);
		if (st == null) return error("RTN00207", message("RTN00207"));
		double price = Market.num(f[4]);
		if (price == 0) price = Market.d(st, f[1].equals("B") ? "ask" : "bid");
		long qty = (long) Market.num(f[5]);
		double amount = price * qty;
		Map<String, Object> m = ok();
		double charges = 0;
		for (Map.Entry<String, Double> c : charges(amount).entrySet()) {
			m.put(c.getKey(), Market.f2(c.getValue()));
			charges += c.getValue();
		}
		double net = f[1].equals("B") ? amount + charges : amount - charges;
		double rate = rate(st.get("code"), a.ccy);
		m.put("netCharge", Market.f2(charges));
		m.put("tradeTransAmount", Market.f2(amount));
		m.put("tradeNetAmount", Market.f2(net));
		m.put("transAmount", Market.f2(amount * rate));
		m.put("netAmount", Market.f2(net * rate));
		m.put("ccy", a.ccy);
		m.put("tradeCcy", st.get("currency"));
		m.put("marketCode", "HK");
		return m;
	}

	/** sessionId|refNumber|orderRefId: one order with its trades. */
	private Map<String, Object> orderDetails(Session s, String[] f) {
		Account a = accounts.get(s.user.accounts.get(0));
		Order o = f.length > 1 ? order(a, f[1]) : null;
		if (o == null) return error("RTN00004", "No such order");
		List<Object> list = new ArrayList<>();
		for (Trade t : o.trades)
			list.add(Json.map("recordIndex", list.size() + 1, "tradeRef", t.ref, "exePrice", Market.f3(t.price),
					"tradeQty", t.qty, "exeTime", t.time, "counterBroker", t.broker));
		Map<String, Object> m = ok();
		m.putAll(orderFields(o, s));
		m.put("recordIndex", 1);
		m.put("tradeRef", o.ref);
		m.put("remark", "");
		m.put("totalRecord", list.size());
		m.put("orderDetailsTradeList", list);
		return m;
	}

	/** sessionId|accountId|days: the account's trades of the last days, today included (1 = today only), newest first. */
	private Map<String, Object> tradeHistory(Session s, String[] f) {
		Account a = account(s, f.length > 1 ? f[1] : "");
		if (a == null) return error("RTN00004", "No such account");
		int days = f.length > 2 ? (int) Market.num(f[2]) : 1;
		String from = LocalDate.now().minusDays(Math.max(days, 1) - 1).format(DateTimeFormatter.BASIC_ISO_DATE);
		List<Trade> trades = new ArrayList<>(a.trades);
		trades.sort((x, y) -> y.time.compareTo(x.time));
		List<Object> list = new ArrayList<>();
		for (Trade t : trades) {
			if (t.time.compareTo(from) < 0) continue;
			Map<String, String> st = Market.stock(t.code);
			list.add(Json.map("recordIndex", list.size() + 1, "tradeRef", t.ref, "refNumber", t.orderRef,
					"orderType", t.side, "stockCode", Market.code5(t.code), "stockName", st == null ? "" : Market.name(st, s.lang),
					"exePrice", Market.f3(t.price), "tradeQty", t.qty, "orderDatetime", t.orderTime, "exeTime", t.time));
		}
		return ok("accountId", a.id, "totalRecord", list.size(), "tradeHistList", list);
	}

	// ---- order rules ----

	/** Why an order cannot be placed (an error code), or null: unknown stock, order type, price step, lot. */
	private String check(Map<String, String> st, String side, String type, double price, long qty) {
		if (st == null) return "RTN00207";
		if (!side.equals("B") && !side.equals("S")) return "RTN00202";
		if (!Arrays.asList("L", "E", "S", "A", "I", "O", "P").contains(type)) return "RTN00202";
		if (!type.equals("A") && !Market.onGrid(Market.spreadType(st), price)) return "RTN00203";
		long lot = Market.l(st, "lot");
		if (qty <= 0 || lot > 0 && qty % lot != 0) return "RTN00204";
		return null;
	}

	/** Why the account cannot pay for (buy) or deliver (sell) an order's open quantity with its other open orders, or null. */
	private String funds(Account a, Order o) {
		if (o.side.equals("B")) {
			double need = 0;
			for (Order x : a.orders) if (x != o && x.side.equals("B") && open(x)) need += (x.qty - x.exeQty()) * orderPrice(x) * rate(x.code, a.ccy);
			double amount = (o.qty - o.exeQty()) * orderPrice(o);
			double cost = amount;
			for (double c : charges(amount).values()) cost += c;
			need += cost * rate(o.code, a.ccy);
			double tValue = 0;
			for (Trade t : a.trades) if (t.time.startsWith(today())) tValue += t.net;
			double power = a.cash + tValue + a.t1 + a.t2 - a.unclear - a.unclear2 + a.credit;
			if (need > power + 1e-6) return "RTN00205";
		} else {
			double[] h = a.holdings.get(o.code);
			long held = h == null ? 0 : (long) h[0];
			long selling = 0;
			for (Order x : a.orders) if (x != o && x.side.equals("S") && x.code.equals(o.code) && open(x)) selling += x.qty - x.exeQty();
			if (o.qty - o.exeQty() + selling > held) return "RTN00206";
		}
		return null;
	}

	/** Fills every open order at or through the data's ask (buy) or bid (sell), at that price, while the market is open. */
	private void match(Account a) {
		if (a == null || !marketOpen()) return;
		for (Order o : a.orders) {
			if (!open(o)) continue;
			Map<String, String> st = Market.stock(o.code);
			if (st == null) continue;
			double quote = Market.d(st, o.side.equals("B") ? "ask" : "bid");
			if (quote <= 0) continue;
			boolean fills = o.type.equals("A") || (o.side.equals("B") ? o.price >= quote - 1e-9 : o.price <= quote + 1e-9);
			if (!fills) continue;
			trade(a, o, quote, o.qty - o.exeQty(), Market.now("yyyyMMddHHmmss"), true);
			o.status = "COMPLETELY_FILLED";
		}
	}

	/** Records a fill of an order; with book, also moves the holding and the day's cash. */
	private Trade trade(Account a, Order o, double price, long qty, String time, boolean book) {
		Trade t = new Trade();
		t.ref = "T" + o.ref + "-" + (o.trades.size() + 1);
		t.orderRef = o.ref;
		t.refId = o.refId;
		t.side = o.side;
		t.code = o.code;
		t.price = price;
		t.qty = qty;
		t.time = time;
		t.orderTime = o.datetime;
		t.broker = counterBroker(o.code, o.side);
		double amount = price * qty, charges = 0;
		for (double c : charges(amount).values()) charges += c;
		t.net = (o.side.equals("B") ? -(amount + charges) : amount - charges) * rate(o.code, a.ccy);
		o.trades.add(t);
		a.trades.add(t);
		if (book) {
			double[] h = a.holdings.computeIfAbsent(o.code, k -> new double[2]);
			if (o.side.equals("B")) {
				h[1] = (h[0] * h[1] + amount) / (h[0] + qty);
				h[0] += qty;
			} else {
				h[0] -= qty;
			}
		}
		return t;
	}

	/** The fee table's charges on an amount: key → amount after its rate, minimum, maximum and rounding. */
	private Map<String, Double> charges(double amount) {
		Map<String, Double> m = new LinkedHashMap<>();
		for (Map<String, String> r : Data.table("fees")) {
			double c = amount * Market.d(r, "rate");
			if (amount > 0 && !r.get("min").isEmpty()) c = Math.max(c, Market.d(r, "min"));
			if (!r.get("max").isEmpty()) c = Math.min(c, Market.d(r, "max"));
			c = r.get("round_up").equals("Y") ? Math.ceil(c - 1e-9) : Math.round(c * 100) / 100.0;
			m.put(r.get("key"), c);
		}
		return m;
	}

	/** The broker first in the data's queue on the other side (best ask for a buy, best bid for a sell), or "0". */
	private static String counterBroker(String code, String side) {
		for (Map<String, String> r : Data.table("depth"))
			if (Market.trim(r.get("code")).equals(code) && r.get("level").equals("1")) {
				String b = r.get(side.equals("B") ? "ask_brokers" : "bid_brokers").split(";")[0];
				return b.isEmpty() ? "0" : b;
			}
		return "0";
	}

	/** Whether now is within the trading hours of market.csv (open, close as HH:mm). */
	private static boolean marketOpen() {
		String now = Market.now("HH:mm");
		for (Map<String, String> r : Data.table("market"))
			if (now.compareTo(r.get("open")) >= 0 && now.compareTo(r.get("close")) < 0) return true;
		return false;
	}

	private static boolean open(Order o) {
		return o.status.equals("QUEUING") || o.status.equals("PARTIALLY FILLED");
	}

	private static double orderPrice(Order o) {
		if (o.price > 0) return o.price;
		Map<String, String> st = Market.stock(o.code);
		return st == null ? 0 : Market.d(st, o.side.equals("B") ? "ask" : "bid");
	}

	private static double rate(String code, String ccy) {
		Map<String, String> st = Market.stock(code);
		return st == null ? 1 : Market.rate(st.get("currency"), ccy);
	}

	private Map<String, Object> orderFields(Order o, Session s) {
		Map<String, String> st = Market.stock(o.code);
		return Json.map("orderType", o.side, "stockCode", Market.code5(o.code), "stockName", st == null ? "" : Market.name(st, s.lang),
				"orderPrice", Market.f3(o.price), "orderQty", o.qty, "avgExePrice", Market.f3(o.avgPrice()), "exeQty", o.exeQty(),
				"status", o.status, "stockCcy", st == null ? "" : st.get("currency"), "queueType", o.type,
				"orderDatetime", o.datetime, "goodTillDate", o.gtd, "refNumber", o.ref, "allOrNothing", o.aon,
				"condition", "", "triggerPrice", "", "validityType", o.validity, "initQty", o.initQty,
				"changedQty", o.qty - o.initQty, "orderRefId", o.refId, "orderSubStatus", "", "orderChannel", o.channel);
	}

	private static String message(String code) {
		switch (code) {
		case "RTN00202": return "Invalid order type";
		case "RTN00203": return "Invalid price";
		case "RTN00204": return "Invalid quantity";
		case "RTN00205": return "Insufficient purchasing power";
		case "RTN00206": return "Insufficient stock holding";
		case "RTN00207": return "Invalid stock code";
		case "RTN00208": return "The order cannot be changed";
		default: return "";
		}
	}

	// ---- helpers ----

	private Session session(String sid) {
		Session s = sessions.get(sid);
		if (s == null) return null;
		long now = System.currentTimeMillis();
		if (now - s.seen > SESSION_MINUTES * 60000) {
			sessions.remove(sid);
			return null;
		}
		s.seen = now;
		return s;
	}

	/** One of the session user's accounts; an empty id means the login account. */
	private Account account(Session s, String id) {
		if (id == null || id.isEmpty()) id = s.user.accounts.get(0);
		return s.user.accounts.contains(id) ? accounts.get(id) : null;
	}

	private static Order order(Account a, String ref) {
		for (Order o : a.orders) if (o.ref.equals(ref)) return o;
		return null;
	}

	private static Map<String, String> version(String name) {
		for (Map<String, String> r : Data.table("versions")) if (r.get("name").equals(name)) return r;
		return null;
	}

	/** Compares dotted version numbers part by part; a part that is not a number counts as 0. */
	static int compare(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length ? (int) Market.num(x[i].replaceAll("\\D.*", "")) : 0;
			int q = i < y.length ? (int) Market.num(y[i].replaceAll("\\D.*", "")) : 0;
			if (p != q) return Integer.compare(p, q);
		}
		return 0;
	}

	static String today() {
		return LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE);
	}

	/** Today and the next four weekdays, as yyyyMMdd. */
	static List<String> goodTillDates() {
		List<String> l = new ArrayList<>();
		for (LocalDate d = LocalDate.now(); l.size() < 5; d = d.plusDays(1))
			if (l.isEmpty() || d.getDayOfWeek() != DayOfWeek.SATURDAY && d.getDayOfWeek() != DayOfWeek.SUNDAY)
				l.add(d.format(DateTimeFormatter.BASIC_ISO_DATE));
		return l;
	}

	private String token() {
		return String.format("%016x", random.nextLong());
	}

	private static Map<String, Object> ok(Object... kv) {
		Map<String, Object> m = Json.map("returnCode", "RTN00000");
		m.putAll(Json.map(kv));
		return m;
	}

	private static Map<String, Object> error(String code, String text) {
		return Json.map("errorCode", code, "errorMessage", text);
	}
}
