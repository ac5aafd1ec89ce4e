package com.dalvonor.inf.acms.remoting;

import java.util.HashMap;

/**
 * mdp hessian服务
 */
public interface MdpConfigForwardService {
	/**
	 * 向mdp client 下推配置, hashmap 为配置内容
	 */
	public void sendDynConfig(long msgId, HashMap<String, String> hashmap, boolean isNeedRollBack);
	
	
	
	/**
	 * 查询client端存储的key
	 */
	public void lookupClientStore(long msgId, String keyName, boolean isNeedRollBack);
	
	/**
	 * Overload that adds an xPath between keyName and isNeedRollBack; the other parameters match
	 * the form above.
	 */
	public void lookupClientStore(long msgId, String keyName, String xPath, boolean isNeedRollBack);

}
