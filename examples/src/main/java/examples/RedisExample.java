/*
 * Loads the jedis and cluster beans from redis-example.xml and makes one round trip with each. The
 * plain string uses setex and get, the HashMap uses the underscore methods _setex and _get, and
 * the last string goes through the cluster bean.
 */
package examples;

import com.dalvonor.inf.redis.ext.Bill99Jedis;
import com.dalvonor.inf.redis.ext.Bill99ObjectJedisCluster;

import java.util.Arrays;
import java.util.HashMap;

import org.springframework.context.support.ClassPathXmlApplicationContext;

/** Plain and object round trips through Bill99Jedis, and one value through the cluster. */
public class RedisExample {

    public static void main(String[] args) {
        ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("redis-example.xml");
        Bill99Jedis jedis = context.getBean("jedis", Bill99Jedis.class);
        jedis.setex("example:plain", 60, "plain value");
        System.out.println("plain: " + jedis.get("example:plain"));
        HashMap<String, Object> order = new HashMap<String, Object>();
        order.put("id", 42L);
        order.put("items", Arrays.asList("book", "pen"));
        // The map holds a Long and a List, so it goes through the object methods rather than the
        // string ones.
        jedis._setex("example:object", 60, order);
        System.out.println("object: " + jedis._get("example:object"));
        Bill99ObjectJedisCluster cluster = context.getBean("cluster", Bill99ObjectJedisCluster.class);
        cluster.set("example:cluster", 60, "cluster value");
        System.out.println("cluster: " + cluster.get("example:cluster"));
        context.close();
    }
}
