/*
 * A Spring bean that receives a map from config key to ChangeHandler through its setter. Once
 * properties are set, it passes that map to the DynamicConfigStore singleton and logs how many
 * handlers were registered.
 */
package com.dalvonor.inf.acms.client.config;

import com.dalvonor.inf.acms.client.core.ChangeHandler;
import com.dalvonor.inf.acms.client.core.DynamicConfigStore;

import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;

public class ChangeHandlerRegister  implements InitializingBean {
	private Logger log = LoggerFactory.getLogger(ChangeHandlerRegister.class);
	
	private HashMap<String, ChangeHandler> key2ChangeHandlerMap;

	public void setKey2ChangeHandlerMap(HashMap<String, ChangeHandler> key2ChangeHandlerMap) {
		this.key2ChangeHandlerMap = key2ChangeHandlerMap;
	}

	@Override
	public void afterPropertiesSet() throws Exception {
		// Spring calls this after the setter; if no map was injected, the size call throws a
		// NullPointerException when info logging is on.
		DynamicConfigStore.instance().setMap(key2ChangeHandlerMap);
		if (log.isInfoEnabled()) {
			log.info("注册{}个changeHandler成功", key2ChangeHandlerMap.size());
		}
	}
}
