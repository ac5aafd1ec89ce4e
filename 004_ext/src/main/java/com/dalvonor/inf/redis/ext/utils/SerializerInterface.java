package com.dalvonor.inf.redis.ext.utils;

/**
 * Turns objects into the bytes stored in Redis and back. null stays null both ways.
 */
public interface SerializerInterface {

	byte[] serialize(Object obj);

	Object deserialize(byte[] bytes);
}
