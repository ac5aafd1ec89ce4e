package com.dalvonor.inf.acms.client.util;

import com.caucho.hessian.client.HessianProxyFactory;

/**
 * HessianProxyFactory whose proxies give up on a server that does not connect or answer in time.
 */
public class TimeoutHessianProxyFactory extends HessianProxyFactory {

	private static final long CONNECT_TIMEOUT = 5000;

	private static final long READ_TIMEOUT = 10000;

	public TimeoutHessianProxyFactory() {
		setConnectTimeout(CONNECT_TIMEOUT);
		setReadTimeout(READ_TIMEOUT);
	}
}
