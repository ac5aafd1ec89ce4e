/*
 * Kind of change that a ChangedConfig carries for its key.
 */
package com.dalvonor.inf.acms.client.core;

/**
 * 配置项的操作类型
 */
public enum ConfigOperation {
	Add, Update, Delete, Select
}
