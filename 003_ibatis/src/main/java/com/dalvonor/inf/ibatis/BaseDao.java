package com.dalvonor.inf.ibatis;

import com.ibatis.sqlmap.client.SqlMapClient;

import java.util.HashMap;
import java.util.Map;

/**
 * 基类Dao实现
 */
public class BaseDao {
	/**Dao对象*/
	protected Dao dao;
	/**
	 * Static, so the setter and the lazy lookup write one field shared by all BaseDao instances.
	 */
	protected static MySqlSequenceService mySqlSequenceService;
	/**
	 * 获取oracle序列号
	 * 
	 * @param seqName
	 *            序列名
	 * @return 序列号
	 */
	public Long getSequence(String seqName) {
		Map m = new HashMap();
		m.put("seqName", seqName);
		return (Long) dao.queryForObject("baseOracleSql.getSequence", m);
	}
	/**
	 * 获取ibatis的sqlMapClient对象
	 * @return sqlMapClient对象
	 */
	public SqlMapClient getSqlMapClient(){
		// Only a SqlMapDao exposes its SqlMapClient; any other Dao makes this throw DBException.
		if(dao instanceof SqlMapDao){
			SqlMapDao sd = (SqlMapDao) dao;
			return sd.getDao();
		}
		throw new DBException("dao is not SqlMapDao!!!!!!!!!!!!");
	}	
	/**
	 * 获取MySql 序列号
	 * @param seqName
	 * @return 序列号
	 */
	public Long getMySqlSequence(String seqName){
		// When nothing was injected, the "mySqlSequenceService" bean is fetched from the context
		// held by Transaction.
		if(mySqlSequenceService==null){
			mySqlSequenceService= (MySqlSequenceService)Transaction.getContext().getBean("mySqlSequenceService");
		}
		return mySqlSequenceService.getSequence(seqName);
	}
	/**
	 * 设置dao
	 * @param dao the dao to set
	 */
	public void setDao(Dao dao) {
		this.dao = dao;
	}
	/**
	 * @return the mySqlSequenceService
	 */
	public MySqlSequenceService getMySqlSequenceService() {
		return mySqlSequenceService;
	}
	/**
	 * @param mySqlSequenceService the mySqlSequenceService to set
	 */
	public void setMySqlSequenceService(MySqlSequenceService mySqlSequenceService) {
		BaseDao.mySqlSequenceService = mySqlSequenceService;
	}
}
