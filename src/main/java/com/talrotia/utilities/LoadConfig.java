package com.talrotia.utilities;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Reads the .properties files packed at the root of the class path, as UTF-8. A missing or
 * unreadable file gives an empty map, never null. Keys keep their order in the file.
 */
public class LoadConfig {
	
	/**
	 * Every key of the file with its value.
	 */
	public static Map<String, String> readValues(String fileName) {
		final Map<String, String> values = new LinkedHashMap<String, String>();
		InputStream is = LoadConfig.class.getClassLoader().getResourceAsStream(fileName);
		if (is == null) {
			return values;
		}
		// Properties keeps no order, so each pair is copied out as load reads it.
		Properties properties = new Properties() {
			@Override
			public synchronized Object put(Object key, Object value) {
				values.put((String) key, (String) value);
				return super.put(key, value);
			}
		};
		try {
			properties.load(new InputStreamReader(is, "UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
			}
		}
		return values;
	}
	
	/**
	 * token_url.properties: urlString is the token server.
	 */
	public static Map<String, String> readTokenUrl(String fileName) {
		return readValues(fileName);
	}
	
	/**
	 * news_url.properties, news_content_url.properties and comm.properties: urlString is the
	 * server, the other keys are the form fields sent to it.
	 */
	public static Map<String, String> readNewsUrl(String fileName) {
		return readValues(fileName);
	}
	
	/**
	 * Splits each value on commas: "DoubleFormatter=34,40" gives DoubleFormatter -> ["34","40"].
	 */
	public static Map<String, String[]> construct(Map<String, String> map) {
		Map<String, String[]> result = new LinkedHashMap<String, String[]>();
		for (Map.Entry<String, String> entry : map.entrySet()) {
			String[] ids = entry.getValue().split(",");
			for (int i = 0; i < ids.length; i++) {
				ids[i] = ids[i].trim();
			}
			result.put(entry.getKey(), ids);
		}
		return result;
	}
}
