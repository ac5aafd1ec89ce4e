/*
 * Checks the key rules: NET key conversion, prefix stripping and change detection against
 * DynamicConfigStore. Before any test runs, configure sets the hostname property and a configurer
 * for app rulesApp with pattern demo.* and the local store off.
 */
package com.dalvonor.inf.acms.client;

import static org.junit.Assert.assertEquals;

import com.dalvonor.inf.acms.client.config.ConfigInitLoadingConfigurer;
import com.dalvonor.inf.acms.client.core.ChangeDetector;
import com.dalvonor.inf.acms.client.core.DynamicConfigStore;
import com.dalvonor.inf.acms.client.util.AcmsNetUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Properties;
import java.util.TreeMap;
import java.util.TreeSet;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the start and the pushes rest on. */
public class AcmsRulesTest {

    @BeforeClass
    public static void configure() {
        System.setProperty("java.rmi.server.hostname", "10.24.12.21");
        ConfigInitLoadingConfigurer configurer = new ConfigInitLoadingConfigurer();
        configurer.setAppName("rulesApp");
        configurer.setKeyPatterns(new String[] { "demo.*" });
        configurer.setLocalStoreEnabled(false);
    }

    /**
     * Reads the arguments as key, value pairs; an odd count makes keysAndValues[i + 1] throw
     * ArrayIndexOutOfBoundsException.
     */
    static HashMap<String, String> map(String... keysAndValues) {
        HashMap<String, String> map = new HashMap<String, String>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    @Test
    public void netKeysOfThisSubnetBecomeNetForm() {
        HashMap<String, String> start = map("a.[NET:10.24.12]", "1", "a.[NET:10.99.1]", "2", "b", "3");
        // At start, this subnet's key becomes a.[NET], the other subnet's key is kept as it is,
        // and b is untouched; convertForHandler drops the other subnet's key instead.
        AcmsNetUtil.convert(start);
        assertEquals(map("a.[NET]", "1", "a.[NET:10.99.1]", "2", "b", "3"), start);
        HashMap<String, String> push = map("a.[NET:10.24.12]", "1", "a.[NET:10.99.1]", "2", "b", "3");
        AcmsNetUtil.convertForHandler(push);
        assertEquals(map("a.[NET]", "1", "b", "3"), push);
    }

    @Test
    public void prefixStripAddsKeysAfterThePrefixAndItsDots() {
        final Properties props = new Properties();
        props.putAll(map("my.app.db.url", "u", "app", "x", "app..", "y"));
        new ConfigInitLoadingConfigurer() {
            {
                // With prefix app, my.app.db.url also gives db.url, the text after app and its
                // dot; in app and app.. nothing follows the prefix and dots, so no key is added.
                setPrefixStripKeys(Arrays.asList("app"));
                doPostPrefixStripKeyMapping(props);
            }
        };
        assertEquals(new TreeMap<Object, Object>(map("my.app.db.url", "u", "app", "x", "app..", "y", "db.url", "u")),
                new TreeMap<Object, Object>(props));
    }

    @Test
    public void detectorMatchesByPrefixPatternOrWholeKey() {
        DynamicConfigStore.instance().update(map("demo.a", "1", "demo.ab", "5"), true);
        HashMap<String, String> changes = map("demo.a", "2", "demo.b", "3", "other.c", "4");
        TreeSet<String> found = new TreeSet<String>();
        for (Object changed : new ChangeDetector("demo.*").getMatchedList(changes, false)) {
            found.add(changed.toString());
        }
        // demo.* takes demo.a as an Update from 1 and the new demo.b as an Add with old value
        // null, and leaves other.c out.
        assertEquals("[ChangedConfig [configKey=demo.a, oldValue=1, newValue=2, operation=Update], "
                + "ChangedConfig [configKey=demo.b, oldValue=null, newValue=3, operation=Add]]", found.toString());
        // A pattern without * matches the whole key only, so demo.ab is left out.
        assertEquals("[ChangedConfig [configKey=demo.a, oldValue=1, newValue=2, operation=Update]]",
                new ChangeDetector("demo.a").getMatchedList(map("demo.a", "2", "demo.ab", "6"), false).toString());
        // With removal true, demo.a is a Delete that keeps old 1 and pushed 2; demo.zz, absent
        // from the store, gives no entry.
        assertEquals("[ChangedConfig [configKey=demo.a, oldValue=1, newValue=2, operation=Delete]]",
                new ChangeDetector("demo.*").getMatchedList(map("demo.a", "2", "demo.zz", "0"), true).toString());
    }
}
