// Stand-in for the app's streaming quote server (the TCP quote feed, 127.0.0.1:18003 in the app's settings): the
// login with a token the content server issued (StandIns.feedTokens), the reference data, heartbeats, quote
// snapshots and pushes, rankings, removes, the duplicate-login and daily-reconnect notices, all from stubs/data
// (FeedData) and the requests (FeedClient).
package stubs;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

public final class FeedServer {
	private final int port;
	private ServerSocket listener;
	private Timer timer;
	private final List<FeedClient> clients = new CopyOnWriteArrayList<>();
	private volatile FeedData data;

	public FeedServer(int port) {
		this.port = port;
	}

	public synchronized void start() {
		if (listener != null) return;
		data = new FeedData();
		try {
			listener = new ServerSocket();
			listener.setReuseAddress(true);
			listener.bind(new InetSocketAddress("127.0.0.1", port));
		} catch (IOException e) {
			throw new IllegalStateException("feed: cannot listen on 127.0.0.1:" + port, e);
		}
		final ServerSocket l = listener;
		Thread accept = new Thread(() -> {
			while (!l.isClosed()) {
				try {
					Socket s = l.accept();
					FeedClient c = new FeedClient(this, s);
					clients.add(c);
					Thread t = new Thread(c, "feed client " + s.getPort());
					t.setDaemon(true);
					t.start();
				} catch (IOException e) {
					// closed by stop()
				}
			}
		}, "feed accept");
		accept.setDaemon(true);
		accept.start();
		timer = new Timer("feed timer", true);
		// heartbeat: the time in ms, every 15 s (the app's own period, HeartBeatProcessor), to every logged-in client
		timer.scheduleAtFixedRate(new TimerTask() {
			public void run() {
				for (FeedClient c : clients)
					if (c.user != null) c.send("0", "", String.valueOf(System.currentTimeMillis()));
			}
		}, 15000, 15000);
		// a change of the data files is pushed to whoever asked for it
		timer.schedule(new TimerTask() {
			public void run() {
				try {
					if (FeedData.stamp() == data.stamp) return;
					data = new FeedData();
					for (FeedClient c : clients)
						if (c.user != null) c.push(data);
				} catch (RuntimeException e) {
					// a file caught mid-write: read again next time
				}
			}
		}, 1000, 1000);
	}

	public synchronized void stop() {
		if (listener == null) return;
		timer.cancel();
		try {
			listener.close();
		} catch (IOException e) {
			// already closed
		}
		listener = null;
		dropClients();
	}

	/** Closes every client's socket; the app notices by the missing heartbeat. */
	public void dropClients() {
		for (FeedClient c : clients) c.close();
	}

	/** The daily-reconnect notice (reqID 10, a line starting with "9") to every logged-in client. */
	public void sendReconnectEnd() {
		for (FeedClient c : clients)
			if (c.user != null) c.send("10", "", "9");
	}

	FeedData data() {
		return data;
	}

	/**
	 * The user of a feed token, or null. An earlier client of the same user gets the duplicate-login notice ("2")
	 * and is closed.
	 */
	String login(FeedClient client, String token) {
		String user = StandIns.feedTokens.get(token);
		if (user == null) return null;
		for (FeedClient c : clients)
			if (c != client && user.equals(c.user)) {
				c.send("8", "", "2");
				c.close();
			}
		return user;
	}

	void gone(FeedClient client) {
		clients.remove(client);
	}
}
