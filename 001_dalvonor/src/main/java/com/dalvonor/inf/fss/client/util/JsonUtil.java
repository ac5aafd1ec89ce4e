/*
 * Converts between Java objects and JSON text through one shared Jackson ObjectMapper that writes
 * and reads dates in the pattern yyyy-MM-dd HH:mm:ss.SSS. Writing swallows errors and returns
 * null, while the three read methods pass Jackson's exceptions to the caller.
 */
package com.dalvonor.inf.fss.client.util;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.type.TypeFactory;

public class JsonUtil {

    private static final ObjectMapper mapper = new ObjectMapper();
    
    private static final String dateFormat = "yyyy-MM-dd HH:mm:ss.SSS";
    
    static {
        
        // The same pattern is set on both sides, so a Date written by toJsonString parses back
        // with toObject, to the millisecond.
        mapper.setSerializationConfig(mapper.getSerializationConfig().withDateFormat(new SimpleDateFormat(dateFormat)));
        mapper.setDeserializationConfig(mapper.getDeserializationConfig().withDateFormat(new SimpleDateFormat(dateFormat)));
    }

    /**
     * Returns null only when writing throws; a null argument gives the text null.
     */
    public static String toJsonString(Object object) {
        try {
            return mapper.writeValueAsString(object);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static <T> T toObject(String jsonStr, Class<T> clazz) throws JsonParseException, JsonMappingException,
            IOException {
        return mapper.readValue(jsonStr, clazz);
    }

    public static <T> List<T> toList(String jsonStr, Class<T> clazz) throws JsonParseException, JsonMappingException,
            IOException {
        // The collection type tells Jackson the element class; reading with a plain List class
        // would give maps for JSON objects instead of clazz instances.
        return mapper.readValue(jsonStr,
                TypeFactory.defaultInstance().constructCollectionType(ArrayList.class, clazz));
    }

    public static <K, V> Map<K, V> toMap(String jsonStr, Class<K> keyClazz, Class<V> valueClazz)
            throws JsonParseException, JsonMappingException, IOException {
        // JSON field names are converted to keyClazz, and the result is a HashMap, so key order is
        // not kept.
        return mapper.readValue(jsonStr,
                TypeFactory.defaultInstance().constructMapType(HashMap.class, keyClazz, valueClazz));
    }
}
