package com.dalvonor.inf.acms.remoting;

import java.util.HashMap;

/**
 * mdp hessian服务
 */
public interface MdpConfigForwardService {
	/**
	 * 向mdp client 下推配置, dynConfigs 为配置内容
	 */
	public void sendDynConfig(long operationId, HashMap<String, String> dynConfigs, boolean isRemove);
	
	
	
	/**
	 * 查询client端存储的key
	 */
	public void lookupClientStore(long id, String name, boolean isApp);
	
	/**
	 * Overload that adds the ip of the host that must answer between name and isApp; the other
	 * parameters match the form above.
	 */
	public void lookupClientStore(long id, String name, String ip, boolean isApp);

}
