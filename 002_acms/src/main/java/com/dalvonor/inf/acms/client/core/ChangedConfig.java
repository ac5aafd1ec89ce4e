/*
 * Immutable, serializable record of one change to a configuration key: the key, its value before
 * and after, and what kind of change it was.
 */
package com.dalvonor.inf.acms.client.core;

import java.io.Serializable;

/**
 * 变更的配置项
 */
public class ChangedConfig implements Serializable {

	private static final long serialVersionUID = 1L;

	private String configKey;
	private String oldValue;
	private String newValue;
	private ConfigOperation operation;

	public ChangedConfig(String configKey, String oldValue, String newValue, ConfigOperation operation) {
		this.configKey = configKey;
		this.oldValue = oldValue;
		this.newValue = newValue;
		this.operation = operation;
	}

	public String getConfigKey() {
		return configKey;
	}

	public String getOldValue() {
		return oldValue;
	}

	public String getNewValue() {
		return newValue;
	}

	public ConfigOperation getOperation() {
		return operation;
	}

	@Override
	public String toString() {
		// Tests match this exact text, so a change to its format breaks their assertions.
		return "ChangedConfig [configKey=" + configKey + ", oldValue=" + oldValue + ", newValue=" + newValue
				+ ", operation=" + operation + "]";
	}
}
