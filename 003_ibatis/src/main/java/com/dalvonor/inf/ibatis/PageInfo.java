/*
 * Holds one page request and its outcome: the caller sets the row window and the two flags before
 * the query, and the query then fills in the total and the number of rows it returned.
 */
package com.dalvonor.inf.ibatis;

/**
 * 分页信息: rows startIndex+1 to endIndex are read, and the total count is set by the query.
 */
public class PageInfo {
	/** 起始位置(不含) */
	private long startIndex;
	/** 结束位置(含) */
	private long endIndex;
	/** 是否为MySql数据库 */
	private boolean mySql = DBFactory.isMySql;
	/** 是否用子查询计算总记录数 */
	private boolean useCountSql;
	/** 总记录数 */
	private Long totalCount;
	/** 本页记录数 */
	private int resultCount;

	public PageInfo(long startIndex, long endIndex) {
		this.startIndex = startIndex;
		this.endIndex = endIndex;
	}

	public long getStartIndex() {
		return startIndex;
	}

	public long getEndIndex() {
		return endIndex;
	}

	public boolean isMySql() {
		return mySql;
	}

	public void setMySql(boolean mySql) {
		this.mySql = mySql;
	}

	public boolean isUseCountSql() {
		return useCountSql;
	}

	public void setUseCountSql(boolean useCountSql) {
		this.useCountSql = useCountSql;
	}

	/**
	 * Boxed so that null can stand for a total the query has not set; the tests expect it to stay
	 * null for an empty window such as (3, 3).
	 */
	public Long getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(Long totalCount) {
		this.totalCount = totalCount;
	}

	public int getResultCount() {
		return resultCount;
	}

	public void setResultCount(int resultCount) {
		this.resultCount = resultCount;
	}

	@Override
	public String toString() {
		return "PageInfo [startIndex=" + startIndex + ", endIndex=" + endIndex + ", mySql=" + mySql
				+ ", useCountSql=" + useCountSql + ", totalCount=" + totalCount + ", resultCount=" + resultCount + "]";
	}
}
