package com.dalvonor.inf.redis.ext.hibernate3;

import com.dalvonor.inf.redis.ext.utils.FSTUtils;
import com.dalvonor.inf.redis.ext.utils.JsonUtils;
import com.google.common.hash.HashCode;
import com.google.common.hash.HashFunction;
import com.google.common.hash.Hashing;

import java.util.HashMap;
import java.util.Map;

import org.hibernate.cache.Cache;
import org.hibernate.cache.CacheException;
import org.hibernate.cache.Timestamper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import redis.clients.jedis.BinaryJedisCluster;

/**
 * Redis Cache Implementation.
 * 
 * 
 */
public class RedisCache implements Cache {

	private static final Logger log = LoggerFactory.getLogger(RedisCache.class);

	/**
	 * A single FST instance is shared by all regions.
	 */
	private static final FSTUtils fst = new FSTUtils();
	
	private static final HashFunction hf = Hashing.sha256();

	private static final int DEFAULT_TTL_SECONDS = 1800;
	
	private BinaryJedisCluster jedisCluster;

	private String regionName;

	private int timeToLiveSeconds = 0;
	

	public RedisCache(BinaryJedisCluster jedisCluster,String regionName,int timeToLiveSeconds) {
		this.jedisCluster = jedisCluster;
		this.regionName= regionName;
		this.timeToLiveSeconds = timeToLiveSeconds;
	}

	/**
	 * Not supported; only logs a warning.
	 */
	public void clear() throws CacheException {
		// Keys are bare hashes with no region prefix, so the entries of a region cannot be found
		// by pattern.
		log.warn("redis cache don't support clear");
	}

	/**
	 * Delegates to {@link #clear()}.
	 */
	public void destroy() throws CacheException {
		clear();
	}

	/**
	 * Returns a cached data.
	 */
	public Object get(Object key) throws CacheException {
		try {
			if (key == null) {
				return null;
			} else {
				RedisKey objKey = new RedisKey(key,regionName);
				byte[] bytesKey = fst.serialize(objKey);
				// The Redis key is the SHA-256 of the FST-serialised RedisKey(key, region), always
				// 32 bytes. The same id in two regions gives different keys. Lookups only hit if
				// the key serialises to the same bytes every time.
				HashCode hashCode = hf.newHasher().putBytes(bytesKey).hash();
				byte[] bytesValue = jedisCluster.get(hashCode.asBytes());
				
				if (log.isDebugEnabled()) {
					log.debug("get value,key's hashCode={}",hashCode.toString());
					log.debug("get value,key={}",JsonUtils.toJSONString(objKey));
				}
				
				return fst.deserialize(bytesValue);
			}
		} catch (Exception e) {
			// Any failure, including serialisation, reaches Hibernate as a CacheException.
			throw new CacheException(e);
		}
	}

	/**
	 * Gets this cached in memory of the element, not supported
	 */
	public long getElementCountInMemory() {
		// -1 marks the count as unavailable.
		return -1;
	}

	/**
	 * Gets the number of cached disk element, not supported
	 */
	public long getElementCountOnDisk() {
		return -1;
	}

	/**
	 * Gets the name of the cache, further, we refer to the name of the area: the name Hibernate
	 * gave, without the namespace that only keeps the keys of apps apart.
	 */
	public String getRegionName() {
		return regionName.substring(regionName.lastIndexOf('@') + 1);
	}

	/**
	 * Gets the number of bytes occupied by the memory cache, not supported
	 */
	public long getSizeInMemory() {
		return -1;
	}

	/**
	 * The lock timeout, in Timestamper units: 60 seconds.
	 */
	public int getTimeout() {
		return Timestamper.ONE_MS * 60000;
	}

	/**
	 * No-op; locking is not supported.
	 */
	public void lock(Object key) throws CacheException {
		
	}

	/**
	 * Get an incremental timestamps
	 */
	public long nextTimestamp() {
		return Timestamper.next();
	}

	/**
	 * Stores the value under the hashed key with the configured time to live.
	 */
	public void put(Object key, Object value) throws CacheException {
		try {
			if (key == null) {
				return;
			}
			
			RedisKey objKey = new RedisKey(key,regionName);
			byte[] bytesKey = fst.serialize(objKey);
			HashCode hashCode = hf.newHasher().putBytes(bytesKey).hash();
			log.info("put value, key's hashCode={}",hashCode.toString());
			byte[] bytesValue = fst.serialize(value);
			// Every put, including update, restarts the expiry. A TTL of zero or less means unset,
			// so 1800 seconds is used.
			jedisCluster.setex(hashCode.asBytes(), timeToLiveSeconds > 0 ? timeToLiveSeconds : DEFAULT_TTL_SECONDS, bytesValue);
			
			if (log.isDebugEnabled()) {
				log.debug("put value,key={},value={}",JsonUtils.toJSONString(objKey),JsonUtils.toJSONString(value));
			}
		}catch (Exception e) {
			throw new CacheException(e);
		}
	}

	public Object read(Object key) throws CacheException {
		return get(key);
	}

	/**
	 * Remove a cached data
	 */
	public void remove(Object key) throws CacheException {
		try {
			if (key == null) {
				return;
			}
			
			RedisKey objKey = new RedisKey(key,regionName);
			
			byte[] bytesKey = fst.serialize(objKey);
			HashCode hashCode = hf.newHasher().putBytes(bytesKey).hash();
			log.info("remove value, key's hashCode={}",hashCode.toString());
			jedisCluster.del(hashCode.asBytes());
			
			if (log.isDebugEnabled()) {
				log.debug("remove value,key={}",JsonUtils.toJSONString(objKey));
			}
		}catch (Exception e) {
			throw new CacheException(e);
		}
	}

	/**
	 * Not supported; logs a warning and returns an empty map.
	 */
	public Map toMap() {
		log.warn("redis cache don't support to map");
		return new HashMap();
	}

	/**
	 * No-op; locking is not supported.
	 */
	public void unlock(Object key) throws CacheException {
		
	}

	/**
	 * Same as {@link #put(Object, Object)}.
	 */
	public void update(Object key, Object value) throws CacheException {
		put(key, value);
	}

}
