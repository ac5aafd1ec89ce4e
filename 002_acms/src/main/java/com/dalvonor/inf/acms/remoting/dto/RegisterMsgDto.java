/*
 * Serializable registration message whose fields are fixed by the constructor; the array getters
 * return the arrays they were given, not copies, so a caller that changes one changes the message.
 */
package com.dalvonor.inf.acms.remoting.dto;

import java.io.Serializable;
import java.util.Date;

/**
 * What a client tells the server when it starts: its app, key patterns, ip and handler keys.
 */
public class RegisterMsgDto implements Serializable {

	private static final long serialVersionUID = 1L;

	private String appName;
	private String[] keyPatterns;
	private String ip;
	/**
	 * Keys of the app's change handlers; AcmsClientTest expects demo.slow among them.
	 */
	private String[] handlerKeys;
	private Date registerTime;

	public RegisterMsgDto(String appName, String[] keyPatterns, String ip, String[] handlerKeys, Date registerTime) {
		this.appName = appName;
		this.keyPatterns = keyPatterns;
		this.ip = ip;
		this.handlerKeys = handlerKeys;
		this.registerTime = registerTime;
	}

	public String getAppName() {
		return appName;
	}

	public String[] getKeyPatterns() {
		return keyPatterns;
	}

	public String getIp() {
		return ip;
	}

	public String[] getHandlerKeys() {
		return handlerKeys;
	}

	public Date getRegisterTime() {
		return registerTime;
	}
}
