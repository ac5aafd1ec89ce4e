/*
 * Hibernate 3 cache provider whose start reads pool, timeout, TTL and cluster settings from a
 * classpath properties file and opens one BinaryJedisCluster. buildCache shares that client across
 * all regions, handing each RedisCache a region name prefixed with the namespace and an "@", plus
 * the common TTL. stop closes the client. start must run before buildCache, because the client,
 * namespace and TTL are only set there.
 */
package com.dalvonor.inf.redis.ext.hibernate3;

import java.io.InputStream;
import java.util.HashSet;
import java.util.Properties;

import org.hibernate.cache.Cache;
import org.hibernate.cache.CacheException;
import org.hibernate.cache.CacheProvider;
import org.hibernate.cache.Timestamper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import redis.clients.jedis.BinaryJedisCluster;
import redis.clients.jedis.HostAndPort;
import redis.clients.jedis.JedisPoolConfig;

/**
 * Hibernate cache provider backed by a Redis cluster.
 * Pool and cluster settings are read from a properties resource on the classpath.
 * 
 * 
 */
public class RedisCacheProvider implements CacheProvider{
	
	private static final String CACHE_PROVIDER_CONFIG = "hibernate.cache.redis_provider_configuration_file_resource_path";
	private static final String CACHE_PROVIDER_NAMESPACE = "hibernate.cache.redis_provider_namespace";
	private static final Logger log = LoggerFactory.getLogger(RedisCacheProvider.class);
    
	private BinaryJedisCluster jedisCluster;
	private String namespace;
	private int timeToLiveSeconds;
	
	@Override
	public Cache buildCache(String name, Properties properties) throws CacheException {
		// For namespace "shop" and region "Order" the cache gets "shop@Order", which
		// RedisCache.getRegionName cuts back to "Order"; before start the prefix is "null".
		return new RedisCache(jedisCluster,namespace+"@"+name,timeToLiveSeconds);
	}
	
	
	@Override
	public boolean isMinimalPutsEnabledByDefault() {
		return false;
	}
	
	@Override
	public long nextTimestamp() {
		return Timestamper.next();
	}
	
	@Override
	public void start(Properties properties) throws CacheException {
		InputStream is = null;
		JedisPoolConfig jedisPoolConfig = new JedisPoolConfig();
		try {
			namespace = properties.getProperty(CACHE_PROVIDER_NAMESPACE,"default_namespace");
			String resource = properties.getProperty(CACHE_PROVIDER_CONFIG,"/redis_config.properties");
			is = RedisCacheProvider.class.getResourceAsStream(resource);
			Properties p = new Properties();
			p.load(is);
			
			String redisClusters = p.getProperty("redisClusters");
			// No default here: a missing blockWhenExhausted reads as false, because
			// Boolean.valueOf(null) is false.
			boolean blockWhenExhausted = Boolean.valueOf(p.getProperty("blockWhenExhausted"));
			int maxTotal = Integer.valueOf(p.getProperty("maxTotal","10"));
			int maxIdle = Integer.valueOf(p.getProperty("maxIdle","3"));
			int minIdle = Integer.valueOf(p.getProperty("minIdle","3"));
			int maxWaitMillis = Integer.valueOf(p.getProperty("maxWaitMillis","1000"));
			boolean testOnBorrow = Boolean.valueOf(p.getProperty("testOnBorrow","false"));
			boolean testOnReturn = Boolean.valueOf(p.getProperty("testOnReturn","false"));
			boolean testWhileIdle = Boolean.valueOf(p.getProperty("testWhileIdle","true"));
			timeToLiveSeconds = Integer.valueOf(p.getProperty("timeToLiveSeconds","1800"));
			int connectionTimeout = Integer.valueOf(p.getProperty("connectionTimeoutMillis","1000"));
			int soTimeout = Integer.valueOf(p.getProperty("soTimeoutMillis","2000"));
			jedisPoolConfig.setBlockWhenExhausted(blockWhenExhausted);
			jedisPoolConfig.setMaxTotal(maxTotal);
			jedisPoolConfig.setMaxIdle(maxIdle);
			jedisPoolConfig.setMinIdle(minIdle);
			jedisPoolConfig.setMaxWaitMillis(maxWaitMillis);
			jedisPoolConfig.setTestOnBorrow(testOnBorrow);
			jedisPoolConfig.setTestOnReturn(testOnReturn);
			jedisPoolConfig.setTestWhileIdle(testWhileIdle);
			// Idle connections become evictable after 15 minutes (900000 ms) and the evictor runs
			// every 10 minutes (600000 ms); these two are fixed and not read from the file.
			jedisPoolConfig.setMinEvictableIdleTimeMillis(1000*60*15);
			jedisPoolConfig.setTimeBetweenEvictionRunsMillis(1000*60*10);
			
			HashSet<HostAndPort> hset = new HashSet<HostAndPort>();
 			// redisClusters has no default, so a missing key throws NullPointerException here;
 			// each entry is host:port split by a colon.
 			String[] args = redisClusters.split(";");
 			for(String arg : args) {
 				String[] info = arg.split(":");
 				hset.add(new HostAndPort(info[0],Integer.valueOf(info[1])));
 			}
 			jedisCluster = new BinaryJedisCluster(hset,connectionTimeout,soTimeout,jedisPoolConfig);
			log.info("start redis cache successful,clusters={}", redisClusters);
		} catch (Exception e) {
			// Any parse, load or connection failure above comes out as this one CacheException,
			// with the original exception as its cause.
			throw new CacheException("init redis cache error", e);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
				}
			}
		}
	}
	
	@Override
	public void stop() {
		try {
			// Errors on close are swallowed, including the NullPointerException raised when start
			// never set the client.
			jedisCluster.close();
		}catch (Exception e) {
		}
	}
	
}
