/*
 * Exercises Bill99Jedis through Spring: string, hash, list, set and sorted-set commands, info and
 * pipelines, the underscore-prefixed object commands under both serializers, then the cluster
 * client and a RedisTemplate. Tests share one static context and delete a fixed set of t: keys
 * before each test, so counts and list contents start from absent keys.
 */
package com.dalvonor.inf.redis.ext;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dalvonor.inf.redis.ext.utils.FSTUtils;
import com.dalvonor.inf.redis.ext.utils.JDKSerializerUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.data.redis.core.RedisTemplate;

import redis.clients.jedis.BinaryClient;
import redis.clients.jedis.ScanResult;
import redis.clients.jedis.Tuple;

/**
 * Plain and object commands, the cluster client and RedisTemplate on Redis (sentinel master and
 * cluster node), through Spring as an application joins them.
 */
public class Bill99JedisTest {

    static ClassPathXmlApplicationContext context;
    static Bill99Jedis jedis;

    /**
     * Serializable value with field equality, so copies read back from Redis compare equal;
     * hashCode uses size alone, which stays consistent with equals.
     */
    public static class Bean implements Serializable {
        private static final long serialVersionUID = 1L;
        String name;
        int size;

        Bean(String name, int size) {
            this.name = name;
            this.size = size;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Bean && ((Bean) o).name.equals(name) && ((Bean) o).size == size;
        }

        @Override
        public int hashCode() {
            return size;
        }
    }

    @BeforeClass
    public static void start() {
        context = new ClassPathXmlApplicationContext("redis-context.xml");
        jedis = context.getBean("jedis", Bill99Jedis.class);
    }

    @AfterClass
    public static void stop() {
        context.close();
    }

    @Before
    public void clean() {
        // Deletes every key these tests write on this connection, so results such as rpush's 3
        // start from an empty list.
        jedis.del(new String[] { "t:s", "t:s2", "t:n", "t:h", "t:l", "t:l2", "t:set", "t:set2", "t:z", "t:p1", "t:p2" });
    }

    @Test
    public void stringsAndKeys() {
        assertEquals("OK", jedis.set("t:s", "v"));
        assertEquals("v", jedis.get("t:s"));
        // setnx on an existing key returns 0, and set with NX returns null instead of OK, so
        // neither replaces v.
        assertEquals(Long.valueOf(0), jedis.setnx("t:s", "w"));
        assertNull(jedis.set("t:s", "w", "NX", 10));
        assertEquals("OK", jedis.setex("t:s2", 100, "x"));
        assertTrue(jedis.ttl("t:s2") > 90);
        Map<String, String> kv = new LinkedHashMap<String, String>();
        kv.put("t:s", "1");
        kv.put("t:s2", "2");
        assertEquals("OK", jedis.mset(kv));
        // mget keeps the request order and gives null for a missing key.
        assertEquals(Arrays.asList("1", "2", null), jedis.mget(new String[] { "t:s", "t:s2", "t:none" }));
        // t:s holds "1" from mset, so incr gives 2.
        assertEquals(Long.valueOf(2), jedis.incr("t:s"));
        assertEquals(Long.valueOf(1), jedis.expire("t:s", 50));
        assertTrue(jedis.ttl("t:s") > 40);
        assertEquals("OK", jedis.rename("t:s", "t:n"));
        assertFalse(jedis.exists("t:s"));
        assertEquals(Long.valueOf(2), jedis.del(new String[] { "t:n", "t:s2" }));
        // Redis returns -2 from ttl for a key that does not exist, unlike -1 for a key with no
        // expiry.
        assertEquals(Long.valueOf(-2), jedis.ttl("t:n"));
    }

