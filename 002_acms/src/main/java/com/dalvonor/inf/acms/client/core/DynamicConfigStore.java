/*
 * Holds the client's configuration as a process-wide singleton string map guarded by one reentrant
 * lock, together with a map from key patterns to ChangeHandler callbacks. The update and delete
 * methods that take an operation id first build change lists through ChangeDetector while the
 * store still holds its old keys. They then change the store, report the list with the operation
 * id to a remote record service, and hand each matched pattern to a pooled watcher task (update
 * does this only when changeTriggered, and the two methods do these last steps in opposite order).
 * If DynCfgUtil enables it, they then rewrite the local copy. Each watcher runs its handler on a
 * new thread and stops it after the timeout from the handler's @Config annotation, or after 60
 * seconds.
 */
package com.dalvonor.inf.acms.client.core;

import com.dalvonor.inf.acms.client.DynamicConfigException;
import com.dalvonor.inf.acms.client.config.ConfigInitLoadingConfigurer;
import com.dalvonor.inf.acms.client.core.Annotation.Config;
import com.dalvonor.inf.acms.client.util.DynCfgUtil;
import com.dalvonor.inf.acms.client.util.IpUtil;
import com.dalvonor.inf.acms.client.util.UrlUtil;
import com.dalvonor.inf.acms.remoting.HessianClientMemoryDatasRecordService;
import com.dalvonor.inf.acms.remoting.dto.MemoryDatasInfoDto;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 缓存的内存配置信息
 */
public class DynamicConfigStore {

    private static final int TASK_TIMEOUT = 60;

    Logger                   log          = LoggerFactory.getLogger(DynamicConfigStore.class);
    /**
     * It is created lazily in the synchronized instance() method, so there is one store per loaded
     * class.
     */
    private static DynamicConfigStore instance;

    /**
     * Maps a key pattern, as read by ChangeDetector.match, to the handler that is called when
     * matching keys change.
     */
    private HashMap<String, ChangeHandler> map          = new HashMap<String, ChangeHandler>();

    private HashMap<String, String> store;

    private ExecutorService pool;

    /**
     * The lock is reentrant because update and delete hold it while ChangeDetector calls back into
     * get and getAllKeys on the same thread.
     */
    private ReentrantLock lock;

    private DynamicConfigStore() {
        store = new HashMap<String, String>();
        // Each dispatched pattern gets a watcher task, which reuses an idle thread or creates a
        // new one.
        this.pool = Executors.newCachedThreadPool();
        lock = new ReentrantLock();
    }

    public static synchronized DynamicConfigStore instance() {

        if (null == instance) {
            instance = new DynamicConfigStore();
        }
        return instance;
    }

    public HashMap<String, ChangeHandler> getMap() {
        return map;
    }

    public boolean containsKey(String key) {
        try {
            lock.lock();
            return store.containsKey(key);
        } finally {
            lock.unlock();
        }
    }

    public void setMap(HashMap<String, ChangeHandler> map) {
        this.map = map;
    }

    /**
     * 更新动态配置信息
     * 
     * @param updatingItems 待更新项
     */
    public void update(long operationId, HashMap<String, String> updatingItems, boolean override,
                       boolean changeTriggered) {

        lock.lock();

        HashMap<String, List<ChangedConfig>> matchedHandlerData = new HashMap<String, List<ChangedConfig>>();

        try {

            // Both change lists are built before the store is changed, so the detector still sees
            // the old key set. Doing this afterwards would report every newly added key as Update
            // instead of Add.
            if (changeTriggered) {
                matchedHandlerData = preProcessCallbackChangeCheck(updatingItems, false);
            }
            // preProcess
            List<ChangedConfig> changedConfigList = preProcessAllChangeCheck(updatingItems, false);

            if (override) {
                store.putAll(updatingItems);
            } else {
                // Without override, only keys absent from the store are inserted. For example,
                // store {a=1} with items {a=2, b=3} gives {a=1, b=3}.
                for (Iterator<String> keyItor = updatingItems.keySet().iterator(); keyItor.hasNext();) {
                    String key = keyItor.next();
                    if (!store.containsKey(key)) {
                        store.put(key, updatingItems.get(key));
                    }
                }
            }

            // postProcess

            if (changeTriggered) {
                // Handlers run asynchronously on the pool, so they may still be running after this
                // method returns and releases the lock.
                postProcessCallbackChangeHandler(operationId, matchedHandlerData);
            }
            
            // A failure to report to the record service is swallowed here, so the local refresh
            // below still runs and the store change stands.
            try{
                sendOperationStatus(operationId, changedConfigList);
            }catch(Exception e){}
            
            // The local copy is written only when DynCfgUtil enables it, and only after all
            // in-memory changes are done.
            if (DynCfgUtil.isLocalStoreEnabled()) {
                DynCfgUtil.refresh(store, true);
            }
        } catch (Exception e) {
            if (e instanceof DynamicConfigException) {
                if (log.isErrorEnabled()) {
                    log.error("", e);
                }
            } else {
                if (log.isErrorEnabled()) {
                    log.error("更新动态配置信息失败:{}", updatingItems.toString());
                }
            }

            // Any Exception caught here is rethrown wrapped in a new DynamicConfigException, even
            // one that already is a DynamicConfigException.
            throw new DynamicConfigException(e);
        } finally {
            lock.unlock();
        }

    }

