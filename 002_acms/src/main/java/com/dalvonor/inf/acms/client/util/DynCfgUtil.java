/*
 * Keeps a local copy of configuration key/value pairs in a plain key=value text file under the JVM
 * temporary directory. The file name is fixed once, in the static initializer, from a hash of the
 * configured application name and key patterns. Those settings must therefore be in place before
 * this class is first used. store overwrites the whole file, load parses it back, and refresh
 * combines them to either replace the contents or merge new pairs over them. All three are
 * synchronized on the class, so their file reads and writes do not interleave within one JVM.
 */
package com.dalvonor.inf.acms.client.util;

import com.dalvonor.inf.acms.client.DynamicConfigException;
import com.dalvonor.inf.acms.client.config.ConfigInitLoadingConfigurer;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Writer;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 配置文件操作工具类
 */
public class DynCfgUtil {

    private static Logger log = LoggerFactory.getLogger(DynCfgUtil.class);

    // 是否启用本地存储
    private static boolean localStoreEnabled = true;

    /**
     * The platform's line separator is used when writing, and readLine accepts any of them when
     * reading back.
     */
    private static String lineSeparator = System.getProperty("line.separator");

    // 本地存储
    private static String localStoreUrl;

    static {
        // If the configurer settings are missing, the exception thrown here fails class
        // initialisation. Every later use of the class then fails as well.
        String filename = getLocalStoreName();
        StringBuilder sb = new StringBuilder();
        sb.append(System.getProperty("java.io.tmpdir")).append(System.getProperty("file.separator")).append(filename);
        localStoreUrl = sb.toString();
    }

    /**
     * 获取配置文件输入流
     */
    private static InputStream getLocalStoreStream() throws FileNotFoundException {
        return new FileInputStream(localStoreUrl);
    }

    /**
     * 获取配置文件
     */
    private static File getOutputFile() {
        return new File(localStoreUrl);
    }

    public static boolean isLocalStoreEnabled() {
        return localStoreEnabled;
    }

    public static void setLocalStoreEnabled(boolean enabled) {
        localStoreEnabled = enabled;
    }

    /**
     * Each pair is written as one key=value line. load splits each line at its first '=', so a key
     * must contain no '=' to read back unchanged.
     */
    public static synchronized void store(HashMap<String, String> map) {
        Iterator<String> keyItor = map.keySet().iterator();
        Writer fw = null;
        try {
            fw = new BufferedWriter(new FileWriter(getOutputFile()));
            while (keyItor.hasNext()) {
                String key = keyItor.next();
                fw.write(key + "=" + map.get(key) + lineSeparator);
            }
        } catch (IOException e) {
            if (log.isErrorEnabled()) {
                log.error("更新本地存储配置信息失败", e);
            }
            // A write failure is logged and swallowed. FileWriter truncates the file when it opens
            // it, so the file may be left partly written.
            return;
        } finally {
            if (fw != null) {
                try {
                    fw.close();
                } catch (IOException e) {
                    if (log.isWarnEnabled()) {
                        log.warn("输入流关闭失败，可能导致内存泄露:{}", e);
                    }
                }
            }
            fw = null;
        }
    }

    public static synchronized HashMap<String, String> load() {
        HashMap<String, String> map = new HashMap<String, String>();
        BufferedReader bfr = null;
        try {
            bfr = new BufferedReader(new InputStreamReader(getLocalStoreStream()));
            String line = bfr.readLine();
            while (line != null) {
                // Blank lines and lines whose first non-blank character is '#' are skipped. Lines
                // without '=' are ignored. "a=b=c" reads as key "a" with value "b=c", and keys are
                // not trimmed.
                if ((line.trim().length() == 0) || (line.trim().indexOf("#") == 0)) {
                    line = bfr.readLine();
                    continue;

                }
                int idx = line.indexOf("=");
                if (idx != -1) {
                    map.put(line.substring(0, idx), line.substring(idx + 1));
                }
                line = bfr.readLine();
            }
        } catch (Exception e) {
            if (log.isErrorEnabled()) {
                log.error("在远程获取配置失效情况下，从本地存储{}加载配置信息失败", localStoreUrl, e);
            }
            // Any failure, including a missing file, is rethrown carrying only the original
            // message.
            throw new RuntimeException(e.getMessage());
        } finally {
            if (null != bfr) {
                try {
                    bfr.close();
                } catch (IOException e) {
                    // Nothing to do
                }
            }
            bfr = null;
        }

        return map;
    }

    /**
     * If isClear is true, the file ends up holding only map. Otherwise map is merged over the
     * loaded contents, if the file exists yet, and wins on duplicate keys. If loading fails, the
     * exception propagates and nothing is written.
     */
    public static synchronized void refresh(HashMap<String, String> map, boolean isClear) {
        HashMap<String, String> extendingMap = new HashMap<String, String>();
        // Checking that the file exists keeps load from throwing on the first write, when there is
        // no file yet.
        if (!isClear && getOutputFile().exists()) {
            extendingMap = load();
        }
        extendingMap.putAll(map);
        store(extendingMap);
        if (log.isDebugEnabled()) {
            log.debug("刷新本地存储信息成功，调整内容:" + map.toString());
        }
    }

    public static synchronized void refresh(HashMap<String, String> map) {
        // The one-argument form always replaces the whole file with map.
        refresh(map, true);
    }

    private static String getLocalStoreName() {
        String[] keyPatterns = ConfigInitLoadingConfigurer.getKeyPatterns();
        String appName = ConfigInitLoadingConfigurer.getAppName();
        if ((null == keyPatterns) || (null == appName)) {
            if (log.isErrorEnabled()) {
                log.error("ConfigInitLoadingConfigurer类未配置keyPatterns/appName属性");
            }

            throw new DynamicConfigException("the filed keyPatterns/appName of class ConfigInitLoadingConfigurer not be configured");
        }

        StringBuilder sb = new StringBuilder();
        sb.append(appName);

        for (int i = 0; i < keyPatterns.length; i++) {
            if (!StringUtils.isBlank(keyPatterns[i])) {
                sb.append(keyPatterns[i]);
            }
        }

        // appName is non-null at this point, so this fails only when appName and every key pattern
        // are all blank.
        if (StringUtils.isBlank(sb.toString())) {
            if (log.isErrorEnabled()) {
                log.error("ConfigInitLoadingConfigurer类配置keyPatterns/appName属性有误，不能为空格/Tab");
            }

            throw new DynamicConfigException("the filed keyPatterns/appName of class ConfigInitLoadingConfigurer not be configured errorly");
        }

        // Blank patterns were skipped above. Math.abs leaves Integer.MIN_VALUE negative, so in
        // that one case the name starts with '-'.
        return String.valueOf(Math.abs(sb.toString().hashCode()));

    }
}
