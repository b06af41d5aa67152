/*
 * Backend stand-in (the app's own server is not available): the in-memory store, tables of JSON
 * rows seeded from seed.json beside this folder; reset() goes back to the seed.
 */
package server;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class Store {
	public static final ObjectMapper JSON = new ObjectMapper();

	private static final File SEED = new File(System.getProperty("prinovia.seed", "stubs/server/seed.json"));

	private final Map<String, ArrayNode> tables = new HashMap<>();
	/** Uploaded images by their path under the image base. */
	public final Map<String, byte[]> uploads = new HashMap<>();
	/** The last SMS code sent to each phone. */
	public final Map<String, String> verifyCodes = new HashMap<>();

	Store() {
		reset();
	}

	public synchronized void reset() {
		tables.clear();
		uploads.clear();
		verifyCodes.clear();
		try {
			JsonNode seed = JSON.readTree(SEED);
			for (Iterator<Map.Entry<String, JsonNode>> it = seed.fields(); it.hasNext();) {
				Map.Entry<String, JsonNode> table = it.next();
				if (table.getValue().isArray()) {
					tables.put(table.getKey(), (ArrayNode) table.getValue());
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException("cannot read " + SEED.getAbsolutePath(), e);
		}
	}

	public synchronized ArrayNode table(String name) {
		return tables.computeIfAbsent(name, k -> JSON.createArrayNode());
	}

	/** The first row whose field has the value, or null. */
	public synchronized ObjectNode find(String table, String field, String value) {
		for (JsonNode row : table(table)) {
			if (value.equals(row.path(field).asText())) {
				return (ObjectNode) row;
			}
		}
		return null;
	}

	public synchronized List<ObjectNode> where(String table, String field, String value) {
		List<ObjectNode> rows = new ArrayList<>();
		for (JsonNode row : table(table)) {
			if (value.equals(row.path(field).asText())) {
				rows.add((ObjectNode) row);
			}
		}
		return rows;
	}

	/** Adds the row with the next free id, which it returns. */
	public synchronized String insert(String table, ObjectNode row) {
		int max = 0;
		for (JsonNode r : table(table)) {
			try {
				max = Math.max(max, Integer.parseInt(r.path("id").asText()));
			} catch (NumberFormatException e) {
				// an id that is no number does not count
			}
		}
		String id = String.valueOf(max + 1);
		row.put("id", id);
		table(table).add(row);
		return id;
	}

	/** Now, in Unix seconds, as the app expects times. */
	public static String now() {
		return String.valueOf(System.currentTimeMillis() / 1000);
	}
}