    @Test
    public void hashes() {
        assertEquals(Long.valueOf(1), jedis.hset("t:h", "a", "1"));
        Map<String, String> fields = new HashMap<String, String>();
        fields.put("b", "2");
        fields.put("c", "3");
        assertEquals("OK", jedis.hmset("t:h", fields));
        assertEquals("1", jedis.hget("t:h", "a"));
        assertEquals(Arrays.asList("2", null), jedis.hmget("t:h", new String[] { "b", "z" }));
        // c was 3 from hmset, plus 9 gives 12; hdel below counts only a, because z never existed.
        assertEquals(Long.valueOf(12), jedis.hincrBy("t:h", "c", 9));
        assertEquals(new HashSet<String>(Arrays.asList("a", "b", "c")), jedis.hkeys("t:h"));
        assertEquals(Long.valueOf(3), jedis.hlen("t:h"));
        assertEquals(Long.valueOf(1), jedis.hdel("t:h", new String[] { "a", "z" }));
        assertFalse(jedis.hexists("t:h", "a"));
        assertEquals("12", jedis.hgetAll("t:h").get("c"));
    }

    @Test
    public void lists() {
        assertEquals(3, jedis.rpush("t:l", "a", "b", "c"));
        assertEquals(4, jedis.lpush("t:l", "z"));
        assertEquals(Arrays.asList("z", "a", "b", "c"), jedis.lrange("t:l", 0, -1));
        assertEquals("c", jedis.lindex("t:l", -1));
        // After lpush the list is z, a, b, c; lset makes it z, y, b, c, and ltrim 1..3 leaves y,
        // b, c.
        assertEquals("OK", jedis.lset("t:l", 1, "y"));
        assertEquals("OK", jedis.ltrim("t:l", 1, 3));
        // rpoplpush moves c to t:l2 and leaves y, b; brpop then takes b and blpop takes y, each
        // returned as key and value.
        assertEquals("c", jedis.rpoplpush("t:l", "t:l2"));
        assertEquals(Arrays.asList("t:l", "b"), jedis.brpop(1, "t:l"));
        assertEquals(Arrays.asList("t:l", "y"), jedis.blpop(1, "t:l"));
        // On an empty list the 1-second timeout ends with an empty list, not null.
        assertTrue(jedis.brpop(1, "t:l").isEmpty());
        // brpoplpush moves c back, leaving t:l with a single element.
        assertEquals("c", jedis.brpoplpush("t:l2", "t:l", 1));
        assertEquals(1, jedis.llen("t:l"));
        assertEquals("c", jedis.lpop("t:l"));
    }

    @Test
    public void sets() {
        assertEquals(3, jedis.sadd("t:set", new String[] { "a", "b", "c" }));
        assertEquals(1, jedis.sadd("t:set2", "c"));
        assertTrue(jedis.sismember("t:set", "a"));
        // t:set minus t:set2 (c) gives a and b; after smove, t:set holds b and c and t:set2 holds
        // a and c, so their union has three members.
        assertEquals(new HashSet<String>(Arrays.asList("a", "b")), jedis.sdiff(new String[] { "t:set", "t:set2" }));
        assertEquals(1, jedis.smove("t:set", "t:set2", "a"));
        assertEquals(new HashSet<String>(Arrays.asList("a", "c")), jedis.smember("t:set2"));
        assertEquals(3, jedis.sunion(new String[] { "t:set", "t:set2" }).size());
        assertEquals(2, jedis.scard("t:set"));
    }

    @Test
    public void sortedSets() {
        Map<String, Double> members = new HashMap<String, Double>();
        members.put("a", 1.0);
        members.put("b", 2.0);
        members.put("c", 3.0);
        assertEquals(3, jedis.zadd("t:z", members));
        assertEquals(1, jedis.zadd("t:z", 4.0, "d"));
        assertEquals(2.0, jedis.zscore("t:z", "b"), 0);
        // Scores are a 1, b 2, c 3 and d 4, so b is rank 1 from the low end and d is rank 0 from
        // the high end.
        assertEquals(1, jedis.zrank("t:z", "b"));
        assertEquals(0, jedis.zrevrank("t:z", "d"));
        assertEquals("[b, c]", jedis.zrange("t:z", 1, 2).toString());
        assertEquals("[d, c]", jedis.zrevrange("t:z", 0, 1).toString());
        assertEquals("[b, c]", jedis.zrangeByScore("t:z", 1.5, 3.0).toString());
        // Arguments are max then min; "(1" excludes score 1, leaving c and b.
        assertEquals("[c, b]", jedis.zrevrangeByScore("t:z", "3", "(1").toString());
        assertEquals("[a, b]", jedis.zrangeByLex("t:z", "-", "[b").toString());
        // Scores 2, 3 and 4 fall in [2, 4]; zincrby then lifts a from 1 to 5, and removing b
        // leaves a, c and d for zscan and zcard.
        assertEquals(3, jedis.zcount("t:z", 2.0, 4.0));
        assertEquals(5.0, jedis.zincrby("t:z", 4.0, "a"), 0);
        assertEquals(1, jedis.zrem("t:z", new String[] { "b" }));
        ScanResult<Tuple> scan = jedis.zscan("t:z", "0");
        assertEquals(3, scan.getResult().size());
        assertEquals(3, jedis.zcard("t:z"));
    }

