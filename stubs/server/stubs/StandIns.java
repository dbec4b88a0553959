// The stand-in program: starts the stand-ins for the app's servers on 127.0.0.1, answering from stubs/data:
// the trade API (TradeServer, HTTP 18001), the content, login-side and quote server (ContentServer, HTTP 18002)
// and the quote feed (FeedServer, TCP 18003). Ports can be moved with -Dstubs.tradePort, -Dstubs.contentPort
// and -Dstubs.feedPort; the data folder with -Dstubs.data.
package stubs;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class StandIns {
	static final int TRADE_PORT = Integer.getInteger("stubs.tradePort", 18001);
	static final int CONTENT_PORT = Integer.getInteger("stubs.contentPort", 18002);
	static final int FEED_PORT = Integer.getInteger("stubs.feedPort", 18003);

	/** Feed login tokens issued by the iqtoken address, each to the user id it was issued to. */
	public static final Map<String, String> feedTokens = new ConcurrentHashMap<>();

	public static FeedServer feed;
	private static TradeServer trade;
	private static ContentServer content;

	/** Starts the three servers once; later calls do nothing until stop(). */
	public static synchronized void start() {
		if (feed != null) return;
		try {
			feed = new FeedServer(FEED_PORT);
			feed.start();
			trade = new TradeServer(TRADE_PORT);
			trade.start();
			content = new ContentServer(CONTENT_PORT);
			content.start();
		} catch (RuntimeException e) {
			stop();
			throw e;
		}
	}

	public static synchronized void stop() {
		if (content != null) content.stop();
		if (trade != null) trade.stop();
		if (feed != null) feed.stop();
		content = null;
		trade = null;
		feed = null;
		feedTokens.clear();
	}

	public static void main(String[] args) throws InterruptedException {
		start();
		System.out.println("stand-ins: trade http://127.0.0.1:" + TRADE_PORT + "/trading-api, content http://127.0.0.1:"
				+ CONTENT_PORT + ", feed 127.0.0.1:" + FEED_PORT + ", data " + Data.dir().toAbsolutePath());
		Thread.currentThread().join();
	}

	private StandIns() {}
}
