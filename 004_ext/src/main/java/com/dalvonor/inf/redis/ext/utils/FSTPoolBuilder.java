/*
 * Builds an Apache Commons pool of FST serialization configurations, so callers can borrow and
 * return configurations created by the supplied factory.
 */
package com.dalvonor.inf.redis.ext.utils;

import de.ruedigermoeller.serialization.FSTConfiguration;

import org.apache.commons.pool2.ObjectPool;
import org.apache.commons.pool2.PooledObjectFactory;
import org.apache.commons.pool2.impl.GenericObjectPool;
import org.apache.commons.pool2.impl.GenericObjectPoolConfig;

class FSTPoolBuilder {

    public ObjectPool<FSTConfiguration> builder(PooledObjectFactory<FSTConfiguration> factory, GenericObjectPoolConfig config) {
        // Each call creates a separate pool; the factory makes the configurations, and the config
        // sets the pool's size and borrowing limits.
        return new GenericObjectPool(factory, config);
    }
}
