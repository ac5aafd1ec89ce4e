/*
 * Fetches the key-value settings stored under the name inf.fss.client from the remote
 * configuration service supplied by UrlUtil.
 */
package com.dalvonor.inf.fss.client.util;

import com.dalvonor.inf.acms.client.util.UrlUtil;
import com.dalvonor.inf.acms.remoting.HessianConfigRetrieveService;

import java.util.Map;

public class AcmsUtil {
    public static Map<String, String> getFssClientConfig() {
        HessianConfigRetrieveService hessianConfigRetrieveService = UrlUtil.getConfigRetrieveService();
        return hessianConfigRetrieveService.retriveConfig("inf.fss.client");
    }
}
