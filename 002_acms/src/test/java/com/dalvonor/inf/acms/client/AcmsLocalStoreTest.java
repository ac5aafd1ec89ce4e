/*
 * Starts the context twice while the server runs, first with the local store on and then off. It
 * then stops the server and starts twice more. With the store on, the settings come from what was
 * stored earlier; with it off, the start fails with DynamicConfigException.
 */
package com.dalvonor.inf.acms.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.springframework.context.support.GenericXmlApplicationContext;

import stubs.AcmsStandIn;

/** A start with the server unreachable. */
public class AcmsLocalStoreTest {

    /**
     * The configurer's bean definition is changed after load and before refresh, so the app name
     * and store flag apply when its bean is created.
     */
    static GenericXmlApplicationContext start(boolean localStoreEnabled) {
        GenericXmlApplicationContext context = new GenericXmlApplicationContext();
        context.load("classpath:acms-context.xml");
        context.getBeanDefinition("configurer").getPropertyValues().add("appName", "localStoreApp")
                .add("localStoreEnabled", localStoreEnabled);
        context.refresh();
        return context;
    }

    @Test
    public void unreachableServerFallsBackToLocalStoreOnlyWhenEnabled() throws Exception {
        System.setProperty("java.rmi.server.hostname", "10.24.12.21");
        Map<String, String> settings = new HashMap<String, String>();
        settings.put("demo.db.url", "jdbc:stored");
        settings.put("demo.pool.size", "7");
        settings.put("other.key", "x");
        AcmsStandIn server = new AcmsStandIn(settings).start(18460);
        GenericXmlApplicationContext online = start(true);
        assertNull(DynamicConfigLoader.get("demo.nosuch")); // a miss leaves the local store as it was
        online.close();
        online = start(false);
        assertEquals("x", DynamicConfigLoader.get("other.key")); // a hit is added to the local store
        online.close();
        server.stop();

        GenericXmlApplicationContext context = start(true);
        // Values saved while the server ran, jdbc:stored and 7, come back from the local store.
        assertEquals("jdbc:stored", context.getBean("settings", Map.class).get("jdbcUrl"));
        assertEquals("7", context.getBean("settings", Map.class).get("poolSize"));
        context.close();
        try {
            start(false);
            fail("started without settings");
        } catch (Exception e) {
            Throwable cause = e;
            // Spring wraps failures in its own exceptions, so the chain of causes is walked to
            // find DynamicConfigException.
            while (!(cause instanceof DynamicConfigException) && cause.getCause() != null) {
                cause = cause.getCause();
            }
            assertTrue(String.valueOf(cause), cause instanceof DynamicConfigException);
        }
    }
}
