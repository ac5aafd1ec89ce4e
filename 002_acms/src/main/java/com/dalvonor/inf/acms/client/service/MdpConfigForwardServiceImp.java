/*
 * Handles configuration pushes and lookups that the server sends to this client. sendDynConfig
 * first rewrites this host's subnet-tagged keys and keeps only the keys that begin with one of the
 * configured key patterns. It then deletes those keys from, or writes them into, the
 * DynamicConfigStore singleton. The lookupClientStore overloads check that a request targets this
 * host and this application or key prefix. They read the matching values through
 * DynamicConfigLoader.getMulti, wrap each one as a Select ChangedConfig, and report them to a
 * remote record service through sendMessage.
 */
package com.dalvonor.inf.acms.client.service;

import com.dalvonor.inf.acms.client.DynamicConfigLoader;
import com.dalvonor.inf.acms.client.config.ConfigInitLoadingConfigurer;
import com.dalvonor.inf.acms.client.core.ChangedConfig;
import com.dalvonor.inf.acms.client.core.ConfigOperation;
import com.dalvonor.inf.acms.client.core.DynamicConfigStore;
import com.dalvonor.inf.acms.client.util.AcmsNetUtil;
import com.dalvonor.inf.acms.client.util.IpUtil;
import com.dalvonor.inf.acms.client.util.UrlUtil;
import com.dalvonor.inf.acms.remoting.HessianClientMemoryDatasRecordService;
import com.dalvonor.inf.acms.remoting.MdpConfigForwardService;
import com.dalvonor.inf.acms.remoting.dto.MemoryDatasInfoDto;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MdpConfigForwardServiceImp implements MdpConfigForwardService {

    private Logger log = LoggerFactory.getLogger(MdpConfigForwardServiceImp.class);

    /**
     * dynConfigs is changed in place by convertForHandler, so the caller's map loses keys tagged
     * for other subnets. If no key survives filtering, the store is not touched.
     */
    public void sendDynConfig(long operationId, HashMap<String, String> dynConfigs, boolean isRemove) {
        //replace with detailed ip
        AcmsNetUtil.convertForHandler(dynConfigs);

        HashMap<String, String> matched = filter(dynConfigs);
        if (matched.size() > 0) {
            if (isRemove) {
                deleteFromDynStore(operationId, matched);
            }
            else {
                store2DynStore(operationId, matched);
            }
        }

    }

    protected HashMap<String, String> filter(HashMap<String, String> dynConfigs) {
        if (log.isDebugEnabled()) {
            log.debug("服务器端发送的消息map：" + dynConfigs.toString());
        }
        HashMap<String, String> result = new HashMap<String, String>();
        String[] keyPatterns = ConfigInitLoadingConfigurer.getKeyPatterns();
        Iterator<String> keyItor = dynConfigs.keySet().iterator();
        while (keyItor.hasNext()) {
            String key = keyItor.next();
            for (String keyPattern : keyPatterns) {
                // Every '*' is removed and the key must start with what is left. For example,
                // pattern "db.*" accepts "db.url" but not "mydb.url". A key that matches several
                // patterns is still stored only once.
                String changedPattern = keyPattern.replace("*", "");
                if (key.indexOf(changedPattern) == 0) {
                    result.put(key, dynConfigs.get(key));
                }
            }
        }
        if (log.isDebugEnabled()) {
            log.debug("匹配本客户端的消息map：" + result.toString());
        }

        return result;
    }

    protected void deleteFromDynStore(long operationId, HashMap<String, String> dynConfigs) {
        DynamicConfigStore store = DynamicConfigStore.instance();
        store.delete(operationId, dynConfigs);
    }

    protected void store2DynStore(long operationId, HashMap<String, String> dynConfigs) {
        DynamicConfigStore store = DynamicConfigStore.instance();
        store.update(operationId, dynConfigs, true, true);
    }

    public void lookupClientStore(long id, String name, String ip, boolean isApp) {
        if (checkMatched(name, ip, isApp)) {
            // This path always passes isSingleKey as false, so the regex built from the name ends
            // in ".*".
            doLookUpClientStore(id, name, isApp, false);
        }
    }

    protected void doLookUpClientStore(long id, String name, boolean isApp, boolean isSingleKey) {
        HashMap<String, String> resultMap = new HashMap<String, String>();
        if (isApp) {
            // An application lookup ignores name and reads every key through the pattern ".*".
            resultMap = DynamicConfigLoader.getMulti(".*");
        }
        else {
            String keyPattern = genKeyPattern(name, isSingleKey);
            resultMap = DynamicConfigLoader.getMulti(keyPattern);
        }
        HashMap<String, ChangedConfig> lookupMap = new HashMap<String, ChangedConfig>();
        Iterator<String> keyIterator = resultMap.keySet().iterator();
        while (keyIterator.hasNext()) {
            String key = keyIterator.next();
            // A lookup reports no change, so the current value is used as both the old and the new
            // value.
            lookupMap.put(key, new ChangedConfig(key, resultMap.get(key), resultMap.get(key), ConfigOperation.Select));
        }

        // The report is sent once, with no wait between attempts.
        sendMessage(id, lookupMap, 1, 0);
    }

    public void lookupClientStore(long id, String name, boolean isApp) {
        if (checkMatched(name, isApp)) {
            doLookUpClientStore(id, name, isApp, false);
        }
    }

    /**
     * The call is made up to retry times, with a pause of timeout seconds after each failure.
     * status is set to false on the first failure and no later success resets it, so the error
     * line is logged whenever any attempt failed. With retry 0, nothing is sent and nothing is
     * logged.
     */
    public void sendMessage(long id, HashMap<String, ChangedConfig> resultMap, int retry, int timeout) {
        //记录查询回报
        boolean status = true;
        int i = 0;
        while (i < retry) {
            try {
                HessianClientMemoryDatasRecordService memoryDatasRecordService = UrlUtil.getMemoryDatasRecordService();
                memoryDatasRecordService.recordMemoryDatas(new MemoryDatasInfoDto(id, ConfigInitLoadingConfigurer.getAppName(), IpUtil
                        .getLocalIp(), resultMap, new Date()));
            } catch (Exception e) {
                status = false;
                try {
                    // An interrupted sleep is only logged, and the loop still moves on to the next
                    // attempt.
                    Thread.sleep(timeout * 1000);
                } catch (Exception ie) {
                    if (log.isErrorEnabled()) {
                        log.error("等待线程被中断");
                    }
                }
                i++;
                continue;
            }
            break;
        }

        if (!status && log.isErrorEnabled()) {
            log.error("HessianClientMemoryDatasRecordService服务异常");
        }
    }

    /**
     * Builds a regex from a key prefix. Example: "db.*" loses its star and becomes "db.", the dot
     * is escaped to "db\.", and ".*" is appended to give "db\..*". With isSingleKey true, "db.url"
     * becomes the exact pattern "db\.url".
     */
    protected String genKeyPattern(String keyPart, boolean isSingleKey) {
        String value = "";
        if (keyPart.contains("*")) {
            value = keyPart.replaceAll("\\*", "");
        }
        else {
            value = keyPart;
        }

        if (value.contains(".")) {
            value = value.replaceAll("\\.", "\\\\.");
        }

        StringBuilder sb = new StringBuilder();
        sb.append(value);
        if (!isSingleKey) {
            sb.append(".*");
        }

        return sb.toString();
    }

    protected boolean checkMatched(String name, boolean isApp) {
        boolean status = false;
        if (!isApp) {
            String[] keyPatterns = ConfigInitLoadingConfigurer.getKeyPatterns();
            for (int i = 0; i < keyPatterns.length; i++) {
                // Unlike filter, this compares the configured pattern with its '*' kept. name must
                // therefore begin with the literal pattern text: "db.*" matches the pattern
                // "db.*", but "db.url" does not.
                if (name.indexOf(keyPatterns[i]) == 0) {
                    status = true;
                    break;
                }
            }
        }
        else {
            // Application names are compared ignoring case.
            status = name.equalsIgnoreCase(ConfigInitLoadingConfigurer.getAppName());
        }

        return status;
    }

    protected boolean checkMatched(String name, String ip, boolean isApp) {
        boolean status = false;
        // A request for another IP is rejected before name is checked. The IP comparison ignores
        // case.
        if (IpUtil.getLocalIp().equalsIgnoreCase(ip)) {
            status = checkMatched(name, isApp);
        }

        return status;
    }

}
