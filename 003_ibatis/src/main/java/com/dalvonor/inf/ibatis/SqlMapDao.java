/*
 * Runs iBatis statements through a SqlMapClient and turns each SQLException into a DBException.
 * The no-argument variants run against the map built up with addParameter, then clear that map.
 * insertBatch and updateBatch split large lists into chunks, and each chunk runs in its own batch
 * transaction. The paged queryForList derives a count statement and a page statement from the
 * mapped SQL. It registers them with the client under generated IDs, reuses them on later calls,
 * runs the count and then the page, and records both sizes in the PageInfo.
 */
package com.dalvonor.inf.ibatis;

import com.ibatis.sqlmap.client.SqlMapClient;
import com.ibatis.sqlmap.engine.impl.SqlMapClientImpl;
import com.ibatis.sqlmap.engine.mapping.parameter.ParameterMap;
import com.ibatis.sqlmap.engine.mapping.parameter.ParameterMapping;
import com.ibatis.sqlmap.engine.mapping.result.AutoResultMap;
import com.ibatis.sqlmap.engine.mapping.result.ResultMap;
import com.ibatis.sqlmap.engine.mapping.sql.Sql;
import com.ibatis.sqlmap.engine.mapping.sql.dynamic.DynamicSql;
import com.ibatis.sqlmap.engine.mapping.sql.stat.StaticSql;
import com.ibatis.sqlmap.engine.mapping.statement.MappedStatement;
import com.ibatis.sqlmap.engine.scope.SessionScope;
import com.ibatis.sqlmap.engine.scope.StatementScope;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 执行ibatis的类
 */
public class SqlMapDao implements Dao {

	private static Log log = LogFactory.getLog(SqlMapDao.class);

	/**
	 * State of each instance that addParameter fills and the no-argument methods use up. Because
	 * of it, one instance cannot hold two sets of pending parameters at once.
	 */
	private Map<String, Object> paramMap = new LinkedHashMap<String, Object>();

	/**
	 * Static map that keeps one lock object per sqlId, and it grows by one entry for each distinct
	 * sqlId that is paged. It is read and written only inside synchronized(lock).
	 */
	private static Map<String, Object> lockMap = new HashMap<String, Object>();

	private static Object lock = new Object();

	private SqlMapClient dao;

	public void addParameter(String key, Object value) {
		paramMap.put(key, value);
	}

	public void clearParameters() {
		paramMap.clear();
	}

	public int delete(String sqlId, Object param) {
		try {
			return dao.delete(sqlId, param);
		} catch (SQLException e) {
			log.error(e.getMessage(), e);
			throw new DBException("delete error::sqlId=" + sqlId + " param:" + param, e);
		}
	}

	/**
	 * The parameters are cleared only after a successful delete. If the delete throws, they stay
	 * queued for the next call.
	 */
	public int delete(String sqlId) {
		int n = delete(sqlId, paramMap);
		clearParameters();
		return n;
	}

	public Object insert(String sqlId, Object param) {
		try {
			return dao.insert(sqlId, param);
		} catch (SQLException e) {
			log.error(e.getMessage(), e);
			throw new DBException("insert error::sqlId=" + sqlId + " param:" + param, e);
		}
	}

	public void insertBatch(String sqlId, List paramList) {
		if (paramList == null || paramList.size() < 1) {
			return;
		}
		// With 25000 items, cnt is 2 and the chunks are [0,10000), [10000,20000) and
		// [20000,25000). With exactly 20000 items, the third chunk is empty and is still passed to
		// insertBatchData.
		int size = 10000;
		int cnt = paramList.size() / size;
		// 批量插入小于或等于size时插入paramList的全部值
		for (int i = 0; i <= cnt; i++) {
			int from = i * size;
			int end = from + size;
			if (end > paramList.size()) {
				end = paramList.size();
			}
			List lt = paramList.subList(from, end);
			insertBatchData(sqlId, lt);
		}
	}

