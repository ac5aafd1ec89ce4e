/*
 * Unchecked exception for data-access failures, carrying a message and optionally the underlying
 * cause.
 */
package com.dalvonor.inf.ibatis;

/**
 * 数据访问异常
 */
public class DBException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public DBException(String message) {
		super(message);
	}

	public DBException(String message, Throwable cause) {
		super(message, cause);
	}
}
