/*
 * Serializes with FST using configurations held in a static Apache Commons pool shared by all
 * instances. Each call borrows one configuration, uses it for a single conversion and returns it
 * in a finally block, so a borrowed configuration serves one caller at a time.
 */
package com.dalvonor.inf.redis.ext.utils;

import de.ruedigermoeller.serialization.FSTConfiguration;

import java.io.Serializable;

import org.apache.commons.pool2.BasePooledObjectFactory;
import org.apache.commons.pool2.ObjectPool;
import org.apache.commons.pool2.PooledObject;
import org.apache.commons.pool2.impl.DefaultPooledObject;
import org.apache.commons.pool2.impl.GenericObjectPoolConfig;

/**
 * FST serialization. FSTConfiguration objects are costly to build, so they are borrowed from one
 * shared pool.
 */
public class FSTUtils implements SerializerInterface {

	/**
	 * Each new pooled object is a default FST configuration, wrapped in a DefaultPooledObject; the
	 * pool uses default GenericObjectPoolConfig limits.
	 */
	private static final ObjectPool<FSTConfiguration> pool = new FSTPoolBuilder().builder(
			new BasePooledObjectFactory<FSTConfiguration>() {
				@Override
				public FSTConfiguration create() {
					return FSTConfiguration.createDefaultConfiguration();
				}

				@Override
				public PooledObject<FSTConfiguration> wrap(FSTConfiguration conf) {
					return new DefaultPooledObject<FSTConfiguration>(conf);
				}
			}, new GenericObjectPoolConfig());

	@Override
	public byte[] serialize(Object obj) {
		if (obj == null) {
			return null;
		}
		FSTConfiguration conf = borrow();
		try {
			// An object that is not Serializable fails here with ClassCastException before FST
			// runs; the configuration is still returned.
			return conf.asByteArray((Serializable) obj);
		} finally {
			giveBack(conf);
		}
	}

	@Override
	public Object deserialize(byte[] bytes) {
		if (bytes == null) {
			return null;
		}
		FSTConfiguration conf = borrow();
		try {
			// Any FST failure, checked or not, becomes IllegalArgumentException.
			return conf.asObject(bytes);
		} catch (Exception e) {
			throw new IllegalArgumentException("deserialize error", e);
		} finally {
			giveBack(conf);
		}
	}

	/**
	 * Checked pool exceptions are rethrown as IllegalStateException, so callers need no throws
	 * clause.
	 */
	private FSTConfiguration borrow() {
		try {
			return pool.borrowObject();
		} catch (Exception e) {
			throw new IllegalStateException("can't borrow a FSTConfiguration", e);
		}
	}

	private void giveBack(FSTConfiguration conf) {
		try {
			pool.returnObject(conf);
		} catch (Exception e) {
			throw new IllegalStateException("can't return a FSTConfiguration", e);
		}
	}
}
