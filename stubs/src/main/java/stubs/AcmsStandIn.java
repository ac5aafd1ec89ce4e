package stubs;

import com.caucho.hessian.server.HessianSkeleton;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * STAND-IN for the configuration server (ACMS), which can't be had here; not the real server.
 * It serves the three Hessian services the client calls, on loopback, from a settings map:
 * retriveConfig answers from the map, registerMsg and recordMemoryDatas keep and print what
 * arrives. Start: java -cp ... stubs.AcmsStandIn PORT SETTINGS_FILE
 */
public class AcmsStandIn {

    /** The calls the client makes, matched by Hessian on their names. */
    public interface ConfigServer {
        HashMap<String, String> retriveConfig(String appKey);

        void registerMsg(Object registerMsgDto);

        void recordMemoryDatas(Object memoryDatasInfoDto);
    }

    public final Map<String, String> settings = new ConcurrentHashMap<String, String>();
    /** What the clients reported, each a map of the message's fields. */
    public final List<Map<String, Object>> registered = new CopyOnWriteArrayList<Map<String, Object>>();
    public final List<Map<String, Object>> recorded = new CopyOnWriteArrayList<Map<String, Object>>();
    private HttpServer server;

    public AcmsStandIn(Map<String, String> settings) {
        this.settings.putAll(settings);
    }

    public AcmsStandIn start(int port) throws Exception {
        ConfigServer service = new ConfigServer() {
            public HashMap<String, String> retriveConfig(String pattern) {
                HashMap<String, String> result = new HashMap<String, String>();
                boolean wildcard = pattern.contains("*");
                String prefix = wildcard ? pattern.replace("*", "") : pattern + ".";
                if (!wildcard && settings.containsKey(pattern)) {
                    result.put(pattern, settings.get(pattern));
                    return result;
                }
                for (Map.Entry<String, String> e : settings.entrySet()) {
                    if (e.getKey().startsWith(prefix)) {
                        result.put(e.getKey(), e.getValue());
                    }
                }
                return result;
            }

            public void registerMsg(Object msg) {
                registered.add(fields(msg));
                System.out.println("[acms stand-in] registerMsg " + registered.get(registered.size() - 1));
            }

            public void recordMemoryDatas(Object datas) {
                recorded.add(fields(datas));
                System.out.println("[acms stand-in] recordMemoryDatas " + recorded.get(recorded.size() - 1));
            }
        };
        final HessianSkeleton skeleton = new HessianSkeleton(service, ConfigServer.class);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/acms/", new HttpHandler() {
            public void handle(HttpExchange exchange) {
                try {
                    ByteArrayOutputStream reply = new ByteArrayOutputStream();
                    skeleton.invoke(exchange.getRequestBody(), reply);
                    exchange.getResponseHeaders().set("Content-Type", "x-application/hessian");
                    exchange.sendResponseHeaders(200, reply.size());
                    OutputStream os = exchange.getResponseBody();
                    reply.writeTo(os);
                    os.close();
                } catch (Throwable e) {
                    e.printStackTrace();
                } finally {
                    exchange.close();
                }
            }
        });
        server.start();
        return this;
    }

    /**
     * The message's fields by name: Hessian hands in the client's class where it is on the
     * classpath, and a map of its fields where it is not.
     */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> fields(Object msg) {
        Map<String, Object> fields = new HashMap<String, Object>();
        try {
            if (msg instanceof Map) {
                fields.putAll((Map<String, Object>) msg);
            } else {
                for (Field f : msg.getClass().getDeclaredFields()) {
                    if (!Modifier.isStatic(f.getModifiers())) {
                        f.setAccessible(true);
                        fields.put(f.getName(), f.get(msg));
                    }
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        for (Map.Entry<String, Object> e : fields.entrySet()) {
            if (e.getValue() instanceof Object[]) {
                e.setValue(Arrays.asList((Object[]) e.getValue()));
            }
        }
        return fields;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        Properties props = new Properties();
        InputStream in = new FileInputStream(args[1]);
        props.load(in);
        in.close();
        Map<String, String> settings = new HashMap<String, String>();
        for (String name : props.stringPropertyNames()) {
            settings.put(name, props.getProperty(name));
        }
        new AcmsStandIn(settings).start(Integer.parseInt(args[0]));
        System.out.println("[acms stand-in] listening on 127.0.0.1:" + args[0] + " with " + settings.size() + " settings");
    }
}
