package com.dalvonor.inf.redis.ext.utils;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * JSON text of objects, for logs.
 */
public class JsonUtils {

	private static final ObjectMapper mapper = new ObjectMapper();

	/**
	 * Gives the object's toString when it can't be written as JSON.
	 */
	public static String toJSONString(Object obj) {
		try {
			return mapper.writeValueAsString(obj);
		} catch (Exception e) {
			return String.valueOf(obj);
		}
	}
}
