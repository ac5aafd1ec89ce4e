/*
 * Holds static connection and output-path settings and builds a SqlMapXMLGeneratorIbatis from
 * them. The settings must be assigned before getSqlMapXMLGenerator is called, because it reads
 * them only at that point.
 */
package com.dalvonor.inf.ibatis;

/**
 * iBatis DB直接取构造消息类
 */
public class DBFactory {
	/** 数据库驱动程序 */
	public static String  driverClass = "oracle.jdbc.driver.OracleDriver";
	/** jdbc连接地址 */
	public static String jdbcUrl;
	/** 用户名 */
	public static String userId;
	/** 口令 */
	public static String password;
	/** java文件生成路径 */ 
	public static String javaPath = "src\\main\\java";
	/** sql-map文件生成路径 */
	public static String resPath = "src\\main\\resources\\ormapping\\ibatis";
	/** 工程路径 */
	public static String projectPath;
	/** 字符集 */
	public static String charset = "UTF-8";
	/** 是否为MySql数据库 */
	public static boolean  isMySql = false;
	/**
	 * 获取SqlMapXMLGenerator对象
	 * @return SqlMapXMLGenerator对象
	 */
	public static SqlMapXMLGenerator getSqlMapXMLGenerator() {
		// The paths are joined with backslashes, so a projectPath of "proj" gives
		// "proj\src\main\java" here and "proj\src\main\resources\ormapping\ibatis" for the
		// resources.
		String srcPath = projectPath+"\\"+javaPath;
		String rPath = projectPath+"\\"+resPath;
		return new SqlMapXMLGeneratorIbatis(driverClass,jdbcUrl, userId, password, srcPath, rPath,charset);
	}
	
}
