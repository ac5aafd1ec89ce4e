/*
 * Adapts Java serialization to Spring Data Redis by passing both directions to one
 * JDKSerializerUtils. null passes through as null, and that class's IllegalArgumentException
 * propagates unchanged.
 */
package com.dalvonor.inf.redis.ext.serializer;

import com.dalvonor.inf.redis.ext.utils.JDKSerializerUtils;

import org.springframework.data.redis.serializer.RedisSerializer;
import org.springframework.data.redis.serializer.SerializationException;

/**
 * Spring Data RedisSerializer over Java serialization.
 */
public class JdkSerializer implements RedisSerializer<Object> {

	private final JDKSerializerUtils jdk = new JDKSerializerUtils();

	@Override
	public byte[] serialize(Object obj) throws SerializationException {
		return jdk.serialize(obj);
	}

	@Override
	public Object deserialize(byte[] bytes) throws SerializationException {
		return jdk.deserialize(bytes);
	}
}