    @Test
    public void infoAndPipelines() {
        assertTrue(jedis.info().contains("redis_version"));
        assertTrue(jedis.info("server").contains("tcp_port"));
        Map<String, String> values = new HashMap<String, String>();
        values.put("t:p1", "1");
        values.put("t:p2", "2");
        // Writes both keys with a 100-second expiry and reports true.
        assertTrue(jedis.setexByPipeline(values, 100));
        // Pipeline results come back in request order, one per key.
        assertEquals(Arrays.asList(true, true, false), jedis.existsByPipeline(Arrays.asList("t:p1", "t:p2", "t:none")));
        assertTrue(jedis.ttlByPipeline(Arrays.asList("t:p1")).get(0) > 90);
        assertTrue(jedis.delByPipeline(Arrays.asList("t:p1", "t:p2")));
        Map<String, Map<String, String>> hashes = new HashMap<String, Map<String, String>>();
        hashes.put("t:h", values);
        assertTrue(jedis.hsetByPipeline(hashes));
        // Keys and fields are paired by position: (t:h, t:p1) and (t:h, t:x).
        assertEquals(Arrays.asList("1", null), jedis.hgetByPipeline(Arrays.asList("t:h", "t:h"), Arrays.asList("t:p1", "t:x")));
        // A missing hash yields null, not an empty map.
        assertEquals(Arrays.asList(values, null), jedis.hgetallByPipeline(Arrays.asList("t:h", "t:none")));
        assertTrue(jedis.rpushByPipeline("t:l", Arrays.asList("a", "b", "c")));
        // After rpush of a, b, c, popping two from the left gives a and b; popping two from the
        // right then gives c and null for the empty list.
        assertEquals(Arrays.asList("a", "b"), jedis.lpopByPipeline("t:l", 2));
        assertEquals(Arrays.asList("c", null), jedis.rpopByPipeline("t:l", 2));
    }

    @Test
    public void callOutsideTheFactoryFails() {
        // A Bill99Jedis made with new has no connection bound, so the call fails with this
        // message.
        try {
            new Bill99Jedis().get("t:s");
            fail("a call without a connection");
        } catch (IllegalArgumentException e) {
            assertEquals("Can't get a Jedis from ThreadLocal.", e.getMessage());
        }
    }

