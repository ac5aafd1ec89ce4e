/*
 * Spring factory that builds its sentinel pool in afterPropertiesSet and hands out a CGLIB
 * subclass of Bill99Jedis whose every method call is routed through intercept. Each intercepted
 * call borrows one Jedis from the pool and publishes it in JedisContext's thread-local for the
 * length of the call. It then gives the connection back and clears the thread-local. The pool and
 * serializer set during initialisation are shared by all calls, so afterPropertiesSet has to run
 * before getObject.
 */
package com.dalvonor.inf.redis.ext;

import com.dalvonor.inf.redis.ext.utils.JDKSerializerUtils;
import com.dalvonor.inf.redis.ext.utils.SerializerInterface;

import java.lang.reflect.Method;
import java.util.HashSet;

import net.sf.cglib.proxy.Enhancer;
import net.sf.cglib.proxy.MethodInterceptor;
import net.sf.cglib.proxy.MethodProxy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.FactoryBean;
import org.springframework.beans.factory.InitializingBean;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPoolConfig;
import redis.clients.jedis.JedisSentinelPool;

/**
 * Jedis corresponding AOP Proxy Factory .
 * 
 */
public class Bill99JedisFactory implements MethodInterceptor,
		InitializingBean, FactoryBean {

	private static final Logger log = LoggerFactory
			.getLogger(Bill99JedisFactory.class);
	
	//default timeout
	private static final int TIMEOUT = 15000;

	private JedisPoolConfig jedisPoolConfig;

	private JedisSentinelPool jedisSentinelPool;

	private String masterName;

	/**
	 * Pool timeout in milliseconds; zero or less is replaced by 15000 when the pool is built.
	 */
	private int millseconds;

	/**
	 * Sentinel addresses separated by semicolons; each entry is handed to the pool as its own
	 * string.
	 */
	private String sentinels;

	private SerializerInterface serializer;

	public SerializerInterface getSerializer() {
		return serializer;
	}

	public void setSerializer(SerializerInterface serializer) {
		this.serializer = serializer;
	}

	public JedisPoolConfig getJedisPoolConfig() {
		return jedisPoolConfig;
	}

	public JedisSentinelPool getJedisSentinelPool() {
		return jedisSentinelPool;
	}

	public String getMasterName() {

		return masterName;
	}

	public int getMillseconds() {
		return millseconds;
	}

	@Override
	public Bill99Jedis getObject() throws Exception {

		// The proxy's callback is this factory, so even the setSerializer call below runs through
		// intercept and already needs the pool to exist.
		Enhancer enhancer = new Enhancer();
		enhancer.setSuperclass(Bill99Jedis.class);
		enhancer.setCallback(this);
		Bill99Jedis bill99jedis = (Bill99Jedis) enhancer.create();
		bill99jedis.setSerializer(serializer);
		return bill99jedis;
	}

	public String getSentinels() {
		return sentinels;
	}

	/*
	 * Borrows a Jedis from the sentinel pool, exposes it through JedisContext
	 * for the duration of the call and returns it to the pool afterwards.
	 */
	public Object intercept(Object targetObject, Method method,
			Object[] args, MethodProxy proxy) throws Throwable {
		
		Jedis jedis = null;
		Object result = null;
		try {
			// The connection is borrowed and stored before the superclass method runs, so code
			// calling JedisContext.get inside that method finds it.
			jedis = jedisSentinelPool.getResource();
			JedisContext.set(jedis);
			result = proxy.invokeSuper(targetObject, args);
		} catch (Exception e) {
			log.error("jedis operation error,returnBrokenResource,message={}", e.getMessage(), e);
            jedisSentinelPool.returnBrokenResource(jedis);
            // Already given back, so the finally block does not return it a second time.
            jedis = null;
            throw e;
		} finally {
			try {
	            jedisSentinelPool.returnResource(jedis);
			}catch(Exception ex) {
				log.error("returnResource error", ex);
			}finally {
				// Clearing sits in an inner finally so it runs even when returning the connection
				// throws; otherwise a stale Jedis would stay visible to later code on this thread.
				JedisContext.remove();
			}
		}
		return result;
	}

	@Override
	public boolean isSingleton() {
		return true;
	}

	public void setJedisPoolConfig(JedisPoolConfig jedisPoolConfig) {
		this.jedisPoolConfig = jedisPoolConfig;
	}

	public void setJedisSentinelPool(JedisSentinelPool jedisSentinelPool) {
		this.jedisSentinelPool = jedisSentinelPool;
	}

	public void setMasterName(String masterName) {
		this.masterName = masterName;
	}

	public void setMillseconds(int millseconds) {
		this.millseconds = millseconds;
	}

	public void setSentinels(String sentinels) {
		this.sentinels = sentinels;
	}

	@Override
	public Class getObjectType() {
		return Bill99Jedis.class;
	}

	@Override
	public void afterPropertiesSet() throws Exception {

		HashSet<String> hset = new HashSet<String>();
		// Entries are added as they are and the set drops duplicates, so "a:1;a:1" yields one
		// sentinel; a null sentinels value throws NullPointerException here.
		String[] args = sentinels.split(";");
		for (String arg : args) {
			hset.add(arg);
		}
		if (serializer == null)
			serializer = new JDKSerializerUtils();

		if(millseconds <= 0)
			millseconds = TIMEOUT;
		
		//init pool
		jedisSentinelPool = new JedisSentinelPool(masterName, hset,
				jedisPoolConfig, millseconds);
	}
}
