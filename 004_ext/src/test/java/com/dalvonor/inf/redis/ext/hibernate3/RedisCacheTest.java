/*
 * Checks RedisCacheProvider as Hibernate 3's second-level cache. The first test builds a session
 * factory on a schema made for the run and moves the cached Item entity through two helpers:
 * inSession writes or deletes in one committed transaction, and read loads outside any
 * transaction. It checks the hit and miss counts after each step. The second test uses two
 * providers' regions directly to show that keys are kept apart by region and by namespace.
 */
package com.dalvonor.inf.redis.ext.hibernate3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.Serializable;
import java.util.Properties;

import javax.persistence.Entity;
import javax.persistence.Id;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;
import org.hibernate.cfg.Configuration;
import org.hibernate.stat.Statistics;
import org.junit.Test;

/** RedisCacheProvider as Hibernate 3's second-level cache, on MariaDB and the Redis cluster node. */
public class RedisCacheTest {

    @Entity
    @Cache(usage = CacheConcurrencyStrategy.READ_WRITE)
    public static class Item implements Serializable {
        private static final long serialVersionUID = 1L;
        @Id
        Long id;
        String name;
    }

    static void inSession(SessionFactory factory, Object save, Object delete) {
        Session session = factory.openSession();
        session.beginTransaction();
        if (save != null) {
            session.saveOrUpdate(save);
        }
        if (delete != null) {
            // Session.delete takes an instance, so the row is loaded first; that get may itself
            // hit the cache, which is why the test reads the hit count only after this call.
            session.delete(session.get(Item.class, (Serializable) delete));
        }
        session.getTransaction().commit();
        session.close();
    }

    static Item read(SessionFactory factory, long id) {
        Session session = factory.openSession();
        Item item = (Item) session.get(Item.class, id);
        session.close();
        return item;
    }

    static Item item(long id, String name) {
        Item item = new Item();
        item.id = id;
        item.name = name;
        return item;
    }

    @Test
    public void entitiesAreCachedInRedis() throws Exception {
        // A namespace holding the current time keeps keys left in Redis by earlier runs from
        // turning into hits; generate_statistics must be on for the counters checked below to
        // move.
        Configuration cfg = new Configuration().addAnnotatedClass(Item.class)
                .setProperty("hibernate.dialect", "org.hibernate.dialect.MySQL5InnoDBDialect")
                .setProperty("hibernate.connection.driver_class", "org.mariadb.jdbc.Driver")
                .setProperty("hibernate.connection.url", "jdbc:mariadb://127.0.0.1:13306/backend_test")
                .setProperty("hibernate.connection.username", "backend")
                .setProperty("hibernate.connection.password", "backend")
                .setProperty("hibernate.connection.autocommit", "true") // reads outside a transaction hold no locks
                .setProperty("hibernate.hbm2ddl.auto", "create-drop")
                .setProperty("hibernate.generate_statistics", "true")
                .setProperty("hibernate.cache.use_second_level_cache", "true")
                .setProperty("hibernate.cache.provider_class", RedisCacheProvider.class.getName())
                .setProperty("hibernate.cache.redis_provider_namespace", "it" + System.currentTimeMillis())
                .setProperty("hibernate.cache.redis_provider_configuration_file_resource_path", "/redis_ttl.properties");
        SessionFactory factory = cfg.buildSessionFactory();
        try {
            Statistics stats = factory.getStatistics();
            inSession(factory, item(1, "first"), null);
            // The insert's commit put item 1 into the cache, so this first read is hit 1.
            assertEquals("first", read(factory, 1).name);
            assertEquals(1, stats.getSecondLevelCacheHitCount());
            inSession(factory, item(1, "second"), null);
            assertEquals("second", read(factory, 1).name);
            // Hit 2 shows the update refreshed the cached entry rather than only dropping it.
            assertEquals(2, stats.getSecondLevelCacheHitCount());
            inSession(factory, null, 1L);
            long hits = stats.getSecondLevelCacheHitCount();
            assertNull(read(factory, 1));
            // An unchanged count means the deleted entry was not served and the null came from the
            // database.
            assertEquals(hits, stats.getSecondLevelCacheHitCount());

            inSession(factory, item(2, "short"), null);
            // The test relies on item 2's cached entry expiring within these 2.5 seconds, which
            // makes the read below one miss and no hit.
            Thread.sleep(2500);
            long misses = stats.getSecondLevelCacheMissCount();
            assertEquals("short", read(factory, 2).name);
            assertEquals(hits, stats.getSecondLevelCacheHitCount());
            assertEquals(misses + 1, stats.getSecondLevelCacheMissCount());

            inSession(factory, item(3, "old"), null);
            Session updating = factory.openSession();
            updating.beginTransaction();
            ((Item) updating.get(Item.class, 3L)).name = "new";
            updating.flush(); // the cached entry stays locked until the commit
            // This read is expected to see old: the locked entry is not served, and the database
            // does not show the uncommitted new name.
            String duringUpdate = read(factory, 3).name;
            updating.getTransaction().commit();
            updating.close();
            assertEquals("old", duringUpdate);
            // Taken after the commit, since the updating session's get may also have counted as a
            // hit.
            hits = stats.getSecondLevelCacheHitCount();
            assertEquals("new", read(factory, 3).name);
            // One more hit shows that the commit put new into the cache.
            assertEquals(hits + 1, stats.getSecondLevelCacheHitCount());
        } finally {
            factory.close();
        }
    }

    /**
     * Starts a provider outside Hibernate with only a namespace set, so its regions can be used
     * directly.
     */
    static RedisCacheProvider provider(String namespace) {
        RedisCacheProvider provider = new RedisCacheProvider();
        Properties props = new Properties();
        props.setProperty("hibernate.cache.redis_provider_namespace", namespace);
        provider.start(props);
        return provider;
    }

    @Test
    public void keysDifferPerRegionAndNamespace() {
        String namespace = "ns" + System.currentTimeMillis();
        RedisCacheProvider provider = provider(namespace);
        RedisCacheProvider other = provider(namespace + "x");
        try {
            org.hibernate.cache.Cache users = provider.buildCache("User", null);
            org.hibernate.cache.Cache orders = provider.buildCache("Order", null);
            org.hibernate.cache.Cache otherUsers = other.buildCache("User", null);
            assertEquals("User", users.getRegionName());
            // Key 7 goes into two regions of one provider and each keeps its own value, while the
            // provider with the other namespace finds nothing; removing it from one region later
            // leaves the other intact.
            users.put(7L, "user 7");
            orders.put(7L, "order 7");
            assertEquals("user 7", users.get(7L));
            assertEquals("order 7", orders.get(7L));
            assertNull(otherUsers.get(7L));
            users.remove(7L);
            assertNull(users.get(7L));
            assertEquals("order 7", orders.get(7L));
        } finally {
            provider.stop();
            other.stop();
        }
    }
}
