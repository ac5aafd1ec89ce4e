/*
 * Holds one Jedis per thread so code running inside Bill99JedisFactory's intercepted calls can
 * reach the borrowed connection; get throws IllegalArgumentException when nothing is set.
 */
package com.dalvonor.inf.redis.ext;

import redis.clients.jedis.Jedis;

/**
 * Save {@link redis.clients.jedis.Jedis} in ThreadLocal.
 * 
 * 
 */
public final class JedisContext {
	
	private static final ThreadLocal<Jedis> local = new ThreadLocal<Jedis>();
	
	public static final Jedis get() {
		
		Jedis jedis = local.get();
		if(jedis == null) {
			throw new IllegalArgumentException("Can't get a Jedis from ThreadLocal.");
		} 
		
		return jedis;
	}
	
	public static final void set(Jedis jedis) {
		local.set(jedis);
	}
	
	public static final void remove() {
		local.remove();
	}
	
}
