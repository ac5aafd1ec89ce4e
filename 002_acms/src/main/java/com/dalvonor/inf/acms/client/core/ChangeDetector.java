/*
 * Turns a batch of incoming key/value pairs into ChangedConfig records by comparing their keys
 * with the keys already held in the DynamicConfigStore singleton. A key already stored becomes
 * Update, or Delete when isRemoved is set. A key not stored becomes Add, and in removal mode it is
 * dropped. getAllMatchedList classifies every incoming key, while getMatchedList keeps only keys
 * that match the pattern given to the constructor, with a prefix rule for '*'. DynamicConfigStore
 * uses the first for its remote report and the second once per registered handler pattern.
 */
package com.dalvonor.inf.acms.client.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 变化检测器，提供多种变化检测算法
 */
public class ChangeDetector {

    private Logger log = LoggerFactory.getLogger(ChangeDetector.class);
    /**
     * Only getMatchedList uses this pattern. It stays null with the no-argument constructor, so
     * that constructor suits getAllMatchedList alone, since match calls pattern.contains.
     */
    private String keyPattern;

    public ChangeDetector() {
    }

    /**
     * 构造函数
     * 
     * @param keyPattern 匹配规则，可以使用通配符*
     */
    public ChangeDetector(String keyPattern) {
        this.keyPattern = keyPattern;
    }

    /**
     * 从更新的List去获取改变的项， 不提供匹配规则
     * 
     * @param updatingItems 待更新的内容项
     * @return 改变了的内容项的List
     */
    public List<ChangedConfig> getAllMatchedList(HashMap<String, String> updatingItems, boolean isRemoved) {

        List<ChangedConfig> allChangedConfigList = new ArrayList<ChangedConfig>();
        DynamicConfigStore store = DynamicConfigStore.instance();
        // The key set is taken from the store once, before the loop. When this is called from
        // DynamicConfigStore.update or delete, the store has not been changed yet, so this set is
        // what tells Update apart from Add.
        Set<String> allKeySet = store.getAllKeys();
        Iterator<String> updatingItemKeyIterator = updatingItems.keySet().iterator();

        if (log.isInfoEnabled()) {
            log.info("匹配后待处理项:{}项,{}", updatingItems.size(), updatingItems.toString());
            log.info("启用更新模式：{}", !isRemoved);
        }

        while (updatingItemKeyIterator.hasNext()) {
            String key = updatingItemKeyIterator.next();
            if (allKeySet.contains(key)) {
                // 已有项：更新或删除操作
                ChangedConfig cConfig;
                if (!isRemoved) {
                    cConfig = new ChangedConfig(key, store.get(key), updatingItems.get(key), ConfigOperation.Update);
                } else {
                    // In removal mode the record carries the stored value as both its old and its
                    // new value.
                    cConfig = new ChangedConfig(key, store.get(key), store.get(key), ConfigOperation.Delete);
                }

                allChangedConfigList.add(cConfig);
            } else {
                // 新增操作
                if (!isRemoved) {
                    // An absent key becomes Add only in update mode, so deleting a key the store
                    // lacks yields no record.
                    allChangedConfigList.add(new ChangedConfig(key, store.get(key), updatingItems.get(key),
                            ConfigOperation.Add));
                }
            }
        }

        if (log.isInfoEnabled()) {
            log.info("配置项变更{}项，内容为：{}", allChangedConfigList.size(), allChangedConfigList.toString());
        }

        return allChangedConfigList;
    }

    /**
     * 从更新的List去获取改变的项， 提供匹配规则
     * 
     * @param updatingItems 待更新的内容项
     * @return 改变了的内容项的List
     */
    public List<ChangedConfig> getMatchedList(HashMap<String, String> updatingItems, boolean isRemoved) {

        List<ChangedConfig> changedConfigList = new ArrayList<ChangedConfig>();
        DynamicConfigStore store = DynamicConfigStore.instance();
        Set<String> allKeySet = store.getAllKeys();
        Iterator<String> updatingItemKeyIterator = updatingItems.keySet().iterator();

        if (log.isInfoEnabled()) {
            log.info("匹配后待处理项:{}项,{}", updatingItems.size(), updatingItems.toString());
            log.info("启用更新模式：{}", !isRemoved);
        }

        while (updatingItemKeyIterator.hasNext()) {
            String key = updatingItemKeyIterator.next();
            if (allKeySet.contains(key)) {
                if (match(key, keyPattern)) {
                    // 已有项：更新或删除操作
                    ChangedConfig cConfig;
                    if (!isRemoved) {
                        cConfig = new ChangedConfig(key, store.get(key), updatingItems.get(key), ConfigOperation.Update);
                    } else {
                        // Unlike getAllMatchedList, the Delete record here carries the incoming
                        // value as its new value.
                        cConfig = new ChangedConfig(key, store.get(key), updatingItems.get(key), ConfigOperation.Delete);
                    }
                    changedConfigList.add(cConfig);
                }
            } else {
                // 新增操作
                if (match(key, keyPattern) && !isRemoved) {
                    changedConfigList.add(new ChangedConfig(key, null, updatingItems.get(key), ConfigOperation.Add));
                }
            }
        }

        if (log.isInfoEnabled()) {
            log.info("ChangHandler处理{}个配置项，内容为：{}", changedConfigList.size(), changedConfigList.toString());
        }

        return changedConfigList;
    }

    /**
     * 判断待更新项是否与Pattern匹配
     * 
     * @param key 待更新项
     * @param pattern 匹配规则，可以使用通配符*
     * @return 是否匹配
     */
    private boolean match(String key, String pattern) {
        boolean status = false;
        // With a '*', every asterisk is removed and what is left must be a prefix of the key:
        // 'db.*' becomes 'db.', which matches 'db.url' but not 'mydb.url'. A bare '*' leaves an
        // empty prefix, and indexOf of an empty string is 0, so it matches every key.
        if (pattern.contains("*")) {
            String strippedPattern = pattern.replaceAll("\\*", "");
            status = key.indexOf(strippedPattern) == 0;
        } else {
            status = key.equals(pattern);
        }
        return status;
    }

}
