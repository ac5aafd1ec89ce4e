/*
 * A Spring placeholder configurer that adds dynamic configuration to the locally merged
 * properties. mergeProperties first fetches entries for every key pattern, from the injected
 * service or from the default one, and falls back to a local store when fetching fails. It writes
 * those entries into DynamicConfigStore and copies them into the Properties, with the override
 * flag deciding conflicts. It then adds prefix-stripped and mapped alias keys and finally
 * registers the app. keyPatterns and appName are static, so the last instance to set them decides
 * the values that every caller sees.
 */
package com.dalvonor.inf.acms.client.config;

import com.dalvonor.inf.acms.client.DynamicConfigException;
import com.dalvonor.inf.acms.client.core.DynamicConfigStore;
import com.dalvonor.inf.acms.client.service.HessianConfigRetrieveServiceImp;
import com.dalvonor.inf.acms.client.util.AcmsNetUtil;
import com.dalvonor.inf.acms.client.util.DynCfgUtil;
import com.dalvonor.inf.acms.client.util.IpUtil;
import com.dalvonor.inf.acms.client.util.UrlUtil;
import com.dalvonor.inf.acms.remoting.HessianAppRegisterService;
import com.dalvonor.inf.acms.remoting.HessianConfigRetrieveService;
import com.dalvonor.inf.acms.remoting.dto.RegisterMsgDto;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.config.PropertyPlaceholderConfigurer;

/**
 * 加载动态配置数据，用于spring应用场景初始化数据
 * 
 */
public class ConfigInitLoadingConfigurer extends PropertyPlaceholderConfigurer {
    private static Logger log = LoggerFactory.getLogger(ConfigInitLoadingConfigurer.class);
    /**
     * When true, fetched values replace local properties that have the same name, and the store
     * update is also called with true.
     */
    private boolean override = true;

    /**
     * Static but set through an instance setter, so getKeyPatterns returns what the most recently
     * configured instance set.
     */
    private static String[] keyPatterns;

    private HessianConfigRetrieveServiceImp configRetrieveService = new HessianConfigRetrieveServiceImp();

    /**
     * Optional; when null, the default configRetrieveService is used instead.
     */
    private HessianConfigRetrieveService selfConfigRetrieveService;

    /**
     * Optional; when null, UrlUtil supplies the register service.
     */
    private HessianAppRegisterService selfAppRegisterService;


    // 用于系统中原有配置项，与新的配置项有key的差异直接映射
    private HashMap<String, String> keyMappings = new HashMap<String, String>();

    // prefixStripKeys,用于对于原有key-val，批量去掉指定的前缀
    private List<String> prefixStripKeys = new ArrayList<String>();

    // 本地APP的唯一标识
    private static String appName;

    public void setSelfConfigRetrieveService(HessianConfigRetrieveService selfConfigRetrieveService) {
        this.selfConfigRetrieveService = selfConfigRetrieveService;
    }

    public boolean isOverride() {
        return override;
    }

    public void setOverride(boolean override) {
        this.override = override;
    }

    // 设置是否启用本地存储，主要用于测试及非联网使用
    public void setLocalStoreEnabled(boolean enabled) {
        DynCfgUtil.setLocalStoreEnabled(enabled);
    }

    public static String[] getKeyPatterns() {
        return keyPatterns;
    }

    public void setKeyPatterns(String[] keyPatterns) {
        this.keyPatterns = keyPatterns;
    }

    public HashMap<String, String> getKeyMappings() {
        return keyMappings;
    }

    public void setKeyMappings(HashMap<String, String> keyMappings) {
        this.keyMappings = keyMappings;
    }

    public List<String> getPrefixStripKeys() {
        return prefixStripKeys;
    }

    public void setPrefixStripKeys(List<String> prefixStripKeys) {
        this.prefixStripKeys = prefixStripKeys;
    }

    /**
     * Throws on a null or blank name; inside sendRegisterMsg that exception is caught and counts
     * as a failed attempt.
     */
    public static String getAppName() {
        if (StringUtils.isBlank(appName)) {
            if (log.isErrorEnabled()) {
                log.error("参数appName必须配置，不能为空");
            }
            throw new IllegalArgumentException("参数appName必须进行配置");
        }
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setSelfAppRegisterService(HessianAppRegisterService selfAppRegisterService) {
        this.selfAppRegisterService = selfAppRegisterService;
    }

    @Override
    protected Properties mergeProperties() throws IOException {
        // Fetching comes first so that prefix stripping and key mappings also see fetched keys;
        // registration runs last, and its failure is only logged.
        Properties result = postProcessMappings(loadPropertiesFromHS(super.mergeProperties()));
        sendRegisterMsg();
        return result;
    }


    /**
     * Prefix stripping runs before the mappings, so a mapping can name a stripped key as its
     * source. Example: mapping "jdbc.url"→"db.url" with db.url=x in result adds jdbc.url=x. A
     * mapping whose two keys are equal, or whose source is absent, is skipped.
     */
    protected Properties postProcessMappings(Properties result) {
        doPostPrefixStripKeyMapping(result);

        Iterator<String> iterator = keyMappings.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            String acmsKey = keyMappings.get(key);

            if (!key.equals(acmsKey) && result.keySet().contains(acmsKey)) {
                String rValue = (String) result.get(acmsKey);
                result.put(key, rValue);
                if (log.isInfoEnabled()) {
                    log.info("旧新配置映射为Key:{},newKey:{},Value:" + rValue, key, acmsKey);
                }
            }
        }

        log.info("Configurer内部属性值列表：{}", result.toString());
        return result;
    }

