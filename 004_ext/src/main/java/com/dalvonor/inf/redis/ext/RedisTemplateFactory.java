/*
 * Spring factory that builds a RedisTemplate over a sentinel-managed Jedis connection factory.
 * getObject parses the semicolon-separated sentinel list, names the master and initialises the
 * connection factory. It then fills in key and value serializers, defaulting to string keys and
 * JdkSerializer values, before initialising the template. All setters must have run first, because
 * getObject reads sentinels, masterName and jedisPoolConfig directly.
 */
package com.dalvonor.inf.redis.ext;

import com.dalvonor.inf.redis.ext.serializer.JdkSerializer;

import org.springframework.beans.factory.FactoryBean;
import org.springframework.data.redis.connection.RedisNode;
import org.springframework.data.redis.connection.RedisSentinelConfiguration;
import org.springframework.data.redis.connection.jedis.JedisConnectionFactory;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.serializer.RedisSerializer;
import org.springframework.data.redis.serializer.StringRedisSerializer;

import redis.clients.jedis.JedisPoolConfig;

/**
 * Create spring RedisTemplate.
 * 
 * 
 */
public class RedisTemplateFactory implements FactoryBean {

	private JedisPoolConfig jedisPoolConfig;
	
	private RedisSerializer keySerializer;
	
	private String masterName;
	
	private String sentinels;
	
	private RedisSerializer valueSerializer;
	

	public JedisPoolConfig getJedisPoolConfig() {
		return jedisPoolConfig;
	}


	public RedisSerializer getKeySerializer() {
		return keySerializer;
	}


	public String getMasterName() {
		return masterName;
	}


	@Override
	public Object getObject() throws Exception {
		
		RedisSentinelConfiguration config = new RedisSentinelConfiguration();
		
		String[] args = sentinels.split(";");
		for(String arg:args) {
			// Each entry is host:port, e.g. "host1:26379" gives host host1 and port 26379; a
			// missing colon or a non-numeric port throws.
			String[] address = arg.split(":");
			config.addSentinel(
					new RedisNode
						.RedisNodeBuilder()
						.listeningAt(address[0],Integer.valueOf(address[1]))
						.build());
		}
		
		// The master is given only by name; its address is left for the sentinels to report.
		config.setMaster(new RedisNode.RedisNodeBuilder()
			.withName(masterName)
			.build());
		
		JedisConnectionFactory connectionFactory = new JedisConnectionFactory(config,jedisPoolConfig);
		// The connection factory is created here rather than as a Spring bean, so its
		// afterPropertiesSet has to be called by hand before the template uses it.
		connectionFactory.afterPropertiesSet();
		
		RedisTemplate redisTemplate = new RedisTemplate();
		redisTemplate.setConnectionFactory(connectionFactory);
		
		// Defaults are written back into the fields, so after the first getObject the getters
		// report them.
		if(keySerializer == null) {
			keySerializer = new StringRedisSerializer();
		}
		
		redisTemplate.setKeySerializer(keySerializer);
		
		if(valueSerializer == null) {
			valueSerializer = new JdkSerializer();
		}
		
		redisTemplate.setValueSerializer(valueSerializer);
		// Called last so the template is initialised with the connection factory and serializers
		// set above.
		redisTemplate.afterPropertiesSet();
		
		return redisTemplate;
	}

	@Override
	public Class getObjectType() {
		return RedisTemplate.class;
	}

	public String getSentinels() {
		return sentinels;
	}


	public RedisSerializer getValueSerializer() {
		return valueSerializer;
	}


	@Override
	public boolean isSingleton() {
		return true;
	}


	public void setJedisPoolConfig(JedisPoolConfig jedisPoolConfig) {
		this.jedisPoolConfig = jedisPoolConfig;
	}


	public void setKeySerializer(RedisSerializer keySerializer) {
		this.keySerializer = keySerializer;
	}


	public void setMasterName(String masterName) {
		this.masterName = masterName;
	}


	public void setSentinels(String sentinels) {
		this.sentinels = sentinels;
	}


	public void setValueSerializer(RedisSerializer valueSerializer) {
		this.valueSerializer = valueSerializer;
	}
	
}