	/**
	 * Statements are queued between startBatch and executeBatch, and endTransaction runs in the
	 * finally block even when the batch fails.
	 */
	private void insertBatchData(String sqlId, List paramList) {
		try {
			dao.startTransaction();
			dao.startBatch();
			for (int i = 0; i < paramList.size(); i++) {
				dao.insert(sqlId, paramList.get(i));
			}
			dao.executeBatch();
		} catch (SQLException e) {
			log.error(e.getMessage(), e);
			throw new DBException("insertBatch error!");
		} finally {
			try {
				dao.endTransaction();
			} catch (SQLException e) {
				log.error(e.getMessage(), e);
				throw new DBException("insertBatch endTransaction error!");
			}
		}
	}

	public void updateBatch(String sqlId, List paramList) {
		if (paramList == null || paramList.size() < 1) {
			return;
		}
		int size = 10000;
		int cnt = paramList.size() / size;
		// 批量更新小于或等于size时更新paramList的全部值
		for (int i = 0; i <= cnt; i++) {
			int from = i * size;
			int end = from + size;
			if (end > paramList.size()) {
				end = paramList.size();
			}
			List lt = paramList.subList(from, end);
			updateBatchData(sqlId, lt);
		}
	}

	private void updateBatchData(String sqlId, List paramList) {
		try {
			dao.startTransaction();
			dao.startBatch();
			for (int i = 0; i < paramList.size(); i++) {
				dao.update(sqlId, paramList.get(i));
			}
			dao.executeBatch();
		} catch (SQLException e) {
			log.error(e.getMessage(), e);
			throw new DBException("insertBatch error!");
		} finally {
			try {
				dao.endTransaction();
			} catch (SQLException e) {
				log.error(e.getMessage(), e);
				throw new DBException("insertBatch endTransaction error!");
			}
		}
	}

	/**
	 * Unlike insertBatch and updateBatch, this runs the whole list as one batch in one
	 * transaction, without chunking.
	 */
	public void deleteBatch(String sqlId, List paramList) {
		if (paramList == null) {
			return;
		}
		try {
			dao.startTransaction();
			dao.startBatch();
			for (int i = 0; i < paramList.size(); i++) {
				dao.delete(sqlId, paramList.get(i));
			}
			dao.executeBatch();
		} catch (SQLException e) {
			log.error(e.getMessage(), e);
			throw new DBException("insertBatch error!");
		} finally {
			try {
				dao.endTransaction();
			} catch (SQLException e) {
				log.error(e.getMessage(), e);
				throw new DBException("insertBatch endTransaction error!");
			}
		}
	}

	public Object insert(String sqlId) {
		Object obj = insert(sqlId, paramMap);
		clearParameters();
		return obj;
	}

	public List queryForList(String sqlId, Object param) {
		try {
			return dao.queryForList(sqlId, param);
		} catch (SQLException e) {
			log.error(e.getMessage(), e);
			throw new DBException("queryForList error::sqlId=" + sqlId + " param:" + param, e);
		}
	}

	public List queryForList(String sqlId) {
		List list = queryForList(sqlId, paramMap);
		clearParameters();
		return list;
	}

	public int update(String sqlId, Object param) {
		try {
			return dao.update(sqlId, param);
		} catch (SQLException e) {
			log.error(e.getMessage(), e);
			throw new DBException("update error::sqlId=" + sqlId + " param:" + param, e);
		}
	}

	public int update(String sqlId) {
		int n = update(sqlId, paramMap);
		clearParameters();
		return n;
	}

	/**
	 * Also empties the map built up with addParameter, although that map is not used for this
	 * query.
	 */
	public Map queryForMap(String sqlId, Object param) {
		Map m = (Map) queryForObject(sqlId, param);
		paramMap.clear();
		return m;
	}

	public Map queryForMap(String sqlId) {
		Map m = (Map) queryForObject(sqlId, paramMap);
		clearParameters();
		return m;
	}

	/**
	 * Runs the full list query and returns only its first row, or null when there are no rows.
	 */
	public Object queryForObject(String sqlId, Object param) {
		List lt = queryForList(sqlId, param);
		if (lt != null && lt.size() > 0) {
			return lt.get(0);
		} else {
			return null;
		}
	}

	public Object queryForObject(String sqlId) {
		Object obj = queryForObject(sqlId, paramMap);
		clearParameters();
		return obj;
	}

	public void setDao(SqlMapClient dao) {
		this.dao = dao;
	}

	public SqlMapClient getDao() {
		return dao;
	}

