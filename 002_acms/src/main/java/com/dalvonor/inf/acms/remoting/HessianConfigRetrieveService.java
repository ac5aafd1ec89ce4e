package com.dalvonor.inf.acms.remoting;

import java.util.HashMap;

/**
 * mdp hessian服务
 */
public interface HessianConfigRetrieveService {

   
	/**
	 * 以系统_应用_服务配置级别为key，检索其相关配置参数及值，具体到值的级别，即省略掉ACMS服务器地址及Key等 
	 */
	public HashMap<String, String> retriveConfig(String appKey);

}
