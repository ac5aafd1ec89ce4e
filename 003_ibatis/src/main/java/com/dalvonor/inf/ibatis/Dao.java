package com.dalvonor.inf.ibatis;

import java.util.List;
import java.util.Map;

/**
 * 执行iBatis的Dao接口
 */
public interface Dao {

	/**
	 * In SqlMapDao, parameters added here feed the overloads that take only a sqlId, which clear
	 * them after the call.
	 */
	void addParameter(String parameterName, Object value);

	void clearParameters();

	Map queryForMap(String sqlId, Object paramObj);
	Map queryForMap(String sqlId);

	/**
	 * In SqlMapDao this returns the first row, or null when nothing matches.
	 */
	Object queryForObject(String sqlId, Object parameterObject);
	Object queryForObject(String sqlId); 
	/**
	 * 根据SQL的ID和已添加的参数进行查询
	 * 
	 * @param sqlId
	 * @return List数据
	 */
	List queryForList(String sqlId);

	List queryForList(String sqlId, Object paramObj);

	/**
	 * 根据分页信息查询数据
	 * 
	 * @param sqlId
	 * @param param
	 * @param page
	 * @return 当前页数据
	 */
	List queryForList(String sqlId, Object param, PageInfo page);

	/**
	 * The single-sqlId forms use the parameters added through addParameter.
	 */
	Object insert(String sqlId, Object param);
	Object insert(String sqlId); 

	int update(String sqlId, Object param);
	int update(String sqlId); 

	int delete(String sqlId, Object param);
	int delete(String sqlId); 

	/**
	 * 批量插入数据
	 * @param sqlId
	 * @param paramList
	 */
	void insertBatch(String sqlId, List paramList);
	/**
	 * 批量更新数据
	 * @param sqlId
	 * @param paramList
	 */
	void updateBatch(String sqlId, List paramList);
	/**
	 * 批量删除数据
	 * @param sqlId
	 * @param paramList
	 */
	void deleteBatch(String sqlId, List paramList);	
}
