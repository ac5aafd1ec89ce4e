package com.dalvonor.inf.acms.remoting;

import com.dalvonor.inf.acms.remoting.dto.RegisterMsgDto;

/**
 * mdp hessian服务
 */
public interface HessianAppRegisterService {

	/**
	 * 客户每次启动后，与后台ACMS服务器一通信联络，告之其System及AppName
	 */
	public void registerMsg(RegisterMsgDto registerMsgDto);

}
