/*
 * Interface for tools that generate SqlMap SQL for a table. DBFactory builds an instance from its
 * static connection settings.
 */
package com.dalvonor.inf.ibatis;

/**
 * 工具类接口
 */
public interface SqlMapXMLGenerator {
	public void setPrimaryKey(String[] primaryKeys);

	public String generateSql(String tableName, String parentPackage);

	public String generateSql(String tableName, String parentPackage,
			String sourceDir, String parentkey, String pojoName, String seq,
			String pkStr, String tableShortName);
}
