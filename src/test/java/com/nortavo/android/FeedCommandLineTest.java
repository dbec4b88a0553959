package com.nortavo.android;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import stubs.StandIns;

/**
 * com.talrotia.network.tcp.Test run with `java` and the build's class path, as the README
 * says, against the stand-in feed that login.properties leads to (the stand-ins run in the tests'
 * sandbox: the same configuration as the other tests, so that there is one sandbox and one set of
 * stand-ins).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeedCommandLineTest {
	/** Runs the client with an IQ login and password; its output up to its "over", or to its end. */
	private static List<String> run(String password) throws Exception {
		StandIns.start();
		Process p = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
				System.getProperty("java.class.path"), "com.talrotia.network.tcp.Test", "iq1234567", password)
				.redirectErrorStream(true).start();
		CompletableFuture.runAsync(p::destroy, CompletableFuture.delayedExecutor(60, TimeUnit.SECONDS));
		List<String> lines = new ArrayList<String>();
		try (BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8))) {
			// it keeps the link open once it has asked: read up to its "over"
			for (String line; (line = out.readLine()) != null && !line.equals("over");) lines.add(line);
		} finally {
			p.destroy();
		}
		return lines;
	}

	@Test
	public void theCommandLineClientLogsInAndAsksForCode1() throws Exception {
		List<String> lines = run("iqpw1234567");
		assertTrue(lines.toString(), lines.contains("Login success"));
		assertTrue(lines.toString(), lines.contains("3 ready"));
		assertTrue(lines.toString(), lines.stream().anyMatch(l -> l.matches("add : -1,1,\\d+,2,1,(34\\|2|2\\|34)")));
	}

	@Test
	public void aWrongPasswordIsRefused() throws Exception {
		List<String> lines = run("not-the-password");
		assertTrue(lines.toString(), lines.contains("The feed's login was refused: error"));
	}
}