    @Test
    public void objectCommandsThroughEitherSerializer() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("a", 1);
        // Same checks under both beans: jedis uses JDKSerializerUtils and fstJedis uses FSTUtils,
        // as asserted at the end.
        for (String name : Arrays.asList("jedis", "fstJedis")) {
            Bill99Jedis objects = context.getBean(name, Bill99Jedis.class);
            Bean key = new Bean("key", 1);
            // Keys are serialized as well as values, so a Bean works as a key.
            assertEquals("OK", objects._set(key, map));
            assertEquals(map, objects._get(key));
            assertEquals(Long.valueOf(1), objects._hset("t:h", "f", new Bean("value", 2)));
            assertEquals(new Bean("value", 2), objects._hget("t:h", "f"));
            // Mixed value types share one list; brpop takes 4L from the right and blpop takes the
            // Bean from the left.
            assertEquals(2, objects._rpush("t:l", new Bean("x", 3), 4L));
            assertEquals(Arrays.<Object>asList(new Bean("x", 3), 4L), objects._lrange("t:l", 0, -1));
            assertEquals(Arrays.<Object>asList("t:l", 4L), objects._brpop("t:l", 1));
            assertEquals(Arrays.<Object>asList("t:l", new Bean("x", 3)), objects._blpop("t:l", 1));
            Bean low = new Bean("low", 1);
            Bean high = new Bean("high", 2);
            objects._zadd("t:z", 1.0, low);
            objects._zadd("t:z", 2.0, high);
            // Order follows the scores 1.0 and 2.0, not the serialized bytes.
            assertEquals(Arrays.<Object>asList(low, high), new ArrayList<Object>(objects._zrange("t:z", 0, -1)));
            assertEquals(Arrays.<Object>asList(high, low), new ArrayList<Object>(objects._zrevrange("t:z", 0, -1)));
            // Arguments are max 2.0, min 1.0, offset 0 and count 2.
            assertEquals(Arrays.<Object>asList(high, low), new ArrayList<Object>(objects._zrevrangeByScore("t:z", 2.0, 1.0, 0, 2)));
            // Values written through one API are expected to read as null through the other, in
            // both directions.
            objects._set("t:s", "object");
            assertNull(objects.get("t:s"));
            objects.set("t:s2", "plain");
            assertNull(objects._get("t:s2"));
            // The Bean key, t:h and t:z exist and are counted; t:s goes separately through the
            // single-key form.
            assertEquals(Long.valueOf(3), objects._del(new Object[] { key, "t:h", "t:z" }));
            objects._del("t:s");
        }
        Bill99Jedis objects = context.getBean("fstJedis", Bill99Jedis.class);
        // Both argument orders of the blocking pops on a missing key return an empty list after
        // the 1-second timeout.
        assertTrue(objects._blpop(1, new Object[] { "t:empty" }).isEmpty());
        assertTrue(objects._brpop(1, new Object[] { "t:empty" }).isEmpty());
        assertTrue(objects._blpop("t:empty", 1).isEmpty());
        assertTrue(objects._brpop("t:empty", 1).isEmpty());
        assertTrue(context.getBean("jedis", Bill99Jedis.class).getSerializer() instanceof JDKSerializerUtils);
        assertTrue(context.getBean("fstJedis", Bill99Jedis.class).getSerializer() instanceof FSTUtils);
    }

    @Test
    public void serializersKeepNull() {
        // null maps to null in both directions for both serializers.
        assertNull(new JDKSerializerUtils().serialize(null));
        assertNull(new JDKSerializerUtils().deserialize(null));
        assertNull(new FSTUtils().serialize(null));
        assertNull(new FSTUtils().deserialize(null));
        byte[] bytes = new FSTUtils().serialize(new Bean("b", 5));
        assertEquals(new Bean("b", 5), new FSTUtils().deserialize(bytes));
        // Equal objects are expected to give identical FST bytes, whichever pooled configuration
        // is used.
        assertArrayEquals(bytes, new FSTUtils().serialize(new Bean("b", 5)));
    }

    @Test
    public void clusterSetGetAndExpiry() throws Exception {
        Bill99ObjectJedisCluster cluster = context.getBean("cluster", Bill99ObjectJedisCluster.class);
        assertEquals("OK", cluster.set("t:c", "value"));
        assertEquals("value", cluster.get("t:c"));
        // Stored with expiry argument 1; after a 1.5-second sleep the key must be gone.
        assertEquals("OK", cluster.set(new Bean("c", 1), 1, "short"));
        assertEquals("short", cluster.get(new Bean("c", 1)));
        Thread.sleep(1500);
        assertNull(cluster.get(new Bean("c", 1)));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void redisTemplateOverTheSentinelMaster() {
        RedisTemplate<String, Object> template = context.getBean("redisTemplate", RedisTemplate.class);
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("a", new Bean("t", 2));
        // The template's serializer decides the stored bytes; the plain jedis then sees a
        // non-empty string under t:s, which shows both reach the same server.
        template.opsForValue().set("t:s", map);
        assertEquals(map, template.opsForValue().get("t:s"));
        assertEquals("string", jedis.type("t:s"));
        assertTrue(jedis.get("t:s").length() > 0);
    }
}
