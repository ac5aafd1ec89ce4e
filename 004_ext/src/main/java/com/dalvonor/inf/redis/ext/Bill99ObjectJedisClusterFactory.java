/*
 * Spring factory that parses a semicolon-separated host:port list, builds a BinaryJedisCluster
 * from it and wraps that in a Bill99ObjectJedisCluster with the configured serializer. Each
 * getObject call builds a new cluster client, and the singleton flag lets Spring keep one per
 * bean.
 */
package com.dalvonor.inf.redis.ext;

import com.dalvonor.inf.redis.ext.utils.SerializerInterface;

import java.util.HashSet;

import org.springframework.beans.factory.FactoryBean;

import redis.clients.jedis.BinaryJedisCluster;
import redis.clients.jedis.HostAndPort;
import redis.clients.jedis.JedisPoolConfig;

/**
 * Factory bean creating a Bill99ObjectJedisCluster.
 * 
 * 
 */
public class Bill99ObjectJedisClusterFactory implements FactoryBean{

	private String clusters;
	private JedisPoolConfig jedisPoolConfig;
	private SerializerInterface serializer;
	private int timeout;
	 
	public String getClusters() {
		return clusters;
	}

	public JedisPoolConfig getJedisPoolConfig() {
		return jedisPoolConfig;
	}

	@Override
	public Object getObject() throws Exception {
		
		HashSet<HostAndPort> hset = new HashSet<HostAndPort>();
		String[] args = clusters.split(";");
		for(String arg:args){
			String[] info = arg.split(":");
			// Each entry needs a host and port split by a colon, e.g. "host1:7000" gives host
			// host1 and port 7000; an entry without a colon throws ArrayIndexOutOfBoundsException
			// and a non-numeric port throws NumberFormatException.
			hset.add(new HostAndPort(info[0],Integer.valueOf(info[1])));
		}
		// The same timeout serves as connection and socket timeout, and 5 is passed as the
		// client's attempt limit; a null serializer is allowed, since the wrapper falls back to
		// FSTUtils.
		BinaryJedisCluster bjc = new BinaryJedisCluster(hset,timeout,timeout,5,jedisPoolConfig);
		return new Bill99ObjectJedisCluster(bjc,serializer);
	}

	@Override
	public Class<?> getObjectType() {
		return Bill99ObjectJedisCluster.class;
	}

	public SerializerInterface getSerializer() {
		return serializer;
	}

	public int getTimeout() {
		return timeout;
	}

	@Override
	public boolean isSingleton() {
		return true;
	}

	public void setClusters(String clusters) {
		this.clusters = clusters;
	}

	public void setJedisPoolConfig(JedisPoolConfig jedisPoolConfig) {
		this.jedisPoolConfig = jedisPoolConfig;
	}

	public void setSerializer(SerializerInterface serializer) {
		this.serializer = serializer;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}
}
