/*
 * Keeps one lazily created Jackson mapper for the app and parses JSON text into typed objects
 * through it.
 */
package cn.prinovia.app.utils;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

/**
 * The shared Jackson mapper; keys without a field are skipped.
 */
public class ObjectMapperUtil extends ObjectMapper {
	private static final long serialVersionUID = 1L;

	private static ObjectMapperUtil instance;

	private ObjectMapperUtil() {
		configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
	}

	/**
	 * synchronized so that two threads cannot each create a mapper on first use.
	 */
	public static synchronized ObjectMapperUtil getInstance() {
		if (instance == null) {
			instance = new ObjectMapperUtil();
		}
		return instance;
	}

	/**
	 * Null when the text does not parse.
	 */
	public static <T> T getObjects(String json, TypeReference<T> type) {
		try {
			return getInstance().readValue(json, type);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
