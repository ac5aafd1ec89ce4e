/*
 * Starts an AcmsStandIn on port 18460 with demo.* and other.* settings, then a Spring context from
 * acms-context.xml that the assertions expect to load them, register the app and call the handlers
 * below. The static queue and thread field carry what the handlers saw back to the test thread.
 * All tests share the context, the server and DynamicConfigStore, and the push test changes and
 * removes values that the other tests read.
 */
package com.dalvonor.inf.acms.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dalvonor.inf.acms.client.config.ConfigInitLoadingConfigurer;
import com.dalvonor.inf.acms.client.core.Annotation.Config;
import com.dalvonor.inf.acms.client.core.ChangeHandler;
import com.dalvonor.inf.acms.client.core.ChangedConfig;
import com.dalvonor.inf.acms.client.core.DynamicConfigStore;
import com.dalvonor.inf.acms.client.service.MdpConfigForwardServiceImp;
import com.dalvonor.inf.acms.client.util.IpUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import stubs.AcmsStandIn;

/**
 * Start, reads, pushes and lookups against the ACMS stand-in, through a Spring context as an
 * application starts it.
 */
public class AcmsClientTest {

    /**
     * RecordingHandler adds each change list here; tests poll with a 5-second wait because the
     * lists may come from another thread.
     */
    static final BlockingQueue<List<ChangedConfig>> handled = new LinkedBlockingQueue<List<ChangedConfig>>();
    /**
     * Volatile because the handler's thread writes it and the test thread reads it.
     */
    static volatile Thread slowThread;
    static AcmsStandIn server;
    static ClassPathXmlApplicationContext context;

    public static class RecordingHandler implements ChangeHandler {
        public void handle(List<ChangedConfig> changedConfigList) {
            handled.add(changedConfigList);
        }
    }

    /**
     * The handle loop never returns and never checks for interruption, so the test's isAlive check
     * passes only if the client ends the thread outright after the timeout of 1.
     */
    @Config(timeout = 1)
    public static class SlowHandler implements ChangeHandler {
        public void handle(List<ChangedConfig> changedConfigList) {
            slowThread = Thread.currentThread();
            while (true) {
                Thread.yield();
            }
        }
    }

    @BeforeClass
    public static void start() throws Exception {
        // Set before the context starts, since the assertions expect NET keys to be read against
        // this address: keys whose [NET:...] suffix begins it take the [NET] form.
        System.setProperty("java.rmi.server.hostname", "10.24.12.21");
        Map<String, String> settings = new HashMap<String, String>();
        settings.put("demo.db.url", "jdbc:demo");
        settings.put("demo.pool.size", "5");
        settings.put("demo.host.[NET:10.24.12]", "host-a");
        settings.put("demo.host.[NET:10.99.1]", "host-other");
        settings.put("other.timeout", "30");
        settings.put("other.host.[NET:10.24.12]", "other-host");
        server = new AcmsStandIn(settings).start(18460);
        context = new ClassPathXmlApplicationContext("acms-context.xml");
    }

    @AfterClass
    public static void stop() {
        context.close();
        server.stop();
    }

    @Test
    public void startLoadsSettingsIntoContextAndStoreAndRegisters() {
        Map<?, ?> bean = context.getBean("settings", Map.class);
        assertEquals("jdbc:demo", bean.get("jdbcUrl"));
        assertEquals("5", bean.get("poolSize"));
        DynamicConfigStore store = DynamicConfigStore.instance();
        // This host's subnet key is stored as demo.host.[NET], and its original form is dropped.
        assertEquals("host-a", store.get("demo.host.[NET]"));
        assertFalse(store.containsKey("demo.host.[NET:10.24.12]"));
        assertEquals(1, server.registered.size());
        String registered = server.registered.get(0).toString();
        assertTrue(registered, registered.contains("demoApp") && registered.contains("demo.slow"));
    }

    @Test
    public void overrideOffKeepsLocalValues() throws Exception {
        ConfigInitLoadingConfigurer configurer = new ConfigInitLoadingConfigurer() {
            {
                // With override off, the local demo.db.url wins over the server's, while keys that
                // only the server has, such as demo.pool.size, are still merged in.
                setOverride(false);
                Properties local = new Properties();
                local.put("demo.db.url", "jdbc:local");
                Properties merged = loadPropertiesFromHS(local);
                assertEquals("jdbc:local", merged.get("demo.db.url"));
                assertEquals("5", merged.get("demo.pool.size"));
            }
        };
        assertFalse(configurer.isOverride());
    }