    /**
     * This is a plain merge, with no change detection, no handler dispatch and no remote report.
     */
    public void update(HashMap<String, String> updatingItems, boolean override) {

        lock.lock();

        try {

            if (override) {
                store.putAll(updatingItems);
            } else {
                for (Iterator<String> keyItor = updatingItems.keySet().iterator(); keyItor.hasNext();) {
                    String key = keyItor.next();
                    if (!store.containsKey(key)) {
                        store.put(key, updatingItems.get(key));
                    }
                }
            }

            if (DynCfgUtil.isLocalStoreEnabled()) {
                DynCfgUtil.refresh(store, true);
            }
        } catch (Exception e) {
            if (e instanceof DynamicConfigException) {
                if (log.isErrorEnabled()) {
                    log.error("", e);
                }
            } else {
                if (log.isErrorEnabled()) {
                    log.error("更新动态配置信息失败:{}", updatingItems.toString());
                }
            }

            throw new DynamicConfigException(e);
        } finally {
            lock.unlock();
        }

    }

    /**
     * 删除动态配置信息项
     * 
     * @param updatingItems 待更新项
     */
    public void delete(long operationId, HashMap<String, String> updatingItems) {
        lock.lock();

        try {
            // Both detectors run in removal mode, so only keys present in the store give Delete
            // records. As in update, they run before the removal.
            HashMap<String, List<ChangedConfig>> matchedHandlerData = preProcessCallbackChangeCheck(updatingItems, true);
            List<ChangedConfig> changedConfigList = preProcessAllChangeCheck(updatingItems, true);

            // Keys are removed by name, and the values in updatingItems play no part in the
            // removal.
            for (Iterator<String> keyItor = updatingItems.keySet().iterator(); keyItor.hasNext();) {
                store.remove(keyItor.next());
            }

            // As in update, a reporting failure is dropped, so the handlers still run and the
            // local refresh still happens.
            try{
                sendOperationStatus(operationId, changedConfigList);
            }catch(Exception e){}

            postProcessCallbackChangeHandler(operationId, matchedHandlerData);

            if (DynCfgUtil.isLocalStoreEnabled()) {
                DynCfgUtil.refresh(store, true);
            }
        } catch (Exception e) {
            if (log.isErrorEnabled()) {
                log.error("删除动态配置信息失败：{}", updatingItems.toString());
            }

            throw new DynamicConfigException(e);
        } finally {
            lock.unlock();
        }

    }

    /**
     * 根据Key获取值
     * 
     * @param key 指定的Key值
     * @return 相应值
     */
    public String get(String key) {

        String result = null;
        lock.lock();
        try {

            result = store.get(key);

        } catch (Exception e) {
            if (log.isErrorEnabled()) {
                log.error("获取key为{}动态配置信息失败", key);
            }

            throw new DynamicConfigException(e);
        } finally {
            lock.unlock();
        }

        return result;
    }

    /**
     * 获取所有Key
     * 
     * @return 所有Key的Set
     */
    public Set<String> getAllKeys() {

        lock.lock();
        try {
            // Returns the HashMap's key-set view, which reflects later changes to the store. The
            // lock covers only obtaining the view, not the caller's iteration over it.
            return store.keySet();
        } catch (Exception e) {
            if (log.isErrorEnabled()) {
                log.error("获取Store All Keys失败");
            }

            throw new DynamicConfigException(e);
        } finally {
            lock.unlock();
        }

    }

    public void export() {

        lock.lock();

        try {
            // This writes the current store out whatever the local-store setting is, unlike update
            // and delete, which check it first.
            DynCfgUtil.refresh(store, true);

            if (log.isDebugEnabled()) {
                log.debug("导出缓存数据到本地Debug存储成功");
            }
        } catch (Exception e) {

            if (log.isErrorEnabled()) {
                log.error("输出动态属性配置到本地存储");
            }

            throw new DynamicConfigException(e);
        } finally {
            lock.unlock();
        }

    }

    public void load() {
        lock.lock();

        try {
            // Loaded entries overwrite existing ones with the same key, and no change detection or
            // handlers are involved.
            store.putAll(DynCfgUtil.load());

            if (log.isDebugEnabled()) {
                log.debug("加载本地测试存储变量成功");
            }

        } catch (Exception e) {
            if (log.isErrorEnabled()) {
                log.error("加载本地测试环境配置失败");
            }

            throw new DynamicConfigException(e);
        } finally {
            lock.unlock();
        }

    }

