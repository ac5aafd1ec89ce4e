/*
 * Pairs a Hibernate cache key with its namespaced region name; RedisCache serializes this pair and
 * hashes the bytes, so equal keys in different regions lead to different Redis keys.
 */
package com.dalvonor.inf.redis.ext.hibernate3;

import java.io.Serializable;

/**
 * Key of Hibernate L2Cache used in Redis.
 * 
 * 
 */
class RedisKey implements Serializable {

	private static final long serialVersionUID = -2268007406712771874L;
	private Object key;
	private String regionName;
	
	public RedisKey(Object key,String regionName) {
		this.key = key;
		this.regionName = regionName;
	}

	public Object getKey() {
		return key;
	}

	public String getRegionName() {
		return regionName;
	}

	public void setKey(Object key) {
		this.key = key;
	}

	public void setRegionName(String regionName) {
		this.regionName = regionName;
	}
}
