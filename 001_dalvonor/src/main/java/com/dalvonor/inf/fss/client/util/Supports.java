/*
 * Checks once, when the class loads, whether the configuration service class is on the classpath,
 * and reports the result through isAcmsSupported.
 */
package com.dalvonor.inf.fss.client.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Supports {
    private static final Logger logger           = LoggerFactory.getLogger(Supports.class);

    private static boolean     acmsSupported     = false;

    static {
        try {
            Class.forName("com.dalvonor.inf.acms.remoting.HessianConfigRetrieveService");
            acmsSupported = true;
        } catch (Throwable ignore) {
            logger.warn("if-acms-client.jar is not presented");
        }
    }

    public static boolean isAcmsSupported() {
        return acmsSupported;
    }
}