	public List queryForList(String sqlId, Object param, PageInfo page) {
		Object myLock = null;
		// 为每一个sqlId创建单独的互斥锁
		synchronized (lock) {
			// Lookup and creation happen under the global lock, so two threads paging the same
			// sqlId always get the same lock object.
			myLock = lockMap.get(sqlId);
			if (myLock == null) {
				myLock = new Object();
				lockMap.put(sqlId, myLock);
			}
		}
		// The count and page statements for a sqlId are shared, and each call overwrites their SQL
		// and parameter map. This per-sqlId lock keeps one call's update and execution from
		// interleaving with another's.
		synchronized (myLock) {
			try {
				// The cast requires the client to be an SqlMapClientImpl. If it is not, the cast
				// throws ClassCastException, which the SQLException handler does not catch.
				SqlMapClientImpl sqlClient = (SqlMapClientImpl) dao;
				MappedStatement ms = getMappedStatement(sqlClient, sqlId);
				if (ms == null) {
					log.error("not find sqlMap:sqlId=" + sqlId);
					return null;
				}
				SessionScope sc = new SessionScope();
				sc.setSqlMapClient(dao);
				sc.setSqlMapExecutor(dao);
				sc.setSqlMapTxMgr(dao);
				StatementScope request = new StatementScope(sc);
				// The statement's SQL text is rendered for this specific parameter object, so
				// dynamic elements are already resolved before the text is wrapped for counting
				// and paging.
				ms.initRequest(request);
				Sql s = ms.getSql();
				String str = s.getSql(request, param);
				// 得到分页起止位置
				long start = page.getStartIndex();
				long end = page.getEndIndex();
				// An empty range returns an empty list at once, without running the count, so
				// totalCount is not set on the page in this case.
				if (end - start == 0) {
					log.info("total count=0:paging from " + start + " to " + end);
					return new ArrayList();
				}
				// A reversed range is swapped, so start 30 with end 20 is paged as rows 20 to 30.
				if (end < start) {
					start = page.getEndIndex();
					end = page.getStartIndex();
				}
				String pageSql = getPageSql(str, start, end, page.isMySql());
				log.debug("pageSql:" + pageSql);
				String cntSql = getCountSql(str, page.isUseCountSql());
				log.debug("countSql:" + cntSql);
				ParameterMap pmap = s.getParameterMap(request, param);
				// For dynamic SQL, the parameter map built while rendering is used instead, so it
				// matches the placeholders in the rendered text.
				if (s instanceof DynamicSql) {
					pmap = request.getDynamicParameterMap();
				}
				ParameterMapping[] pms = pmap.getParameterMappings();
				// The property names are joined with "#". Parameters a and b give "a#b#", so each
				// distinct placeholder list gets its own count ID and page ID.
				String pName = "";
				if (pms != null) {
					for (int i = 0; i < pms.length; i++) {
						pName += pms[i].getPropertyName() + "#";
					}
				}
				String cntId = sqlId + "bCnt" + pName;
				MappedStatement mscnt = getMappedStatement(sqlClient, cntId);
				StaticSql sqlCnt = new StaticSql(cntSql);
				// On the first call the count statement is created with a result map that returns
				// Long, and it is registered with the client. Later calls only swap in the new SQL
				// and parameter map.
				if (mscnt == null) {
					ResultMap longMap = new AutoResultMap(sqlClient.getDelegate(), false);
					longMap.setId(sqlId + "-CntAutoResultMap");
					longMap.setResultClass(Long.class);
					mscnt = new MappedStatement();
					mscnt.setId(cntId);
					mscnt.setParameterMap(pmap);
					mscnt.setParameterClass(ms.getParameterClass());
					mscnt.setFetchSize(ms.getFetchSize());
					mscnt.setResource(ms.getResource());
					mscnt.setResultMap(longMap);
					mscnt.setResultSetType(ms.getResultSetType());
					mscnt.setSqlMapClient(sqlClient);
					mscnt.setTimeout(ms.getTimeout());
					mscnt.setSql(sqlCnt);
					sqlClient.getDelegate().addMappedStatement(mscnt);
				} else {
					mscnt.setParameterMap(pmap);
					mscnt.setSql(sqlCnt);
				}
				// 得到总体记录数
				Long tCnt = (Long) dao.queryForObject(cntId, param);
				// The count query must return a Long, because the result is cast before it is
				// stored as the page total.
				log.debug("query total records:" + tCnt);
				page.setTotalCount(tCnt);
				// ----------分页查询
				String pageSqlId = sqlId + "bpg" + pName;
				// The page statement reuses the original statement's result map, so its rows map
				// the same way as an unpaged query.
				MappedStatement msPage = getMappedStatement(sqlClient, pageSqlId);
				StaticSql sqlPage = new StaticSql(pageSql);
				if (msPage == null) {
					ResultMap rmap = s.getResultMap(request, param);
					msPage = new MappedStatement();
					msPage.setId(pageSqlId);
					msPage.setParameterMap(pmap);
					msPage.setParameterClass(ms.getParameterClass());
					msPage.setFetchSize(ms.getFetchSize());
					msPage.setResource(ms.getResource());
					msPage.setResultMap(rmap);
					msPage.setResultSetType(ms.getResultSetType());
					msPage.setSqlMapClient(sqlClient);
					msPage.setTimeout(ms.getTimeout());
					msPage.setSql(sqlPage);
					sqlClient.getDelegate().addMappedStatement(msPage);
				} else {
					msPage.setParameterMap(pmap);
					msPage.setSql(sqlPage);
				}
				// resultCount is the number of rows on this page, and it can be smaller than the
				// requested range on the last page.
				List list = dao.queryForList(pageSqlId, param);
				page.setResultCount(list.size());
				return list;
			} catch (SQLException e) {
				log.error(e.getMessage(), e);
				throw new DBException("queryForList error::sqlId=" + sqlId + " page:" + page + " param:" + param, e);
			}
		}
	}