    @Test
    public void getFetchesMissingKeysOncePerWindow() {
        assertEquals("30", DynamicConfigLoader.get("other.timeout"));
        assertEquals("other-host", DynamicConfigLoader.getWithNET("other.host"));
        assertNull(DynamicConfigLoader.get("late.key"));
        server.settings.put("late.key", "now");
        // The value now exists on the server, yet the second get still returns null: a miss is not
        // asked again within the same window.
        assertNull(DynamicConfigLoader.get("late.key"));
        // getMulti takes a regular expression; here it matches only demo.db.url and
        // demo.pool.size, so two entries.
        Map<String, String> multi = DynamicConfigLoader.getMulti("demo\\.(db|pool)\\..*");
        assertEquals(2, multi.size());
        assertEquals("jdbc:demo", multi.get("demo.db.url"));
    }

    @Test
    public void pushedChangesReachStoreHandlersAndServer() throws Exception {
        HashMap<String, String> push = new HashMap<String, String>();
        push.put("demo.pool.size", "9");
        push.put("demo.host.[NET:10.24.12]", "host-b");
        push.put("demo.host.[NET:10.99.1]", "host-c");
        push.put("someone.else", "x");
        // Expected: the pool size as an Update from 5 to 9, and this subnet's host as [NET] from
        // host-a to host-b; the other subnet's key and someone.else reach neither the handlers nor
        // the store.
        new MdpConfigForwardServiceImp().sendDynConfig(41L, push, false);
        String changes = handled.poll(5, TimeUnit.SECONDS).toString();
        assertTrue(changes, changes.contains("demo.pool.size, oldValue=5, newValue=9, operation=Update"));
        assertTrue(changes, changes.contains("demo.host.[NET], oldValue=host-a, newValue=host-b"));
        assertFalse(changes, changes.contains("host-c") || changes.contains("someone"));
        assertEquals("9", DynamicConfigStore.instance().get("demo.pool.size"));
        assertFalse(DynamicConfigStore.instance().containsKey("someone.else"));
        assertTrue(server.recorded.toString().contains("41"));

        HashMap<String, String> removal = new HashMap<String, String>();
        removal.put("demo.pool.size", "9");
        server.stop(); // the report of the removal can't reach the server
        try {
            // The removal must still apply locally though its report fails; the finally restarts
            // the server for the tests that follow.
            new MdpConfigForwardServiceImp().sendDynConfig(42L, removal, true);
        } finally {
            server.start(18460);
        }
        changes = handled.poll(5, TimeUnit.SECONDS).toString();
        // A Delete carries the pushed value as both old and new value, here 9 and 9.
        assertTrue(changes, changes.contains("demo.pool.size, oldValue=9, newValue=9, operation=Delete"));
        assertFalse(DynamicConfigStore.instance().containsKey("demo.pool.size"));
    }

    @Test
    public void handlerPastItsTimeoutIsStopped() throws Exception {
        HashMap<String, String> push = new HashMap<String, String>();
        push.put("demo.slow", "1");
        new MdpConfigForwardServiceImp().sendDynConfig(43L, push, false);
        handled.poll(5, TimeUnit.SECONDS);
        long deadline = System.currentTimeMillis() + 5000;
        // Polls for up to 5 more seconds until SlowHandler has started and its thread has ended.
        while ((slowThread == null || slowThread.isAlive()) && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }
        assertFalse(slowThread.isAlive());
    }

    @Test
    public void lookupReportsHeldValuesToServer() {
        HashMap<String, String> outside = new HashMap<String, String>();
        outside.put("zz.outside", "1");
        DynamicConfigStore.instance().update(outside, true);
        MdpConfigForwardServiceImp forward = new MdpConfigForwardServiceImp();
        int before = server.recorded.size();
        forward.lookupClientStore(51L, "demo.*", false);
        assertEquals(before + 1, server.recorded.size());
        String report = server.recorded.get(before).toString();
        assertTrue(report, report.contains("demo.db.url") && !report.contains("zz.outside"));
        // The app name matches regardless of case and reports the whole store; a lookup for
        // another ip sends nothing and one for this host's ip reports, so three reports in all.
        forward.lookupClientStore(52L, "DEMOAPP", true);
        forward.lookupClientStore(53L, "demoApp", "192.0.2.1", true);
        forward.lookupClientStore(54L, "demoApp", IpUtil.getLocalIp(), true);
        assertEquals(before + 3, server.recorded.size());
        assertTrue(server.recorded.get(before + 1).toString().contains("zz.outside"));
        assertTrue(server.recorded.get(before + 2).toString().contains("54"));
    }
}
