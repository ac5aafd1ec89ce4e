/*
 * Converts objects to and from Java serialization bytes in memory, passing null through unchanged
 * both ways.
 */
package com.dalvonor.inf.redis.ext.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Java serialization; the objects must be Serializable.
 */
public class JDKSerializerUtils implements SerializerInterface {

	@Override
	public byte[] serialize(Object obj) {
		if (obj == null) {
			return null;
		}
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeObject(obj);
			// Closing flushes the object stream's buffer into bos; reading the bytes before close
			// could miss the tail.
			oos.close();
			return bos.toByteArray();
		} catch (IOException e) {
			// The message names the class of the top-level object, not necessarily the field that
			// failed.
			throw new IllegalArgumentException("serialize error: " + obj.getClass().getName(), e);
		}
	}

	@Override
	public Object deserialize(byte[] bytes) {
		if (bytes == null) {
			return null;
		}
		try {
			ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bytes));
			try {
				return ois.readObject();
			} finally {
				ois.close();
			}
		} catch (Exception e) {
			throw new IllegalArgumentException("deserialize error", e);
		}
	}
}
