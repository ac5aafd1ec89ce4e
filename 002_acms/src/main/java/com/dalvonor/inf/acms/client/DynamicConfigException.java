package com.dalvonor.inf.acms.client;

/**
 * Unchecked failure of the dynamic configuration client.
 */
public class DynamicConfigException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public DynamicConfigException(String message) {
		super(message);
	}

	public DynamicConfigException(Throwable cause) {
		super(cause);
	}
}
