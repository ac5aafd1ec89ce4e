/*
 * Checked exception the client methods declare along with IOException, with or without a message.
 */
package com.dalvonor.inf.fss.client;

public class FssException extends Exception {

	private static final long serialVersionUID = 1L;

	public FssException() {
		super();
	}

	public FssException(String message) {
		super(message);
	}
}
