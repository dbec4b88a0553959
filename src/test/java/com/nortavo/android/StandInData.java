package com.nortavo.android;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

/**
 * A copy of the stand-ins' data (stubs/data) that a test may change: the stand-ins read it (they
 * take the folder from the system property stubs.data on each read) until close().
 */
final class StandInData implements AutoCloseable {
	private final String was = System.getProperty("stubs.data");
	final Path dir = Files.createTempDirectory("stubs-data");

	StandInData() throws IOException {
		try (Stream<Path> files = Files.list(Paths.get(was == null ? "stubs/data" : was))) {
			for (Path f : (Iterable<Path>) files::iterator)
				Files.copy(f, dir.resolve(f.getFileName()), StandardCopyOption.COPY_ATTRIBUTES);
		}
		System.setProperty("stubs.data", dir.toString());
	}

	/** Replaces a text in a table, e.g. a user's rights in users.csv. */
	void edit(String table, String from, String to) throws IOException {
		Path f = dir.resolve(table + ".csv");
		Files.writeString(f, Files.readString(f).replace(from, to));
	}

	/** Replaces a whole table. */
	void write(String table, String csv) throws IOException {
		Files.writeString(dir.resolve(table + ".csv"), csv);
	}

	@Override
	public void close() {
		if (was == null) System.clearProperty("stubs.data");
		else System.setProperty("stubs.data", was);
	}
}