    /**
     * The prefix is found anywhere in the key. Example: prefix "app" in "my.app.db.url" gives idx
     * 3 and flen 6, leaving ".db.url". The leading "." is dropped, so slen is 7 and "db.url" is
     * added. Original keys stay. New keys are gathered in addedMap because adding to result while
     * iterating its keySet would throw ConcurrentModificationException.
     */
    protected void doPostPrefixStripKeyMapping(Properties result) {
        HashMap<Object, Object> addedMap = new HashMap<Object, Object>();

        for (Object objKey : result.keySet()) {
            String key = (String) objKey;
            for (String keyPrefix : getPrefixStripKeys()) {
                int idx = key.indexOf(keyPrefix);
                if (idx >= 0) {
                    int flen = idx + keyPrefix.length();
                    // A key that ends exactly at the prefix is skipped, and so is a key that has
                    // only dots after it.
                    if (key.length() > flen) {
                        String strippedKey = key.substring(flen);
                        // 去掉前缀之后剩余的前导点号
                        Pattern p = Pattern.compile("^(\\.*+)");
                        Matcher matcher = p.matcher(strippedKey);
                        // The possessive "\\.*+" can match the empty string, so find always
                        // succeeds and the group may have length zero.
                        if (matcher.find()) {
                            String group = matcher.group(1);
                            int slen = idx + keyPrefix.length() + group.length();
                            if (key.length() <= slen) {
                                continue;
                            }
                            strippedKey = key.substring(slen);
                        }
                        addedMap.put(strippedKey, result.get(key));
                    }
                }
            }
        }

        result.putAll(addedMap);
    }

    /**
     * Requires at least one key pattern, otherwise throws IllegalArgumentException. Results from
     * all patterns are merged into one map, where a later pattern overwrites an earlier one on the
     * same key. Any exception while fetching or converting leads to the fallback branch.
     */
    protected Properties loadPropertiesFromHS(Properties result) throws IOException {
        if (null == keyPatterns || keyPatterns.length == 0) {
            if (log.isErrorEnabled()) {
                log.error("参数异常:应用对应的Key标示不能为空");
            }
            throw new IllegalArgumentException("the defaultkey of this app must not be blank");
        }

        HashMap<String, String> map = new HashMap<String, String>();
        try {
            if (selfConfigRetrieveService != null) {
                for (String keyPattern : keyPatterns) {
                    map.putAll(selfConfigRetrieveService.retriveConfig(keyPattern));
                }
            } else {
                for (String keyPattern : keyPatterns) {
                    map.putAll(configRetrieveService.get(keyPattern));
                }
            }
            // 对ip地址进行转化
            AcmsNetUtil.convert(map);

            if (log.isInfoEnabled()) {
                log.info("初始化获取KV信息：" + map.toString());
            }
        } catch (Exception e) {
            if (log.isErrorEnabled()) {
                log.error("从远程获取动态配置信息失败", e);
            }

            // On fallback the fetched map is replaced completely by the locally stored one;
            // without a local store, startup fails with DynamicConfigException.
            if (DynCfgUtil.isLocalStoreEnabled()) { // 处于测试模式，可以使用非联网模式
                if (log.isDebugEnabled()) {
                    log.debug("处于测试模式下，从本地的缓冲字典中获取配置");
                }
                try {
                    map = DynCfgUtil.load();
                } catch (Exception ex) {
                    if (log.isErrorEnabled()) {
                        log.error("加载本地存储失败:", ex);
                    }
                    throw new DynamicConfigException("loading local store failure!");
                }
            } else {
                if (log.isErrorEnabled()) {
                    log.error("系统无法获取初始配置数据，系统服务不可用");
                }
                throw new DynamicConfigException("can't get remote dynamic config, app must not be run");
            }
        }

        // The store is filled before the Properties, so DynamicConfigLoader can read these values
        // too.
        initDynamicConfigStore(map);

        Iterator<String> keyItor = map.keySet().iterator();
        while (keyItor.hasNext()) {
            String key = keyItor.next();
            // With override false, local properties win. Null values become "" because Properties,
            // being a Hashtable, rejects null values.
            if (result.containsKey(key) && !override) {
                continue;
            }

            String v = map.get(key);
            result.put(key, v != null ? v : "");
        }
        return result;
    }

    protected void initDynamicConfigStore(HashMap<String, String> map) {
        DynamicConfigStore dcs = DynamicConfigStore.instance();
        dcs.update(map, override);
    }


    protected void sendRegisterMsg() {
        // Default: a single attempt with no wait.
        sendRegisterMsg(1, 0);
    }

    protected void sendRegisterMsg(int retry, int timeout) {
        boolean isSuccess = true;

        // The handler keys come from the map that ChangeHandlerRegister sets, and they are read
        // once before any attempt.
        String[] handlerKeys = DynamicConfigStore.instance().getMap().keySet().toArray(new String[0]);
        // Stops at the first success. After each failure it sleeps timeout seconds, even after the
        // last attempt, and a final failure is only logged, never thrown.
        for (int i = 0; i < retry; i++) {
            try {
                HessianAppRegisterService appRegisterService =
                        selfAppRegisterService == null ? UrlUtil.getAppRegisterService() : selfAppRegisterService;
                appRegisterService.registerMsg(new RegisterMsgDto(getAppName(), getKeyPatterns(), IpUtil.getLocalIp(),
                        handlerKeys, new Date()));
                isSuccess = true;
                break;
            } catch (Exception he) {
                isSuccess = false;
                try {
                    Thread.sleep(timeout * 1000);
                } catch (Exception e) {
                    log.error("Sleep线程被中断异常");
                }
            }
        }
        if (!isSuccess) {
            log.error("HessianAppRegisterService服务异常");
        }
    }
}