    /**
     * A detector without a pattern covers every incoming key, and this list feeds only the remote
     * report.
     */
    protected List<ChangedConfig> preProcessAllChangeCheck(HashMap<String, String> updatingItems, boolean isRemoved) {

        ChangeDetector cd = new ChangeDetector();
        return cd.getAllMatchedList(updatingItems, isRemoved);
    }

    /**
     * Runs one pattern detector for each registered handler key. Patterns that match nothing are
     * left out, so their handlers are not called. A key that matches several patterns appears in
     * each of their lists.
     */
    protected HashMap<String, List<ChangedConfig>> preProcessCallbackChangeCheck(HashMap<String, String> updatingItems,
                                                                                 boolean isRemoved) {

        Iterator<String> keys = map.keySet().iterator();
        HashMap<String, List<ChangedConfig>> matchedHandlerData = new HashMap<String, List<ChangedConfig>>();

        while (keys.hasNext()) {
            String key = keys.next();
            ChangeDetector cd = new ChangeDetector(key);
            List<ChangedConfig> list = cd.getMatchedList(updatingItems, isRemoved);
            if (list.size() > 0) {
                matchedHandlerData.put(key, list);

                if (log.isInfoEnabled()) {
                    log.info("匹配keyPattern为{}的回调处理", key);
                }
            }
        }

        return matchedHandlerData;
    }

    protected void postProcessCallbackChangeHandler(long operationId,
                                                    HashMap<String, List<ChangedConfig>> matchedHandlerData) {

        // One watcher task is started per matched pattern, and the tasks only read the shared
        // result map.
        Iterator<String> keys = matchedHandlerData.keySet().iterator();
        while (keys.hasNext()) {
            String key = keys.next();
            pool.execute(new ChangeHandlerThread(key, matchedHandlerData));
        }
    }

    public int extractTimeOut(String key) {
        ChangeHandler ch = map.get(key);
        Config config = ch.getClass().getAnnotation(Config.class);

        int timeout = TASK_TIMEOUT;
        if (config != null) {
            timeout = config.timeout();
        }

        return timeout;
    }

    /**
     * 工作线程
     * 
     */
    class ChangeHandlerThread implements Runnable {

        /**
         * The key is the handler pattern, and it selects both the handler in map and its change
         * list.
         */
        private String                         key;
        HashMap<String, List<ChangedConfig>> matchedHandlerData;

        public ChangeHandlerThread(String key, HashMap<String, List<ChangedConfig>> matchedHandlerData) {

            this.key = key;
            this.matchedHandlerData = matchedHandlerData;
        }

        public void run() {

            try {

                // The handler runs on its own thread so this pool task can watch it and stop it
                // after the timeout. Exceptions thrown by the handler are only logged.
                final Thread workThread = new Thread(new Runnable() {

                    public void run() {
                        try {

                            getMap().get(key).handle(matchedHandlerData.get(key));

                            if (log.isInfoEnabled()) {
                                log.info("匹配keyPattern为{}的回调处理调用成功", key);
                            }
                        } catch (Exception e) {
                            if (log.isWarnEnabled()) {
                                log.warn("匹配keyPattern为{}的回调处理调用失败：{}", key, e.toString());
                            }
                        }
                    }

                });

                workThread.start();

                // 轮询等待回调线程结束，超时则强行终止
                int timeout = extractTimeOut(key);
                long start = System.currentTimeMillis();
                boolean status = workThread.getState().equals(Thread.State.TERMINATED);
                // Polls the thread state without sleeping until the thread terminates or timeout
                // seconds pass. For example, a timeout of 5 loops for up to 5000 ms.
                while (System.currentTimeMillis() - start <= timeout * 1000 && !status) {
                    status = workThread.getState().equals(Thread.State.TERMINATED);
                }

                if (!status) {
                    // Thread.stop ends the handler thread by force, and only a log entry records
                    // the timeout.
                    workThread.stop();
                    if (log.isInfoEnabled()) {
                        log.info("匹配keyPattern为{}的回调处理调用失败：{}", key, "超时（阈值为" + timeout + "秒）");
                    }
                }
            } catch (Exception e) {
                if (log.isWarnEnabled()) {
                    log.warn("线程终止异常：" + e.getMessage());
                }
            }

        }

    }
    
    private void sendOperationStatus(long operationId, List<ChangedConfig> changedConfigList) {
        
        // The records are keyed by config key. The list comes from a map's key set, so the keys
        // are unique and no record is overwritten.
        HashMap<String, ChangedConfig> storedMap = new HashMap<String, ChangedConfig>();
        

        for (ChangedConfig cfg : changedConfigList) {
            storedMap.put(cfg.getConfigKey(), cfg);
        }
        
        final HessianClientMemoryDatasRecordService mdRecordService = UrlUtil.getMemoryDatasRecordService();
        // The report carries the operation id, the application name, the local IP, the changes by
        // key and the current time.
        mdRecordService.recordMemoryDatas(new MemoryDatasInfoDto(operationId, ConfigInitLoadingConfigurer.getAppName(),
                       IpUtil.getLocalIp(), storedMap, new Date()));
        
 
    }
}
