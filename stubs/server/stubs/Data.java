// Stand-in servers' data: reads the CSV tables of stubs/data (first row = column names).
package stubs;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Data {
	/** The data folder: the system property stubs.data, else stubs/data under the working directory. */
	static Path dir() {
		return Paths.get(System.getProperty("stubs.data", "stubs/data"));
	}

	/** Rows of stubs/data/NAME.csv, each a map from column name to value; no quoting, "" for a missing value. */
	public static List<Map<String, String>> table(String name) {
		List<Map<String, String>> rows = new ArrayList<>();
		try {
			List<String> lines = Files.readAllLines(dir().resolve(name + ".csv"), StandardCharsets.UTF_8);
			String[] head = lines.get(0).split(",", -1);
			for (String line : lines.subList(1, lines.size())) {
				if (line.isEmpty()) continue;
				String[] v = line.split(",", -1);
				Map<String, String> row = new LinkedHashMap<>();
				for (int i = 0; i < head.length; i++) row.put(head[i], i < v.length ? v[i] : "");
				rows.add(row);
			}
		} catch (IOException e) {
			throw new IllegalStateException("cannot read " + name + ".csv", e);
		}
		return rows;
	}

	private Data() {}
}
