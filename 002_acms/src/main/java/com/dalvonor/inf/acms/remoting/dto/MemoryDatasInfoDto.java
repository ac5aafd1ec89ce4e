/*
 * Serializable report whose fields are set once in the constructor: the operation id that asked
 * for it, the client's app and ip, the held values as ChangedConfig by key, and when it was made.
 * getMemoryDatas returns the map it was given, so later changes to that map show through.
 */
package com.dalvonor.inf.acms.remoting.dto;

import com.dalvonor.inf.acms.client.core.ChangedConfig;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;

/**
 * What a client reports to the server after an operation: the values it holds, by key.
 */
public class MemoryDatasInfoDto implements Serializable {

	private static final long serialVersionUID = 1L;

	private long operationId;
	private String appName;
	private String ip;
	private HashMap<String, ChangedConfig> memoryDatas;
	private Date recordTime;

	public MemoryDatasInfoDto(long operationId, String appName, String ip, HashMap<String, ChangedConfig> memoryDatas,
			Date recordTime) {
		this.operationId = operationId;
		this.appName = appName;
		this.ip = ip;
		this.memoryDatas = memoryDatas;
		this.recordTime = recordTime;
	}

	public long getOperationId() {
		return operationId;
	}

	public String getAppName() {
		return appName;
	}

	public String getIp() {
		return ip;
	}

	public HashMap<String, ChangedConfig> getMemoryDatas() {
		return memoryDatas;
	}

	public Date getRecordTime() {
		return recordTime;
	}
}