	/**
	 * Any exception from the lookup becomes null, which the callers treat as an unregistered id.
	 */
	private MappedStatement getMappedStatement(SqlMapClientImpl sqlClient, String sqlId) {
		try {
			return sqlClient.getMappedStatement(sqlId);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * CR, LF and tab become spaces so the " from ", " group " and " order " searches match across
	 * line breaks and indents.
	 */
	private String smoothSql(String sql) {
		sql = sql.replace('\r', ' ');
		sql = sql.replace('\n', ' ');
		sql = sql.replace('\t', ' ');
		return sql;
	}

	/**
	 * 得到取数据总记录数SQL
	 * 
	 * @param sql
	 * @param useCountSql
	 * @return SQL
	 */
	private String getCountSql(String sql, boolean useCountSql) {
		if (sql == null) {
			return null;
		}
		sql = smoothSql(sql);
		if (useCountSql) {
			return "select count(*) as \"totalCnt\"  from (" + sql + ") t";
		} else {
			// The select list is replaced up to the first " from ", and the text is cut at the
			// first " order ". For example, "select a from t where x=1 order by a" becomes a count
			// over "from t where x=1". A query with " group " counts its groups through the
			// subquery form. Without " from " the result is null.
			int fromIndex = sql.toLowerCase().indexOf(" from ");
			if (fromIndex > 0) {
				String str = sql.substring(fromIndex);
				int groupIndex = str.toLowerCase().indexOf(" group ");
				if (groupIndex > 0) {
					return getCountSql(sql, true);
				}
				int orderIndex = str.toLowerCase().indexOf(" order ");
				if (orderIndex > 0) {
					str = str.substring(0, orderIndex);
				}
				str = "select count(*) as \"totalCnt\" " + str;
				return str;
			} else {
				return null;
			}
		}
	}

	/**
	 * 按数据库类型获取分页查询SQL
	 * 
	 * @param sql
	 * @param start
	 * @param end
	 * @param isMySql
	 * @return SQL
	 */
	private String getPageSql(String sql, long start, long end, boolean isMySql) {
		if (sql == null) {
			return null;
		}
		sql = smoothSql(sql);
		if (isMySql) {
			// MySQL form: start 20 and end 30 give "limit 20,10".
			return sql + " limit " + start + "," + (end - start);
		} else {
			// Oracle form: ROWNUM caps the inner query at end, and the outer filter drops the
			// first start rows. Start 20 and end 30 return rows 21 to 30.
			return "SELECT * FROM (SELECT A.*, ROWNUM bill99RN FROM (" + sql + ") A WHERE ROWNUM <=" + end + " ) WHERE bill99RN >" + start;
		}
	}
}
