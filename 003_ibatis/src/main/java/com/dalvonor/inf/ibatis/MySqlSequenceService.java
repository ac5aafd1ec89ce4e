/*
 * Hands out MySQL sequence numbers by reserving a block of values from the sequence table in one
 * database round trip, then serving the rest of the block from memory. getSequence adds up to
 * three attempts around getMySequence. getMySequence holds a JVM-wide lock while it reads or
 * refills the cached SeqValueItem for each name. Each refill also writes a row to sequence_log and
 * removes older log rows. The DataSource must be set through setDs before the first call.
 */
package com.dalvonor.inf.ibatis;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jdbc.datasource.DataSourceUtils;

/**
 * 实现取sequence功能(适用于MySql)
 */
public class MySqlSequenceService {
	/** 数据源 */
	DataSource ds;
	/** 存放步长值的MAP */
	private static Map<String, SeqValueItem> seqMap = new ConcurrentHashMap<String, SeqValueItem>();
	/** 同步互斥锁 */
	private static Object lock = new Object();
	/** 日志 */
	private static Log log = LogFactory.getLog(MySqlSequenceService.class);
	/** 更新sequence表SQL语句 */
	private static final String updateSql = "update sequence set current_value = current_value + increment where name = ?";
	/** 查询sequence表SQL语句 */
	private static final String selectSql = "select current_value,increment from sequence WHERE name = ?";
	/** 记录sequence表SQL语句 */
	private static final String insertSql = "insert into sequence_log(instance_code,seq_name,seq_value) values(?,?,?)";
	/** 删除sequence表SQL语句 */
	private static final String deleteSql = "delete from  sequence_log where seq_name=? and seq_value<?";
	/**
	 * Computed once when the class loads, as the load time in milliseconds written in uppercase
	 * hex, and stored with every logged sequence value.
	 */
	private static final String instanceNo = Long.toHexString(System
			.currentTimeMillis()).toUpperCase();

	public MySqlSequenceService() {
	}

	/**
	 * 获取Sequence
	 * 
	 * @param seqName
	 * @return 序列号
	 */
	public long getSequence(String seqName) {
		long id = -1;
		int i = 0;
		// Each failed attempt is logged and followed by a 300 ms pause, the third one included, so
		// a call that fails every time takes at least 900 ms before the exception below.
		while (i < 3) {// 取seq出错时最多重试3次
			try {
				id = getMySequence(seqName);
				return id;
			} catch (Exception e) {
				log.error(e.getMessage(), e);
				id = -1;
				// 重试前线程Sleep一段时间
				try {
					Thread.sleep(300L);
				} catch (InterruptedException e1) {
					log.error(e1.getMessage(), e1);
				}
			}
			i++;
		}
		// 重试后仍取序列号出错时抛出异常
		if (id < 0) {
			throw new RuntimeException("error occured while getting sequence from  mysql db (table name=sequence)::::seqName="+seqName);
		}
		return id;
	}

	/**
	 * 以互斥方式从MySql数据库中取出新的Sequence号
	 * 
	 * @param seqName
	 * @return 序列号
	 */
	private long getMySequence(String seqName) {
		// The lock and the map are static, so all instances and all sequence names in the JVM
		// share this one lock.
		synchronized (lock) {
			SeqValueItem item = seqMap.get(seqName);
			// Cached values are handed out while currentValue is below maxValue - 1. With maxValue
			// 1000 and increment 100, calls return 900, then 901 through 999 from memory, and the
			// next call refills.
			if (item != null && item.currentValue < item.maxValue - 1) {
				item.currentValue++;
				return item.currentValue;
			}
			long value = -1;
			Connection conn = null;
			try {
				//从连接池中取得数据库连接对象
				conn = DataSourceUtils.getConnection(ds);
				// The update and select share one transaction, so the value that is read is the
				// one this update produced.
				conn.setAutoCommit(false);
				log.debug("get sequence from mysql db:seqName="+seqName);
				PreparedStatement ps1 = conn
						.prepareStatement(updateSql);
				ps1.setString(1, seqName);
				ps1.executeUpdate();
				ps1.close();
				PreparedStatement ps2 = conn
						.prepareStatement(selectSql);
				ps2.setString(1, seqName);
				ResultSet rs = ps2.executeQuery();

				long increment = 0;
				if (rs.next()) {
					value = rs.getLong(1);
					increment = rs.getLong(2);
				}
				rs.close();
				ps2.close();
				//数据库操作提交
				conn.commit();
				//记录取序列号日志
				PreparedStatement ps3 = conn
						.prepareStatement(deleteSql);
				ps3.setString(1, seqName);
				// Log rows older than two blocks are removed. With value 1100 and increment 100,
				// rows below 900 are deleted.
				ps3.setLong(2, value - increment * 2);
				ps3.executeUpdate();
				ps3.close();

				PreparedStatement ps4 = conn
						.prepareStatement(insertSql);
				ps4.setString(1, instanceNo);
				ps4.setString(2, seqName);
				ps4.setLong(3, value);
				ps4.executeUpdate();
				ps4.close();
				conn.commit();
				// When no row matches the name, value stays -1 and increment stays 0, and this
				// throws after the log statements have already been committed.
				if(value<=0||increment<=0){
					throw new RuntimeException("not denfine sequence in  mysql db (table name=sequence)::::seqName="+seqName);
				}
				if (item == null) {
					item = new SeqValueItem();
				}
				item.maxValue = value;
				item.increment =increment;
				// The first value returned is the start of the reserved block. A table value of
				// 1000 with increment 100 returns 900.
				item.currentValue = value - increment;
				//记录步长数据
				seqMap.put(seqName, item);
				return item.currentValue;
			} catch (Exception e) {
				log.error(e.getMessage(), e);
				throw new RuntimeException(e.getMessage(),e);
			} finally {
				if (conn != null) {
					//把数据库连接还给连接池
					DataSourceUtils.releaseConnection(conn, ds);
				}
			}
		}
	}
	public DataSource getDs() {
		return ds;
	}
	public void setDs(DataSource ds) {
		this.ds = ds;
	}
}
