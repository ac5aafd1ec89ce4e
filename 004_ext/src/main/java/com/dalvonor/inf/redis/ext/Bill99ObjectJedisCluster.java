package com.dalvonor.inf.redis.ext;

import com.dalvonor.inf.redis.ext.utils.FSTUtils;
import com.dalvonor.inf.redis.ext.utils.SerializerInterface;

import redis.clients.jedis.BinaryJedisCluster;

/**
 * 实现JedisCluster方法
 * 
 * 
 */
public class Bill99ObjectJedisCluster {

	private BinaryJedisCluster binaryJedisCluster;
	private SerializerInterface serializer;

	public Bill99ObjectJedisCluster(BinaryJedisCluster binaryJedisCluster,
			SerializerInterface serializer) {
		this.binaryJedisCluster = binaryJedisCluster;
		// With no serializer, FST is used for both keys and values. Readers must use the same
		// serializer as writers, or keys will not match.
		this.serializer = (serializer == null) ? new FSTUtils() : serializer;
	}

	/**
	 * Set the string value as value of the key. The string can't be longer than
	 * 1073741824 bytes (1 GB).
	 * <p>
	 * Time complexity: O(1)
	 * 
	 * @param key
	 * @param value
	 * @return Status code reply
	 */
	public String set(final Object key, final Object value) {

		byte[] bkey = serializer.serialize(key);
		byte[] bvalue = serializer.serialize(value);

		return binaryJedisCluster.set(bkey, bvalue);
	}

	/**
	 * Set the string value as value of the key. The string can't be longer than
	 * 1073741824 bytes (1 GB).
	 * <p>
	 * Time complexity: O(1)
	 * 
	 * @param key
	 * @param value
	 * @param seconds
	 *            timeout
	 * @return Status code reply
	 */
	public String set(final Object key, final int seconds, final Object value) {

		byte[] bkey = serializer.serialize(key);
		byte[] bvalue = serializer.serialize(value);

		// Stored with an expiry of the given seconds, so the key disappears once that time passes.
		return binaryJedisCluster.setex(bkey, seconds, bvalue);

	}

	/**
	 * Get the value of the specified key, deserialized and cast to String.
	 * <p>
	 * Time complexity: O(1)
	 * 
	 * @param key
	 * @return Bulk reply
	 */
	public String get(final Object key) {

		byte[] bkey = serializer.serialize(key);
		byte[] bvalue = binaryJedisCluster.get(bkey);

		// Throws ClassCastException if the stored value is not a String.
		return (String) serializer.deserialize(bvalue);
	}

}
