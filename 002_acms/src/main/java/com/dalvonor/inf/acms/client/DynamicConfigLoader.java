/*
 * Serves configuration values on demand. get answers from the shared DynamicConfigStore and, for a
 * key that is neither stored nor marked, asks the retrieve service once and stores the reply only
 * when it holds exactly one entry. Every key it asks about is then marked, so repeated misses do
 * not trigger repeated lookups. A daemon timer clears all marks every 15 seconds, which lets
 * missing keys be asked for again. getMulti reads only what is already stored.
 */
package com.dalvonor.inf.acms.client;

import com.dalvonor.inf.acms.client.core.DynamicConfigStore;
import com.dalvonor.inf.acms.client.service.HessianConfigRetrieveServiceImp;
import com.dalvonor.inf.acms.client.util.AcmsNetUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DynamicConfigLoader {
	private static Logger log = LoggerFactory.getLogger(DynamicConfigLoader.class);
	/**
	 * Keys already looked up in the current 15-second window; only the keys matter, and each value
	 * is an empty string.
	 */
	private static final Map<String, String> markMap = new ConcurrentHashMap<String, String>();

	private static HessianConfigRetrieveServiceImp configRetrieveService = new HessianConfigRetrieveServiceImp();

	private static DynamicConfigStore store = DynamicConfigStore.instance();
	static {
		// 定时清除标注的key
		// A daemon thread, so the timer does not keep the JVM alive.
		ScheduledExecutorService scheduExec = Executors.newScheduledThreadPool(1, new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread thread = new Thread(r);
				thread.setDaemon(true);
				return thread;
			}
		});
		scheduExec.scheduleAtFixedRate(new Runnable() {
			@Override
			public void run() {
				try {
					markMap.clear();
				} catch (Exception e) {
				}
			}
		}, 15, 15, TimeUnit.SECONDS);
	}

	public static String get(String key) {
		// A marked key skips the lookup even if it was not found, so the method then returns
		// whatever the store holds for it.
		if (!store.containsKey(key) && !markMap.containsKey(key)) {
			HashMap<String, String> results = configRetrieveService.get(key);
			int size = results.size();

			// Only a reply of exactly one entry is converted and written with override true; a
			// reply with zero or several entries just produces a warning.
			if (1 == size) {
				AcmsNetUtil.convert(results);
				store.update(results, true);
			} else {
				if (log.isWarnEnabled()) {
					String fullKey = null;
					// For the warning only: "a.[NET]" loses its final "]", giving "a.[NET", and
					// then becomes "a.[NET:" + sub-IP + "]".
					if (key.endsWith(".[NET]")) {
						fullKey = key.substring(0, key.length() - 1) +":"+ AcmsNetUtil.getSubIp()+"]";
					} else {
						fullKey = key;
					}
					log.warn("服务端未配置此key={},请确认该配置项是否合理",fullKey);
				}
			}
			// The key is marked on both branches, so a key the server lacks is not requested again
			// until the timer clears the marks.
			markMap.put(key, "");
		}
		return store.get(key);
	}

	public static String getWithNET(String key) {
		// Adds the ".[NET]" suffix that get checks for when it builds the warning.
		return DynamicConfigLoader.get(key+".[NET]");
	}
	
	/**
	 * 根据正则替换规则,获取多个配置值.
	 * 
	 * 注意: 该方法,不会调用服务器而获取.
	 */
	public static HashMap<String, String> getMulti(String keypattern) {
		HashMap<String, String> map = new HashMap<String, String>();
		
		Set<String> keySet = store.getAllKeys();
		Iterator<String> keyItor = keySet.iterator();
		String key;
		while (keyItor.hasNext()) {
			key = keyItor.next();
			// String.matches must match the whole key, so pattern "db\\..*" matches "db.url" but
			// not "x.db.url".
			if (key.matches(keypattern)) {
				map.put(key, store.get(key));
			}
		}
		return map;
	}
}
