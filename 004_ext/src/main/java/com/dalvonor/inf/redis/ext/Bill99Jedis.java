package com.dalvonor.inf.redis.ext;

import com.dalvonor.inf.redis.ext.utils.SerializerInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

import redis.clients.jedis.BinaryClient;
import redis.clients.jedis.Jedis;
import redis.clients.jedis.Pipeline;
import redis.clients.jedis.ScanParams;
import redis.clients.jedis.ScanResult;
import redis.clients.jedis.Tuple;
import redis.clients.jedis.ZParams;
import redis.clients.util.SafeEncoder;

/**
 * redis的主要操作类, 通过JedisContext获取当前的Jedis连接
 * 以下划线开头的方法对key和值进行序列化后再操作
 */
public class Bill99Jedis
{

    //需要序列化的执行器
    private SerializerInterface serializer;

    /**
     * 从list中安全的进行阻塞弹出并放入另外一个list的至头部的方法
     * @param source          队列1
     *                        ( 需要弹出其堆顶元素的队列 )
     * @param destination     队列2
     *                        ( 需要将堆顶元素压入栈底的队列 )
     * @param timeout         阻塞时间限制
     *                        ( 单位为秒 )
     * @return                链弹出并压入前堆顶的元素
     */
    public Object _brpoplpush(Object source ,Object destination ,int timeout){
        // Every underscore method serializes its keys and values. Data they write sits under the
        // serializer's bytes and is matched only by other underscore methods, unless the
        // serializer turns a String into the same bytes the plain methods send. setSerializer must
        // be called before any underscore method; the plain String methods never use the
        // serializer.
        Jedis jedis = JedisContext.get();
        byte[]  bsource = serializer.serialize(source);
        byte[]  bdestination = serializer.serialize(destination);
        // timeout is in seconds, and 0 blocks with no limit. When it runs out Redis replies nil,
        // so bytes is null and goes to the serializer unchanged.
        byte[]  bytes = jedis.brpoplpush(bsource ,bdestination ,timeout);
        return serializer.deserialize(bytes);
    }
    /**
     * 从list中安全的进行阻塞弹出并放入另外一个list的至头部的方法
     * @param source          队列1
     *                        ( 需要弹出其堆顶元素的队列 )
     * @param destination     队列2
     *                        ( 需要将堆顶元素压入栈底的队列 )
     * @param timeout         阻塞时间限制
     *                        ( 单位为秒 )
     * @return                链弹出并压入前堆顶的元素
     */
    public String brpoplpush(String source ,String destination ,int timeout){
        // No connection is kept in a field. Each call takes whatever JedisContext.get() returns at
        // that moment, and the blocking variants hold that connection until they return.
        Jedis jedis = JedisContext.get();
        return jedis.brpoplpush(source ,destination ,timeout);
    }

    /**
     * 从list中弹出并放入另外一个list的至头部的方法
     * @param srckey     队列1
     *                   ( 需要弹出其堆顶元素的队列 )
     * @param dstkey     队列2
     *                   ( 需要将堆顶元素压入栈底的队列 )
     * @return           链弹出并压入前堆顶的元素
     */
    public Object _rpoplpush(Object srckey ,Object dstkey){
        Jedis jedis = JedisContext.get();
        byte[]  bsrckey = serializer.serialize(srckey);
        byte[]  bdstkey = serializer.serialize(dstkey);
        // The pop from srckey and the push onto dstkey are one server command, so the element is
        // never missing from both lists at once. With equal keys the tail element rotates to the
        // head. An empty source gives null bytes, which go to the serializer.
        byte[]  bytes = jedis.rpoplpush(bsrckey ,bdstkey);
        return serializer.deserialize(bytes);
    }

    /**
     * 从list中弹出并放入另外一个list的至头部的方法
     * @param srckey     队列1
     *                   ( 需要弹出其堆顶元素的队列 )
     * @param dstkey     队列2
     *                   ( 需要将堆顶元素压入栈底的队列 )
     * @return           链弹出并压入前堆顶的元素
     */
    public String rpoplpush(String srckey ,String dstkey){
        Jedis jedis = JedisContext.get();
        return jedis.rpoplpush(srckey ,dstkey);
    }


    /**
     * 用于将一个或多个值 value 插入到列表 key 的表尾(最右边)
     * 仅仅对一个已经存在的list列表的尾部添加
     * 与 rpush 相比 : 仅仅对一个已存在的list操作时被使用
     * @param key       列表名称
     * @param strings   值
     * @return          redis存在的列表长度
     */
    public long _rpushx(Object key, Object... strings) {
        Jedis jedis = JedisContext.get();
        byte[] bkey = serializer.serialize(key);
        // Values are serialized in argument order and appended left to right. Example: list [x]
        // with values a, b gives [x, a, b]. A missing key stays missing and 0 is returned.
        byte[][] bstrings = new byte[strings.length][];
        for(int i =0 ;i <strings.length ;i++){
            bstrings[i] = serializer.serialize(strings[i]);
        }
        return jedis.rpushx(bkey, bstrings);
    }

    /**
     * 用于将一个或多个值 value 插入到列表 key 的表尾(最右边)
     * 仅仅对一个已经存在的list列表的尾部添加
     * 与 rpush 相比 : 仅仅对一个已存在的list操作时被使用
     * @param key       列表名称
     * @param strings   值
     * @return          redis存在的列表长度
     */
    public long rpushx(String key, String... strings) {
        Jedis jedis = JedisContext.get();
        return jedis.rpushx(key, strings);
    }


    /**
     * 仅仅对一个已经存在的list列表的头部添加
     * 与 lpush 相比 : 仅仅对一个已存在的list操作时被使用
     * @param key
     * @param strings
     * @return
     */
    public long _lpushx(Object key, Object... strings) {
        Jedis jedis = JedisContext.get();
        byte[] bkey = serializer.serialize(key);
        // LPUSHX puts each value at the head in turn, so the last argument ends up first. Example:
        // list [x] with values a, b gives [b, a, x]. A missing key is not created.
        byte[][] bstrings = new byte[strings.length][];
        for(int i =0 ;i <strings.length ;i++){
            bstrings[i] = serializer.serialize(strings[i]);
        }
        return jedis.lpushx(bkey, bstrings);
    }

    /**
     * 仅仅对一个已经存在的list列表的头部添加
     * 与 lpush 相比 : 仅仅对一个已存在的list操作时被使用
     * @param key
     * @param strings
     * @return
     */
    public long lpushx(String key, String... strings) {
        Jedis jedis = JedisContext.get();
        return jedis.lpushx(key, strings);
    }


    /**
     * 取出list的start到end(由0开始)之间的list数据(-1为最右出元素,-2为右出第二个元素,以此类推)
     * 0,-1为全部取出
     * @param key   需要取出list的key
     * @param start     截取list的开始下标
     * @param end       截取list的结束下标
     * @return          结果字符串集合
     */
    public List<Object> _lrange(String key, long start, long end) {
        Jedis jedis = JedisContext.get();
        // key is declared String but still goes through the serializer. So this reads lists
        // written by _rpush and _lpush under that key, not lists written by the plain rpush and
        // lpush.
        byte[] bkey = serializer.serialize(key);
        List<byte[]> bytesList = jedis.lrange(bkey, start, end);
        // The ArrayList keeps the server's order, so result index i is list element start+i.
        // Example: [a, b, c, d] with start 1 and end -1 gives [b, c, d].
        List<Object> objList = new ArrayList<Object>();
        for(byte[] bytes : bytesList){
            objList.add(serializer.deserialize(bytes));
        }
        return objList;
    }

    /**
     * 取出list的start到end(由0开始)之间的list数据(-1为最右出元素,-2为右出第二个元素,以此类推)
     * 0,-1为全部取出
     * @param key   需要取出list的key
     * @param start 截取list的开始下标
     * @param end   截取list的结束下标
     * @return      结果字符串集合
     */
    public List<String> lrange(String key, long start, long end) {
        Jedis jedis = JedisContext.get();
        return jedis.lrange(key, start, end);
    }


    /**
     * 在名称为key的list中，找到值为pivot的value并根据参数where的值，插入到原nameValue前面或后面
     * @param key
     * @param where         插入方式，插入到pivot之前或之后
     * @param pivot         与list某一键值相同的目标值
     * @param value         值
     * @return              成功插入后当前list的长度， 如果没有找到pivot返回-1， 如果key不存在返回0
     */
    public long _linsert(Object key, BinaryClient.LIST_POSITION where,
            Object pivot, Object value) {
        Jedis jedis = JedisContext.get();
        byte[] bkey = serializer.serialize(key);
        byte[] bvalue = serializer.serialize(value);
        // pivot is matched by its exact bytes, so it must serialize to the same bytes as the
        // element stored earlier.
        byte[] bpivot = serializer.serialize(pivot);
        return jedis.linsert(bkey, where ,bpivot ,bvalue);
    }

    /**
     * 在名称为key的list中，找到值为pivot的value并根据参数where的值，插入到原nameValue前面或后面
     * @param key
     * @param where         插入方式，插入到pivot之前或之后
     * @param pivot         与list某一键值相同的目标值
     * @param value         值
     * @return              成功插入后当前list的长度， 如果没有找到pivot返回-1， 如果key不存在返回0
     */
    public long linsert(String key, BinaryClient.LIST_POSITION where,
                        String pivot, String value) {
        Jedis jedis = JedisContext.get();
        return jedis.linsert(key ,where, pivot, value);
    }

    /**
     * 返回名称为key的list中index位置的元素
     * 按偏移量下标返回的list字符串值
     * @param key           需要返回值的list的key
     * @param offset        字符串的偏移量下标
     * @return              list中在下标为offset位置的值
     */
    public Object _lindex(Object key, long offset) {
        Jedis jedis = JedisContext.get();
        byte[] bkey = serializer.serialize(key);
        // Negative offsets count from the tail, so -1 is the last element. An offset past either
        // end gives null bytes, which are handed to the serializer.
        byte[] bvalue = jedis.lindex(bkey ,offset);
        return serializer.deserialize(bvalue);
    }

    /**
     * 返回名称为key的list中index位置的元素
     * 按偏移量下标返回的list字符串值
     * @param key           需要返回值的list的key
     * @param offset        字符串的偏移量下标
     * @return              list中在下标为offset位置的值
     */
    public String lindex(String key, long offset) {
        Jedis jedis = JedisContext.get();
        return jedis.lindex(key ,offset);
    }

    /**
     * 删除redis中的list数据根据与count的正负和绝对值的大小决定删除的顺序和数量
     * @param key
     * @param count         >0, 从表头开始向表尾搜索，移除与 value 相等的元素，数量为 count 。
     *                      <0, 从表尾开始向表头搜索，移除与 value 相等的元素，数量为 count 的绝对值。
     *                      =0, 移除表中所有与 value 相等的元素。
     * @return              被移除的相同值得个数
     */
    public long _lrem(Object key, long count, Object value) {
        Jedis jedis = JedisContext.get();
        byte[] bkey = serializer.serialize(key);
        // Elements are compared by serialized bytes. Example: list [a, b, a, a] with count -2 and
        // value a removes the last two a's and returns 2.
        byte[] bvalue = serializer.serialize(value);
        return jedis.lrem(bkey ,count ,bvalue);
    }

    /**
     * 删除redis中的list数据根据与count的正负和绝对值的大小决定删除的顺序和数量
     * @param key           参数key list名称
     * @param count         >0, 从表头开始向表尾搜索，移除与 value 相等的元素，数量为 count 。
     *                      <0, 从表尾开始向表头搜索，移除与 value 相等的元素，数量为 count 的绝对值。
     *                      =0, 移除表中所有与 value 相等的元素。
     * @return              被移除的相同值得个数
     */
    public long lrem(String key, long count, String value) {
        Jedis jedis = JedisContext.get();
        return jedis.lrem(key ,count ,value);
    }


    /**
     * 设置名称为key的list中index位置的值
     * @param key           要设置的list的名称
     * @param index         通过index来确定list所在位置
     * @param value         值
     * @return ok或error
     */
    public String _lset(Object key, long index, Object value) {
        Jedis jedis = JedisContext.get();
        byte[] bkey = serializer.serialize(key);
        byte[] bvalue = serializer.serialize(value);
        // An index outside the list, or a missing key, makes the server answer with an error
        // instead of growing the list.
        return jedis.lset(bkey ,index ,bvalue);
    }

    /**
     * 设置名称为key的list中index位置的值
     * @param key           要设置的list的名称
     * @param index         通过index来确定list所在位置
     * @param value         值
     * @return ok或error
     */
    public String lset(String key, long index, String value) {
        Jedis jedis = JedisContext.get();
        return jedis.lset(key ,index ,value);
    }


    /**
     * 阻塞版的从list中命令队列(右向左)的弹出list头元素的方法
     * 若list没元素则进行阻塞
     * @param timeout       阻塞时间长度
     * @param keys          需要弹出排头的list名称列表
     * @return              返回数据为List<listName ,listHeadValue> (其中listName为其相应的list名称)
     */
    public List<Object> _brpop(int timeout, Object... keys) {
        Jedis jedis = JedisContext.get();
        // Keys are tried in the order given, and the first non-empty list is popped from its tail.
        byte[][] bkeys = new byte[keys.length][];
        for(int i=0 ;i<bkeys.length ;i++){
            bkeys[i] = serializer.serialize(keys[i]);
        }
        // The reply holds the key of the list that gave an element, then the element, and both are
        // deserialized. So objList.get(0) is the key object and get(1) is the value.
        List<byte[]> byteList = jedis.brpop(timeout ,bkeys);
        List<Object> objList = new ArrayList<Object>();
        if (byteList == null) {
            return objList;
        }
        for(byte[] bytes : byteList){
            objList.add(serializer.deserialize(bytes));
        }
        return objList;
    }

    /**
     * 阻塞版的从list中命令队列(右向左)的弹出list头元素的方法
     * 若list没元素则进行阻塞
     * @param timeout       阻塞时间长度
     * @param key           需要弹出排头的list名称列表
     * @return              返回数据为List<listName ,listHeadValue> (其中listName为其相应的list名称)
     */
    public List<String> brpop(int timeout, String key) {
        Jedis jedis = JedisContext.get();
        return jedis.brpop(timeout ,key);
    }

    /**
     * 阻塞版的从list中命令队列(右向左)的弹出list头元素的方法
     * 若list没元素则进行阻塞
     * @param timeout       阻塞时间长度
     * @param keys          需要弹出排头的list名称列表
     * @return              返回数据为List<listName ,listHeadValue> (其中listName为其相应的list名称)
     */
    public List<String> brpop(int timeout, String... keys) {
        Jedis jedis = JedisContext.get();
        return jedis.brpop(timeout ,keys);
    }

    /**
     * 阻塞版的从list中命令队列(右向左)的弹出list头元素的方法
     * 若list没元素则进行阻塞
     * @param args          需要弹出排头的list名称列表
     * @return              返回数据为List<listName ,listHeadValue> (其中listName为其相应的list名称)
     */
    public List<String> brpop(String... args) {
        Jedis jedis = JedisContext.get();
        return jedis.brpop(args);
    }

    /**
     * 阻塞版的从list中命令队列(右向左)的弹出list头元素的方法
     * 若list没元素则进行阻塞
     * @param args          需要弹出排头的list名称列表和阻塞限制时间
     * @return              返回数据为List<listName ,listHeadValue> (其中listName为其相应的list名称)
     */
    public List<Object> _brpop(Object... args) {
        Jedis jedis = JedisContext.get();
        byte[][] bargs = new byte[args.length][];
        // The keys are serialized; the last element is the timeout, which Redis reads as a
        // number, so it is sent as text.
        for(int i=0 ;i<args.length ;i++){
            bargs[i] = i == args.length - 1 ? SafeEncoder.encode(String.valueOf(args[i])) : serializer.serialize(args[i]);
        }
        List<byte[]> byteList = jedis.brpop(bargs);
        List<Object> objList = new ArrayList<Object>();
        if (byteList == null) {
            return objList;
        }
        for(byte[] bytes : byteList){
            objList.add(serializer.deserialize(bytes));
        }
        return objList;
    }


    /**
     * 阻塞版的从list中命令队列(左边往右弹出)的弹出list头元素的方法
     * 若list没元素则会进行阻塞
     * @param timeout       阻塞时间
     * @param keys          需要弹出排头的list名称列表
     * @return              返回数据为List<listName ,listHeadValue> (其中listName为其相应的list名称)
     */
    public List<Object> _blpop(int timeout, Object... keys) {
        Jedis jedis = JedisContext.get();
        byte[][] bkeys = new byte[keys.length][];
        // Keys are tried in the order given, and the first non-empty list is popped from its head.
        for(int i=0 ;i<bkeys.length ;i++){
            bkeys[i] = serializer.serialize(keys[i]);
        }
        // As in _brpop, get(0) is the deserialized key and get(1) is the value.
        List<byte[]> byteList = jedis.blpop(timeout ,bkeys);
        List<Object> objList = new ArrayList<Object>();
        if (byteList == null) {
            return objList;
        }
        for(byte[] bytes : byteList){
            objList.add(serializer.deserialize(bytes));
        }
        return objList;
    }

    /**
     * 阻塞版的从list中命令队列(左边往右弹出)的弹出list头元素的方法
     * 若list没元素则会进行阻塞
     * @param timeout       阻塞时间
     * @param key           需要弹出排头的list名称列表
     * @return              返回数据为List<listName ,listHeadValue> (其中listName为其相应的list名称)
     */
    public List<String> blpop(int timeout, String key) {
        Jedis jedis = JedisContext.get();
        return jedis.blpop(timeout ,key);
    }

    /**
     * 阻塞版的从list中命令队列(左边往右弹出)的弹出list头元素的方法
     * 若list没元素则会进行阻塞
     * @param timeout       阻塞时间
     * @param keys          需要弹出排头的list名称列表
     * @return              返回数据为List<listName ,listHeadValue> (其中listName为其相应的list名称)
     */
    public List<String> blpop(int timeout, String... keys) {
        Jedis jedis = JedisContext.get();
        return jedis.blpop(timeout ,keys);
    }

    /**
     * 阻塞版的从list中命令队列(左边往右弹出)的弹出list头元素的方法
     * 若list没元素则会进行阻塞
     * @param args
     * @return              返回数据为List<listName ,listHeadValue> (其中listName为其相应的list名称)
     */
    public List<String> blpop(String... args) {
        Jedis jedis = JedisContext.get();
        return jedis.blpop(args);
    }

    /**
     * 阻塞版的从list中命令队列(左边往右弹出)的弹出list头元素的方法
     * 若list没元素则会进行阻塞
     * @param args          需要弹出排头的list名称列表及超时时间
     * @return              返回数据为List<listName ,listHeadValue> (其中listName为其相应的list名称)
     */
    public List<Object> _blpop(Object... args) {
        Jedis jedis = JedisContext.get();
        byte[][] bargs = new byte[args.length][];
        // As in _brpop(Object...), the keys are serialized and the last element, the timeout, is
        // sent as text.
        for(int i=0 ;i<args.length ;i++){
            bargs[i] = i == args.length - 1 ? SafeEncoder.encode(String.valueOf(args[i])) : serializer.serialize(args[i]);
        }
        List<byte[]> byteList = jedis.blpop(bargs);
        List<Object> objList = new ArrayList<Object>();
        if (byteList == null) {
            return objList;
        }
        for(byte[] bytes : byteList){
            objList.add(serializer.deserialize(bytes));
        }
        return objList;
    }


    /**
     * 截取一个list
     * 只保留指定区间内的元素
     * @param key           list名称
     * @param start         截取list的开始下标
     * @param end           截取list的结束下标
     * @return              ok或error
     */
    public String ltrim(String key, long start, long end) {
        Jedis jedis = JedisContext.get();
        return jedis.ltrim(key ,start ,end);
    }

    /**
     * 截取一个list，只保留指定区间内的元素
     * @param key       list名称
     * @param start     截取list的开始下标
     * @param end       截取list的结束下标
     * @return    ok或error
     */
    public String _ltrim(Object key, long start, long end) {
        Jedis jedis = JedisContext.get();
        byte[] bkey = serializer.serialize(key);
        // Only elements from start to end, inclusive, are kept, and negatives count from the tail.
        // Example: [a, b, c, d] with 1, 2 gives [b, c]. A range that selects nothing empties the
        // list and removes the key.
        return jedis.ltrim(bkey ,start ,end);
    }


    /**
     * 将值存入到redis的list的尾部
     * 根据字符串数组,在list中从右向左依次压入值
     * @param key           需要调用list的key
     * @param strings       依次压入list的字符串数组
     * @return              redis中list被压入后的长度
     */
    public long rpush(String key, String... strings) {
        Jedis jedis = JedisContext.get();
        return jedis.rpush(key ,strings);
    }

    /**
     * 将值存入到redis的list的尾部
     * 根据字符串数组,在list中从右向左依次压入值
     * @param key           需要调用list的key
     * @param strings       依次压入list的字符串数组
     * @return              redis中list被压入后的长度
     */
    public long _rpush(Object key, Object... strings) {
        Jedis jedis = JedisContext.get();
        byte[] bkey = serializer.serialize(key);
        // RPUSH creates the list if it is missing and appends in argument order. Example:
        // _rpush(k, a, b) on [x] gives [x, a, b].
        byte[][] bstrings = new byte[strings.length][];
        for(int i =0 ;i <strings.length ;i++){
            bstrings[i] = serializer.serialize(strings[i]);
        }
        return jedis.rpush(bkey ,bstrings);
    }

    /**
     * 用于移除并返回列表的最后一个元素
     * 用于移除列表的最后一个元素，返回值为移除的元素
     * @param key 指定list的key
     * @return 指定list的最后一个元素
     */
    public String rpop(String key) {
        Jedis jedis = JedisContext.get();
        return jedis.rpop(key);
    }

    /**
     * 用于移除并返回列表的最后一个元素
     * 用于移除列表的最后一个元素，返回值为移除的元素
     * @param key 指定list的key
     * @return 指定list的最后一个元素
     */
    public Object _rpop(Object key){
        Jedis jedis = JedisContext.get();
        byte[] bkey = serializer.serialize(key);
        // An empty or missing list gives null bytes, which are handed to the serializer.
        byte[] bvalue = jedis.rpop(bkey);
        return serializer.deserialize(bvalue);
    }



    /**
     * 将值存入到redis的list的头部
     * 根据字符串数组,在list中左边压入值
     * @param key           需要调用list的key
     * @param strings       依次压入list的字符串数组
     * @return              redis中list被压入后的长度
     */
    public long lpush(String key, String... strings){
        Jedis jedis = JedisContext.get();
        return jedis.lpush(key ,strings);
    }

    /**
     * 将值存入到redis的list的头部
     * 根据字符串数组,在list中左边压入值
     * @param key           需要调用list的key
     * @param strings       依次压入list的字符串数组
     * @return              redis中list被压入后的长度
     */
    public long _lpush(Object key, Object... strings){
        Jedis jedis = JedisContext.get();
        byte[] bkey = serializer.serialize(key);
        // LPUSH puts each value at the head in turn. Example: _lpush(k, a, b) on [x] gives [b, a,
        // x].
        byte[][] bstrings = new byte[strings.length][];
        for(int i =0 ;i <strings.length ;i++){
            bstrings[i] = serializer.serialize(strings[i]);
        }
        return jedis.lpush(bkey ,bstrings);
    }

    /**
     * 用于移除并返回列表的第一个元素
     * 用于移除列表的第一个元素，返回值为移除的元素
     * @param key 指定list的key
     * @return 指定list的第一个元素
     */
    public String lpop(String key){
        Jedis jedis = JedisContext.get();
        return jedis.lpop(key);
    }
    /**
     * 用于移除并返回列表的第一个元素
     * 用于移除列表的第一个元素，返回值为移除的元素
     * @param key 指定list的key
     * @return 指定list的第一个元素
     */
    public Object _lpop(Object key){
        Jedis jedis = JedisContext.get();
        byte[] bkey = serializer.serialize(key);
        // This works like _rpop, but from the head.
        byte[] bvalue = jedis.lpop(bkey);
        return serializer.deserialize(bvalue);
    }


    /**
     * 获取指定list的长度
     * @param key 指定list的key
     * @return 指定list的长度
     */
    public long llen(String key){
        Jedis jedis = JedisContext.get();
        return jedis.llen(key);
    }

    /**
     * 获取指定list的长度
     * @param key 指定list的key
     * @return 指定list的长度
     */
    public long _llen(Object key){
        Jedis jedis = JedisContext.get();
        // A missing key counts as length 0.
        byte[] bkey = serializer.serialize(key);
        return jedis.llen(bkey);
    }






    /**
     * This serializer is shared by every underscore method and is null until setSerializer is
     * called.
     */
    public SerializerInterface getSerializer() {
        return serializer;
    }
    /**
     * A serializer that encodes differently no longer matches keys written through the old one.
     */
    public void setSerializer(SerializerInterface serializer) {
        this.serializer = serializer;
    }


    /**
     * 删除分值(score)相同的有序集合中的某一段键值(value), 根据ACSII进行判断
     * 根据ACSII进行处理
     * @param key       列表名称
     * @param min    最低分
     * @param max    最高分
     * @return          被移除的相同值得个数
     */
    public long _zremrangeByLex(Object key, Object min, Object max){
        Jedis jedis = JedisContext.get();
        byte[] bkey = serializer.serialize(key);
        // The serialized min and max reach ZREMRANGEBYLEX as raw bytes, so they must begin with
        // '[' or '(', or be a lone '-' or '+'. Members are compared bytewise, which only orders
        // sets whose members share one score.
        byte[] bmin = serializer.serialize(min);
        byte[] bmax = serializer.serialize(max);
        return jedis.zremrangeByLex(bkey ,bmin ,bmax);
    }

    /**
     * 删除分值(score)相同的有序集合中的某一段键值(value), 根据ACSII进行判断
     * 根据ACSII进行处理
     * @param key       列表名称
     * @param min    最低分
     * @param max    最高分
     * @return          被移除的相同值得个数
     */
    public long zremrangeByLex(String key, String min, String max){
        Jedis jedis = JedisContext.get();
        return jedis.zremrangeByLex(key ,min ,max);
    }


    /**
     * 返回分值相同的有序集合值, 根据ACSII进行判断
     * @param key   有序集合的key(名称)
     * @param min   最小值
     * @param max   最大值
     * @return      返回值的个数
     */
    public long _zlexcount(Object key, Object min, Object max){
        Jedis jedis = JedisContext.get();
        byte[] bkey = serializer.serialize(key);
        byte[] bmin = serializer.serialize(min);
        // This follows the same bound rules as _zremrangeByLex. The count covers both ends, as the
        // brackets in min and max say.
        byte[] bmax = serializer.serialize(max);
        return jedis.zlexcount(bkey ,bmin ,bmax);
    }

    /**
     * 返回分值相同的有序集合值，根据ACSII进行判断
     * @param key       有序集合的key(名称)
     * @param min    最小值
     * @param max    最大值
     * @return          返回值的个数
     */
    public long zlexcount(String key, String min, String max){
        Jedis jedis = JedisContext.get();
        return jedis.zlexcount(key ,min ,max);
    }

    /**
     * 返回分值相同的有序集合值, 根据ACSII进行公平的排序
     * 注意数字为ACSII优先于英文字母
     * @param key           有序集合的key(名称)
     * @param min        最小值
     * @param max        最大值
     * @return              返回值的集合
     */
    public Set<Object> _zrangeByLex(Object key, Object min, Object max){
        Jedis jedis = JedisContext.get();
        byte[] bkey = serializer.serialize(key);
        byte[] bmin = serializer.serialize(min);
        byte[] bmax = serializer.serialize(max);
        Set<byte[]> bset =  jedis.zrangeByLex(bkey ,bmin ,bmax);
        // A LinkedHashSet holds the deserialized elements in the order the server sent. Two
        // elements that are equal keep only one copy.
        Set<Object> objSet = new LinkedHashSet<Object>();
        for(byte[] bytes : bset){
            objSet.add(serializer.deserialize(bytes));
        }
        return objSet;
    }

    /**
     * 返回分值相同的有序集合值
     * 根据ACSII进行公平排序
     * @param key           有序集合的key(名称)
     * @param min        最小值
     * @param max        最大值
     * @param offset        偏移量(从0开始)
     * @param count         总数
     * @return              返回值的集合
     */
    public Set<Object> _zrangeByLex(Object key, Object min, Object max, int offset, int count){
        Jedis jedis = JedisContext.get();
        byte[] bkey = serializer.serialize(key);
        byte[] bmin = serializer.serialize(min);
        byte[] bmax = serializer.serialize(max);
        // offset and count page the lexical range. Example: members a to e with min "-", max "+",
        // offset 1, count 2 give b, c.
        Set<byte[]> bset = jedis.zrangeByLex(bkey ,bmin ,bmax ,offset ,count);
        Set<Object> objSet = new LinkedHashSet<Object>();
        for(byte[] bytes : bset){
            objSet.add(serializer.deserialize(bytes));
        }
        return objSet;
    }

    /**
     * 返回分值相同的有序集合值, 根据ACSII进行公平的排序
     * 注意数字为ACSII优先于英文字母
     * @param key           有序集合的key(名称)
     * @param min        最小值
     * @param max        最大值
     * @return              返回值的集合
     */
    public Set<String> zrangeByLex(String key, String min, String max){
        Jedis jedis = JedisContext.get();
        return jedis.zrangeByLex(key ,min ,max);
    }

    /**
     * 返回分值相同的有序集合值
     * 根据ACSII进行公平排序
     * @param key           有序集合的key(名称)
     * @param min        最小值
     * @param max        最大值
     * @param offset        偏移量(从0开始)
     * @param count         总数
     * @return              返回值的集合
     */
    public Set<String> zrangeByLex(String key, String min, String max, int offset, int count){
        Jedis jedis = JedisContext.get();
        return jedis.zrangeByLex(key ,min ,max ,offset ,count);
    }


    public ScanResult<Tuple> _zscan(Object key, Object cursor){
        Jedis jedis = JedisContext.get();
        byte[] bkey = serializer.serialize(key);
        byte[] bcursor = serializer.serialize(cursor);
        // The key and cursor both go through the serializer. The Tuples returned still hold raw
        // member bytes that have not been deserialized.
        return jedis.zscan(bkey, bcursor);
    }

    public ScanResult<Tuple> zscan(String key, String cursor){
        // A cursor of "0" starts the scan, and a returned cursor of "0" means it is finished.
        // Elements may repeat across calls.
        Jedis jedis = JedisContext.get();
        return jedis.zscan(key ,cursor);
    }


    public ScanResult<Tuple> _zscan(Object key, Object cursor, final ScanParams params){
        Jedis jedis = JedisContext.get();
        byte[] bkey = serializer.serialize(key);
        byte[] bcursor = serializer.serialize(cursor);
        return jedis.zscan(bkey, bcursor, params);
    }

    public ScanResult<Tuple> zscan(String key, String cursor, final ScanParams params){
        Jedis jedis = JedisContext.get();
        return jedis.zscan(key ,cursor ,params);
    }


    /**
     * 交集有序集合，默认将各个集合的权重定为1
     * @param dstkey        保存entry到此集合的集合名
     * @param sets          需要参与交集运算的有序集合
     * @return              结果集合中的元素总数
     */
    public long _zinterstore(Object dstkey, Object[] sets){
        Jedis jedis = JedisContext.get();
        byte[] bdstkey = serializer.serialize(dstkey);
        byte[][] bsets = new byte[sets.length][];
        for(int i=0 ;i<sets.length ;i++){
            bsets[i] = serializer.serialize(sets[i]);
        }
        // Each source has weight 1 and scores are summed. Example: s1 {a:1, b:2} and s2 {a:3}
        // store {a:4} in dstkey and return 1. Any old dstkey content is replaced.
        return jedis.zinterstore(bdstkey ,bsets);
    }

    /**
     * 交集有序集合，默认将各个集合的权重定为1
     * @param dstkey        保存entry到此集合的集合名
     * @param sets          需要参与交集运算的有序集合
     * @return              结果集合中的元素总数
     */
    public long zinterstore(String dstkey, String[] sets){
        Jedis jedis = JedisContext.get();
        return jedis.zinterstore(dstkey ,sets);
    }

    /**
     * 交集有序集合，按params指定权重和聚合方式
     * @param dstkey        保存entry到此集合的集合名
     * @param sets          需要参与交集运算的有序集合
     * @return              结果集合中的元素总数
     */
    public long _zinterstore(Object dstkey, final ZParams params, Object[] sets){
        Jedis jedis = JedisContext.get();
        byte[] bdstkey = serializer.serialize(dstkey);
        byte[][] bsets = new byte[sets.length][];
        for(int i=0 ;i<sets.length ;i++){
            bsets[i] = serializer.serialize(sets[i]);
        }
        // Weights in params pair with sets by position.
        return jedis.zinterstore(bdstkey ,params ,bsets);
    }

    /**
     * 交集有序集合，按params指定权重和聚合方式
     * @param dstkey        保存entry到此集合的集合名
     * @param sets          需要参与交集运算的有序集合
     * @return              结果集合中的元素总数
     */
    public long zinterstore(String dstkey, final ZParams params ,String[] sets){
        Jedis jedis = JedisContext.get();
        return jedis.zinterstore(dstkey ,params ,sets);
    }




    /**
     * 并集有序集合，默认将各个集合的权重定为1
     * @param dstkey        保存entry到此集合的集合名
     * @param sets          需要参与并集运算的有序集合
     * @return              结果集合中的元素总数
     */
    public long _zunionstore(Object dstkey, Object[] sets){
        Jedis jedis = JedisContext.get();
        byte[] bdstkey = serializer.serialize(dstkey);
        byte[][] bsets = new byte[sets.length][];
        for(int i=0 ;i<sets.length ;i++){
            bsets[i] = serializer.serialize(sets[i]);
        }
        // Sources are weighted 1 and summed. Example: s1 {a:1, b:2} and s2 {a:3} store {a:4, b:2}
        // and return 2.
        return jedis.zunionstore(bdstkey ,bsets);
    }

    /**
     * 并集有序集合，默认将各个集合的权重定为1
     * @param dstkey        保存entry到此集合的集合名
     * @param sets          需要参与并集运算的有序集合
     * @return              结果集合中的元素总数
     */
    public long zunionstore(String dstkey, String[] sets){
        Jedis jedis = JedisContext.get();
        return jedis.zunionstore(dstkey ,sets);
    }

    /**
     * 并集有序集合，按params指定权重和聚合方式
     * @param dstkey        保存entry到此集合的集合名
     * @param sets          需要参与并集运算的有序集合
     * @return              结果集合中的元素总数
     */
    public long _zunionstore(Object dstkey, final ZParams params, Object[] sets){
        Jedis jedis = JedisContext.get();
        byte[] bdstkey = serializer.serialize(dstkey);
        byte[][] bsets = new byte[sets.length][];
        for(int i=0 ;i<sets.length ;i++){
            bsets[i] = serializer.serialize(sets[i]);
        }
        // Weights in params pair with sets by position.
        return jedis.zunionstore(bdstkey ,params ,bsets);
    }

    /**
     * 并集有序集合，按params指定权重和聚合方式
     * @param dstkey        保存entry到此集合的集合名
     * @param sets          需要参与并集运算的有序集合
     * @return              结果集合中的元素总数
     */
    public long zunionstore(String dstkey, final ZParams params ,String[] sets){
        Jedis jedis = JedisContext.get();
        return jedis.zunionstore(dstkey ,params ,sets);
    }




    /**
     * 返回指定值在集合中的分数
     * @param key       集合key list名称
     * @param valeu     集合的值
     * @return          the score
     */
    public double _zscore(Object key, Object valeu){
        Jedis jedis = JedisContext.get();
        byte[] bkey = serializer.serialize(key);
        byte[] bmember = serializer.serialize(valeu);
        // The primitive double return needs a score, so the member must exist in the set.
        return jedis.zscore(bkey ,bmember);
    }

    /**
     * 返回指定值在集合中的分数
     * @param key       集合key list名称
     * @param valeu     集合的值
     * @return          the score
     */
    public double zscore(String key, String valeu){
        Jedis jedis = JedisContext.get();
        return jedis.zscore(key ,valeu);
    }

    /**
     * 返回指定值在集合中的从大到小排的序列
     * @param key       集合key list名称
     * @param valeu     集合的值
     * @return          值的序号
     */
    public long _zrevrank(Object key, Object valeu){
        Jedis jedis = JedisContext.get();
        byte[] bkey = serializer.serialize(key);
        byte[] bmember = serializer.serialize(valeu);
        // This has the same requirement as _zrank: the primitive return needs the member to exist.
        return jedis.zrevrank(bkey ,bmember);
    }

    /**
     * 返回指定值在集合中的从大到小排的序列
     * @param key       集合key list名称
     * @param member    集合的值
     * @return          值的序号
     */
    public long zrevrank(String key, String member){
        Jedis jedis = JedisContext.get();
        return jedis.zrevrank(key ,member);
    }


    /**
     * 返回集合分值在指定区间的有序集合的分数及值(根据分数从高到低排序)
     * @param key       集合key list名称
     * @param max    分值
     * @param min    分值
     * @return          the score
     */
    public Set<Tuple> _zrevrangeByScoreWithScores(Object key ,double max ,double min){
        Jedis jedis = JedisContext.get();
        byte[] bkey = serializer.serialize(key);
        // The Tuples come back as Jedis built them. Their element bytes are never passed through
        // the serializer, so callers must deserialize getBinaryElement() themselves. max comes
        // before min, as ZREVRANGEBYSCORE takes them.
        return jedis.zrevrangeByScoreWithScores(bkey ,max ,min);
    }
    /**
     * 返回集合分值在指定区间的有序集合的分数及值(根据分数从高到低排序)
     * @param key       集合key list名称
     * @param min    分值
     * @param max    分值
     * @return          the score
     */
    public Set<Tuple> _zrevrangeByScoreWithScores(Object key ,Object max ,Object min){
        Jedis jedis = JedisContext.get();
        byte[] bkey = serializer.serialize(key);
        byte[] bmin = serializer.serialize(min);
        byte[] bmax = serializer.serialize(max);
        // The server reads the serialized min and max as score bounds, so their bytes must be
        // score text such as 10, (10, -inf or +inf. max still goes first on the wire, whatever the
        // order they were serialized in.
        return jedis.zrevrangeByScoreWithScores(bkey ,bmax ,bmin);
    }

    /**
     * 返回集合分值在指定区间的有序集合的分数及值(根据分数从高到低排序)
     * @param key       集合key list名称
     * @param max    分值
     * @param min    分值
     * @return          the score
     */
    public Set<Tuple> zrevrangeByScoreWithScores(String key ,double max ,double min){
        Jedis jedis = JedisContext.get();
        return jedis.zrevrangeByScoreWithScores(key ,max ,min);
    }
    /**
     * 返回集合分值在指定区间的有序集合的分数及值(根据分数从高到低排序)
     * @param key       集合key list名称
     * @param min    分值
     * @param max    分值
     * @return          the score
     */
    public Set<Tuple> zrevrangeByScoreWithScores(String key ,String max ,String min){
        Jedis jedis = JedisContext.get();
        return jedis.zrevrangeByScoreWithScores(key ,max ,min);
    }


    /**
     * 返回集合分值在指定区间的有序集合的分数及值(根据分数从高到低分页排序)
     * @param key       集合key list名称
     * @param max    分值
     * @param min    分值
     * @param offset    偏移量(从0开始)
     * @param count     总数
     * @return          the score
     */
    public Set<Tuple> _zrevrangeByScoreWithScores(Object key ,double max ,double min ,int offset ,int count){
        Jedis jedis = JedisContext.get();
        byte[] bkey = serializer.serialize(key);
        return jedis.zrevrangeByScoreWithScores(bkey ,max ,min ,offset ,count);
    }
    /**
     * 返回集合分值在指定区间的有序集合的分数及值(根据分数从高到低分页排序)
     * @param key       集合key list名称
     * @param min    分值
     * @param max    分值
     * @param offset    偏移量(从0开始)
     * @param count     总数
     * @return          the score
     */
    public Set<Tuple> _zrevrangeByScoreWithScores(Object key ,Object max ,Object min ,int offset ,int count){
        Jedis jedis = JedisContext.get();
        byte[] bkey = serializer.serialize(key);
        byte[] bmin = serializer.serialize(min);
        byte[] bmax = serializer.serialize(max);
        // offset counts from the highest score in range, and count caps the size. Example: scores
        // 9, 7, 5, 3 with max 10, min 0, offset 1, count 2 give the members scored 7 and 5.
        return jedis.zrevrangeByScoreWithScores(bkey ,bmax ,bmin,offset ,count);
    }


    /**
     * 返回集合分值在指定区间的有序集合的分数及值(根据分数从高到低分页排序)
     * @param key       集合key list名称
     * @param max    分值
     * @param min    分值
     * @param offset    偏移量(从0开始)
     * @param count     总数
     * @return          the score
     */
    public Set<Tuple> zrevrangeByScoreWithScores(String key ,double max ,double min ,int offset ,int count){
        Jedis jedis = JedisContext.get();
        return jedis.zrevrangeByScoreWithScores(key ,max ,min ,offset ,count);
    }
    /**
     * 返回集合分值在指定区间的有序集合的分数及值(根据分数从高到低分页排序)
     * @param key       集合key list名称
     * @param min    分值
     * @param max    分值
     * @param offset    偏移量(从0开始)
     * @param count     总数
     * @return          the score
     */
    public Set<Tuple> zrevrangeByScoreWithScores(String key ,String max ,String min ,int offset ,int count){
        Jedis jedis = JedisContext.get();
        return jedis.zrevrangeByScoreWithScores(key ,max ,min,offset ,count);
    }

    /**
     * 返回集合分值在指定区间的有序集合的值(根据分数从高到低分页排序)
     * @param key       集合key list名称
     * @param max    分值
     * @param min    分值
     * @param offset    偏移量(从0开始)
     * @param count     总数
     * @return          the score
     */
    public Set<Object> _zrevrangeByScore(Object key ,double max ,double min ,int offset ,int count){
        Jedis jedis = JedisContext.get();
        byte[] bkey = serializer.serialize(key);
        Set<byte[]> bset = jedis.zrevrangeByScore(bkey ,max ,min ,offset ,count);
        // The set keeps the high-to-low score order the server returned.
        Set<Object> objSet = new LinkedHashSet<Object>();
        for(byte[] bytes : bset){
            objSet.add(serializer.deserialize(bytes));
        }
        return objSet;
    }

    /**
     * 返回集合分值在指定区间的有序集合的值(根据分数从高到低分页排序)
     * @param key       集合key list名称
     * @param min    分值
     * @param max    分值
     * @param offset    偏移量(从0开始)
     * @param count     总数
     * @return          the score
     */
    public Set<Object> _zrevrangeByScore(Object key ,Object max ,Object min ,int offset ,int count){
        Jedis jedis = JedisContext.get();
        byte[] bkey = serializer.serialize(key);
        byte[] bmin = serializer.serialize(min);
        byte[] bmax = serializer.serialize(max);
        Set<byte[]> bset = jedis.zrevrangeByScore(bkey ,bmax ,bmin ,offset,count);
        Set<Object> objSet = new LinkedHashSet<Object>();
        for(byte[] bytes : bset){
            objSet.add(serializer.deserialize(bytes));
        }
        return objSet;
    }

    /**
     * 返回集合分值在指定区间的有序集合的值(根据分数从高到低分页排序)
     * @param key       集合key list名称
     * @param max    分值
     * @param min    分值
     * @param offset    偏移量(从0开始)
     * @param count     总数
     * @return          the score
     */
    public Set<String> zrevrangeByScore(String key ,double max ,double min ,int offset ,int count){
        Jedis jedis = JedisContext.get();
        return jedis.zrevrangeByScore(key ,max ,min ,offset ,count);
    }


    /**
     * 返回集合分值在指定区间的有序集合的值(根据分数从高到低分页排序)
     * @param key       集合key list名称
     * @param min    分值
     * @param max    分值
     * @param offset    偏移量(从0开始)
     * @param count     总数
     * @return          the score
     */
    public Set<String> zrevrangeByScore(String key ,String max ,String min ,int offset ,int count){
        Jedis jedis = JedisContext.get();
        return jedis.zrevrangeByScore(key ,max ,min,offset ,count);
    }

    /**
     * 返回集合分值在指定区间的有序集合的值(根据分数从高到低排序)
     * @param key       集合key list名称
     * @param max    分值
     * @param min    分值
     * @return          the score
     */
    public Set<Object> _zrevrangeByScore(Object key ,double max ,double min){
        Jedis jedis = JedisContext.get();
        byte[] bkey = serializer.serialize(key);
        Set<byte[]> bset = jedis.zrevrangeByScore(bkey ,max ,min);
        Set<Object> objSet = new LinkedHashSet<Object>();
        for(byte[] bytes : bset){
            objSet.add(serializer.deserialize(bytes));
        }
        return objSet;
    }

    /**
     * 返回集合分值在指定区间的有序集合的值(根据分数从高到低排序)
     * @param key       集合key list名称
     * @param min    分值
     * @param max    分值
     * @return          the score
     */
    public Set<Object> _zrevrangeByScore(Object key ,Object max ,Object min){
        Jedis jedis = JedisContext.get();
        byte[] bkey = serializer.serialize(key);
        byte[] bmin = serializer.serialize(min);
        byte[] bmax = serializer.serialize(max);
        Set<byte[]> bset = jedis.zrevrangeByScore(bkey ,bmax ,bmin);
        Set<Object> objSet = new LinkedHashSet<Object>();
        for(byte[] bytes : bset){
            objSet.add(serializer.deserialize(bytes));
        }
        return objSet;
    }


    /**
     * 返回集合分值在指定区间的有序集合的值(根据分数从高到低排序)
     * @param key       集合key list名称
     * @param max    分值
     * @param min    分值
     * @return          the score
     */
    public Set<String> zrevrangeByScore(String key ,double max ,double min){
        Jedis jedis = JedisContext.get();
        return jedis.zrevrangeByScore(key ,max ,min);
    }
    /**
     * 返回集合分值在指定区间的有序集合的值(根据分数从高到低排序)
     * @param key       集合key list名称
     * @param min    分值
     * @param max    分值
     * @return          the score
     */
    public Set<String> zrevrangeByScore(String key ,String max ,String min){
        Jedis jedis = JedisContext.get();
        return jedis.zrevrangeByScore(key ,max ,min);
    }


    /**
     * 返回集合有序集合指定下标区间的值(根据分数从高到低排序)
     * @param key       集合key list名称
     * @param max    开始下标
     * @param min    结束下标
     * @return    返回集合有序集合指定区间的值
     */
    public Set<Object> _zrevrange(Object key ,long max ,long min){
        Jedis jedis = JedisContext.get();
        byte[] bkey = serializer.serialize(key);
        // max and min are passed as the start and stop ranks, counted from the highest score and
        // both inclusive. Example: max 0 and min 2 read the three top-scored members, highest
        // first.
        Set<byte[]> bset = jedis.zrevrange(bkey ,max ,min);
        Set<Object> objSet = new LinkedHashSet<Object>();
        for(byte[] bytes : bset){
            objSet.add(serializer.deserialize(bytes));
        }
        return objSet;
    }

    /**
     * 返回集合有序集合指定下标区间的值(根据分数从高到低排序)
     * @param key       集合key list名称
     * @param max    开始下标
     * @param min    结束下标
     * @return    返回集合有序集合指定区间的值
     */
    public Set<String> zrevrange(String key ,long max ,long min){
        Jedis jedis = JedisContext.get();
        return jedis.zrevrange(key ,max ,min);
    }


    /**
     * 删除分值刚好在区间内的有序集合中的值
     * @param key       集合key list名称
     * @param min 最小的分
     * @param max 最大的分
     * @return  被移除的元素个数
     */
    public long _zremrangeByScore(Object key, double min, double max){
        Jedis jedis = JedisContext.get();
        byte[] bkey = serializer.serialize(key);
        // Both bounds are inclusive: min 1, max 3 removes the members scored 1, 2 and 3.
        return jedis.zremrangeByScore(bkey ,min ,max);
    }
    /**
     * 删除分值刚好在区间内的有序集合中的值
     * @param key       集合key list名称
     * @param min 最小的分
     * @param max 最大的分
     * @return  被移除的元素个数
     */
    public long _zremrangeByScore(Object key, Object min, Object max){
        Jedis jedis = JedisContext.get();
        byte[] bkey = serializer.serialize(key);
        byte[] bmin = serializer.serialize(min);
        byte[] bmax = serializer.serialize(max);
        return jedis.zremrangeByScore(bkey ,bmin,bmax);
    }

    /**
     * 删除分值刚好在区间内的有序集合中的值
     * @param key       集合key list名称
     * @param min 最小的分
     * @param max 最大的分
     * @return  被移除的元素个数
     */
    public long zremrangeByScore(String key, double min, double max){
        Jedis jedis = JedisContext.get();
        return jedis.zremrangeByScore(key ,min ,max);
    }

    /**
     * 删除分值刚好在区间内的有序集合中的值
     * @param key       集合key list名称
     * @param min 最小的分
     * @param max 最大的分
     * @return  被移除的元素个数
     */
    public long zremrangeByScore(String key, String min, String max){
        Jedis jedis = JedisContext.get();
        return jedis.zremrangeByScore(key ,min ,max);
    }



    /**
     * 删除排序在区间内的有序集合中的值
     * @param key       集合key list名称
     * @param start 起始的排名
     * @param end   结束的排名
     * @return  被移除的元素个数
     */
    public long _zremrangeByRank(Object key, long start, long end){
        Jedis jedis = JedisContext.get();
        byte[] bkey = serializer.serialize(key);
        // Ranks start at 0 from the lowest score, and negatives count from the highest. Example:
        // start 0, end -2 leaves only the top-scored member.
        return jedis.zremrangeByRank(bkey ,start ,end);
    }

    /**
     * 删除排序在区间内的有序集合中的值
     * @param key       集合key list名称
     * @param start 起始的排名
     * @param end   结束的排名
     * @return  被移除的元素个数
     */
    public long zremrangeByRank(String key, long start, long end){
        Jedis jedis = JedisContext.get();
        return jedis.zremrangeByRank(key ,start ,end);
    }


    /**
     * 从有序集合中删除某些值
     * @param key                   集合key list名称
     * @param members
     * @return                      被移除的元素个数
     */
    public long _zrem(Object key, Object[] members){
        Jedis jedis = JedisContext.get();
        byte[] bkey = serializer.serialize(key);
        byte[] bmember = null;
        // There is one serialized member per entry. Members not in the set are skipped and not
        // counted.
        byte[][] bmembers = new byte[members.length][];
        for(int i=0 ;i<members.length ;i++){
            bmember = serializer.serialize(members[i]);
            bmembers[i] = bmember;
        }
        return jedis.zrem(bkey ,bmembers);
    }

    /**
     * 从有序集合中删除某些值
     * @param key                   集合key list名称
     * @param members
     * @return                      被移除的元素个数
     */
    public long zrem(String key, String[] members){
        Jedis jedis = JedisContext.get();
        return jedis.zrem(key ,members);
    }


    /**
     * 从分数从小到大排序上获得指定值所在的位置
     * @param key                   集合key list名称
     * @param member                有序集合的值
     * @return                      有序集合的rank排序(在有序集合中进行正向排列)
     */
    public long _zrank(Object key, Object member){
        Jedis jedis = JedisContext.get();
        byte[] bkey = serializer.serialize(key);
        byte[] bmember = serializer.serialize(member);
        // The return type is a primitive long, so a reply is required: both the key and the member
        // must exist.
        return jedis.zrank(bkey ,bmember);
    }

    /**
     * 从分数从小到大排序上获得指定值所在的位置
     * @param key       集合key list名称
     * @param member    有序集合的值
     * @return          有序集合的rank排序(在有序集合中进行正向排列)
     */
    public long zrank(String key, String member){
        Jedis jedis = JedisContext.get();
        return jedis.zrank(key ,member);
    }

    /**
     * 根据分数范围获取有序集合的值
     * 分数区间[min, max]已经确定, 分页(偏移量 , 总数)
     * @param key       集合key list名称
     * @param min       分数的最小值
     * @param max       分数的最大值
     * @param offset    偏移量(相对于指定的分数最小值的偏移量)
     * @param count     截取列表的长度
     * @return          Set<Object>
     */
    public Set<Object> _zrangeByScore(Object key, double min, double max, int offset, int count){
        Jedis jedis = JedisContext.get();
        byte[] bkey = serializer.serialize(key);
        // offset counts from the lowest score inside [min, max]. Example: scores 1 to 5 with min
        // 2, max 5, offset 1, count 2 give the members scored 3 and 4, in that order.
        Set<byte[]> bset = jedis.zrangeByScore(bkey ,min ,max ,offset ,count);
        Set<Object> objSet = new LinkedHashSet<Object>();
        for(byte[] objByte : bset){
            objSet.add(serializer.deserialize(objByte));
        }
        return objSet;
    }

    /**
     * 根据分数范围获取有序集合的值
     * 分数区间[min, max]已经确定, 分页(偏移量 , 总数)
     * @param key    集合key list名称
     * @param min    分数的最小值 是obj类型的
     * @param max    分数的最大值是obj类型的
     * @param offset 偏移量(相对于指定的分数最小值的偏移量)
     * @param count  截取列表的长度
     * @return       Set<Object>
     */
    public Set<Object> _zrangeByScore(Object key, Object min, Object max, int offset, int count){
        Jedis jedis = JedisContext.get();
        byte[] bkey = serializer.serialize(key);
        byte[] bmin = serializer.serialize(min);
        byte[] bmax = serializer.serialize(max);
        Set<byte[]> bset = jedis.zrangeByScore(bkey ,bmin ,bmax ,offset ,count);
        Set<Object> objSet = new LinkedHashSet<Object>();
        for(byte[] objByte : bset){
            objSet.add(serializer.deserialize(objByte));
        }
        return objSet;
    }

    /**
     * 根据分数范围获取有序集合的值
     * 分数区间[min, max]已经确定, 分页(偏移量 , 总数)
     * @param key       集合key list名称
     * @param min       分数的最小值
     * @param max       分数的最大值
     * @param offset    偏移量(相对于指定的分数最小值的偏移量)
     * @param count     截取列表的长度
     * @return          Set<String>
     */
    public Set<String> zrangeByScore(String key, double min, double max, int offset, int count){
        Jedis jedis = JedisContext.get();
        return jedis.zrangeByScore(key ,min ,max ,offset ,count);
    }

    /**
     * 根据分数范围获取有序集合的值
     * 分数区间[min, max]已经确定, 分页(偏移量 , 总数)
     * @param key       集合key list名称
     * @param min    分数的最小值
     * @param max    分数的最大值
     * @param offset    偏移量(相对于指定的分数最小值的偏移量)
     * @param count     截取列表的长度
     * @return          Set<String>
     */
    public Set<String> zrangeByScore(String key, String min, String max, int offset, int count){
        Jedis jedis = JedisContext.get();
        return jedis.zrangeByScore(key ,min ,max ,offset ,count);
    }

    /**
     * 根据分数范围获取有序集合的值
     * 分数区间已经确定
     * 分数区间[min, max]
     * @param key       集合key list名称
     * @param min       分数的最小值
     * @param max       分数的最大值
     * @return          Set<Object>
     */
    public Set<Object> _zrangeByScore(Object key, double min, double max){
        Jedis jedis = JedisContext.get();
        byte[] bkey = serializer.serialize(key);
        Set<byte[]> bset = jedis.zrangeByScore(bkey ,min ,max);
        Set<Object> objSet = new LinkedHashSet<Object>();
        for(byte[] objByte : bset){
            objSet.add(serializer.deserialize(objByte));
        }
        return objSet;
    }

    /**
     * 根据分数范围获取有序集合的值
     * 分数区间已经确定
     * 分数区间[min, max]
     * @param key       集合key list名称
     * @param min    分数的最小值 是obj类型的
     * @param max    分数的最大值是obj类型的
     * @return          Set<Object>
     */
    public Set<Object> _zrangeByScore(Object key, Object min, Object max){
        Jedis jedis = JedisContext.get();
        byte[] bkey = serializer.serialize(key);
        byte[] bmin = serializer.serialize(min);
        byte[] bmax = serializer.serialize(max);
        Set<byte[]> bset = jedis.zrangeByScore(bkey ,bmin ,bmax );
        Set<Object> objSet = new LinkedHashSet<Object>();
        for(byte[] objByte : bset){
            objSet.add(serializer.deserialize(objByte));
        }
        return objSet;
    }

    /**
     * 根据分数范围获取有序集合的值
     * 分数区间已经确定
     * 分数区间[min, max]
     * @param key       集合key list名称
     * @param min       分数的最小值
     * @param max       分数的最大值
     * @return          Set<String>
     */
    public Set<String> zrangeByScore(String key, double min, double max){
        Jedis jedis = JedisContext.get();
        return jedis.zrangeByScore(key ,min ,max);
    }

    /**
     * 根据分数范围获取有序集合的值
     * 分数区间已经确定
     * 分数区间[min, max]
     * @param key       集合key list名称
     * @param min       分数的最小值
     * @param max       分数的最大值
     * @return          Set<String>
     */
    public Set<String> zrangeByScore(String key, String min, String max){
        Jedis jedis = JedisContext.get();
        return jedis.zrangeByScore(key ,min ,max);
    }


    /**
     * 返回有序集合的下标区间值(从0开始)
     * 分数有小到大排序
     * @param key   有序集合key list名称
     * @param start 开始位置(负数代表从尾部开始计算)
     * @param end   结束位置
     * @return      返回Set<Object>
     */
    public Set<Object> _zrange(Object key,long start,long end) {
        Jedis jedis = JedisContext.get();
        byte[] bkey = serializer.serialize(key);
        // start and end are inclusive ranks from the lowest score, so 0, -1 reads the whole set.
        Set<byte[]> bset =  jedis.zrange(bkey ,start ,end);
        Set<Object> objSet = new LinkedHashSet<Object>();
        for(byte[] objByte : bset){
            objSet.add(serializer.deserialize(objByte));
        }
        return objSet;
    }

    /**
     * 返回有序集合的下标区间值(从0开始)
     * 分数有小到大排序
     * @param key   有序集合key list名称
     * @param start 开始位置(负数代表从尾部开始计算)
     * @param end   结束位置
     * @return      返回Set<String>
     */
    public Set<String> zrange(String key,long start,long end) {
        Jedis jedis = JedisContext.get();
        return jedis.zrange(key ,start ,end);
    }


    /**
     * 有序集合排序
     * 增加有序集合某个值的分数
     * @param key       集合key list名称
     * @param score     要增加的分数
     * @param member    值
     * @return          double返回加分后的新值
     */
    public double _zincrby(Object key, double score, Object member){
        Jedis jedis = JedisContext.get();
        byte[] bkey = serializer.serialize(key);
        byte[] bmember = serializer.serialize(member);
        // An absent member starts at 0, so adding 2.5 to it returns 2.5. A negative score lowers
        // it.
        return jedis.zincrby(bkey ,score ,bmember);
    }

    /**
     * 有序集合排序
     * 增加有序集合某个值的分数
     * @param key       集合key list名称
     * @param score     要增加的分数
     * @param member    值
     * @return          double返回加分后的新值
     */
    public double zincrby(String key, double score, String member){
        Jedis jedis = JedisContext.get();
        return jedis.zincrby(key ,score ,member);
    }


    /**
     * 返回某个区间的分数的个数
     * @param key 集合key list名称
     * @param min 最小分
     * @param max 最大分
     * @return 返回某个区间的分数的个数
     */
    public long _zcount(Object key, Object min, Object max){
        Jedis jedis = JedisContext.get();
        byte[] bkey = serializer.serialize(key);
        byte[] bmin = serializer.serialize(min);
        byte[] bmax = serializer.serialize(max);
        // The serialized bounds are read as score text, under the same rules as
        // _zrevrangeByScoreWithScores.
        return jedis.zcount(bkey ,bmin ,bmax);
    }



    /**
     * 返回某个区间的分数的个数
     * @param key 集合key list名称
     * @param min 最小分
     * @param max 最大分
     * @return 返回某个区间的分数的个数
     */
    public long _zcount(Object key, double min, double max){
        Jedis jedis = JedisContext.get();
        byte[] bkey = serializer.serialize(key);
        // Both bounds are inclusive.
        return jedis.zcount(bkey ,min ,max);
    }

    public long zcount(String key, String min, String max){
        Jedis jedis = JedisContext.get();
        return jedis.zcount(key ,min ,max);
    }

    public long zcount(String key, double min, double max){
        Jedis jedis = JedisContext.get();
        return jedis.zcount(key ,min ,max);
    }

    /**
     * 返回名称为key的zset的元素个数
     * @param key zset的key(名称)
     * @return 有序集合的长度(值的个数(score的个数))
     */
    public long zcard(String key){
        Jedis jedis = JedisContext.get();
        return jedis.zcard(key);
    }

    /**
     * 返回名称为key的zset的元素个数
     * @param key zset的key(名称)
     * @return 有序集合的长度(值的个数(score的个数))
     */
    public long _zcard(Object key){
        Jedis jedis = JedisContext.get();
        byte[] bkey = serializer.serialize(key);
        return jedis.zcard(bkey);
    }


    /**
     * 根据score(分数)加入排序后的值
     * 向有序集合添加一个值
     * @param key        集合key list名称
     * @param score      集合的分
     * @param obj        要放入集合的值
     * @return 新加入的元素个数
     */
    public long _zadd(Object key, Double score, Object obj){
        Jedis jedis = JedisContext.get();
        byte[] bkey = serializer.serialize(key);
        byte[] bmember = serializer.serialize(obj);
        // The reply is 1 for a new member and 0 when only its score changed. score is unboxed, so
        // it must not be null.
        return jedis.zadd(bkey, score ,bmember);
    }

    /**
     * 根据score(分数)加入排序后的值
     * 向有序集合添加一个值
     * @param key        集合key list名称
     * @param score      集合的分
     * @param member     要放入集合的值
     * @return 新加入的元素个数
     */
    public long zadd(String key, Double score, String member){
        Jedis jedis = JedisContext.get();
        // score is unboxed, so it must not be null. The reply is 1 for a new member and 0 for an
        // updated score.
        return jedis.zadd(key, score ,member);
    }

    /**
     * 根据score(分数)加入值
     * @param key           集合key list名称
     * @param scoreMembers  map集合的<值,分数>
     * @return
     */
    public long zadd(String key, Map<String, Double> scoreMembers){
        Jedis jedis = JedisContext.get();
        // The map runs from member to score, and the reply counts only members that were not
        // present before.
        return jedis.zadd(key ,scoreMembers);
    }


    /**
     * 根据score(分数)加入值
     * @param key           集合key list名称
     * @param scoreMembers  map集合的<值,分数>
     * @return
     */
    public long _zadd(Object key, Map<Object, Double> scoreMembers){
        // byte[] keys hash by identity, so two members that serialize to equal bytes stay separate
        // entries here and are both sent.
        Map<byte[] ,Double> bScoreMembers = new HashMap<byte[], Double>();
        for(Object member : scoreMembers.keySet()){
            bScoreMembers.put(serializer.serialize(member) ,scoreMembers.get(member));
        }
        Jedis jedis = JedisContext.get();
        byte[] bkey = serializer.serialize(key);
        // The reply counts only members that were new.
        return jedis.zadd(bkey ,bScoreMembers);
    }


    /**
     * 获取Redis详细信息
     * @param section
     * 可选参数,默认为所有信息
     * @return
     */
    public String info(String section){
        Jedis jedis = JedisContext.get();
        return jedis.info(section);
    }

    /**
     * 获取Redis详细信息
     * @return
     */
    public String info(){
        Jedis jedis = JedisContext.get();
        return jedis.info();
    }

    /**
     * 设置缓存
     * @param key  key
     * @param value  value
     * @param nxxx NX表示当Key不存在时才Set, XX表示当Key已经存在才Set
     * @param seconds  缓存时间
     * @return String
     */
    public String set(String key, String value, String nxxx, long seconds){
        Jedis jedis = JedisContext.get();
        // "EX" fixes the unit of seconds. nxxx must be "NX" or "XX". When that condition is not
        // met Redis replies nil, and the method returns null instead of "OK".
        return jedis.set(key, value, nxxx, "EX", seconds);
    }

    /**
     * 设置缓存
     * @param key  key
     * @param value value
     * @return String
     */
    public String set(String key, String value){
        // A plain SET replaces the value and drops any expiry the key had.
        Jedis jedis = JedisContext.get();
        return jedis.set(key, value);
    }


    /**
     * 设置缓存和过期时间
     * @param key key
     * @param seconds 过期时间
     * @param value 值
     * @return String
     */
    public String setex(String key, int seconds, String value){
        Jedis jedis = JedisContext.get();
        // seconds must be above 0, or the server replies with an error.
        return jedis.setex(key, seconds, value);
    }


    /**
     * 不存在时在redis中添加值
     * @param key 键
     * @param value 值
     * @return long   成功添加返回1,失败返回0
     */
    public Long setnx(String key, String value){
        Jedis jedis = JedisContext.get();
        return jedis.setnx(key, value);
    }

    /**
     * 一次返回多个值
     * @param  keys 键数组
     * @return List<String>
     */
    public List<String> mget (final String[] keys){
        Jedis jedis = JedisContext.get();
        return jedis.mget(keys);
    }


    public Long msetnx(Map<String, String> keysvalues){
        Jedis jedis = JedisContext.get();
        // The array alternates key, value, key, value in map iteration order, so it is twice the
        // map size: 3 entries give 6 slots. SafeEncoder writes UTF-8, as the String commands do.
        byte[][] kvs = new byte[keysvalues.size() * 2][];
        int index = 0;
        for (Map.Entry<String, String> entry : keysvalues.entrySet()) {
            kvs[index++] = SafeEncoder.encode(entry.getKey());
            kvs[index++] = SafeEncoder.encode(entry.getValue());
        }
        // MSETNX sets all the keys or none of them. It returns 1 when every key was absent and 0
        // if any key already existed.
        return jedis.msetnx(kvs);
    }

    /**
     * 根据mset一次储存多个值
     * @param keysvalues   键值集合
     * @return String
     */
    public String mset(Map<String, String> keysvalues){
        Jedis jedis = JedisContext.get();
        // This uses the same key, value, key, value layout as msetnx, encoded in UTF-8. MSET writes
        // every pair and overwrites existing keys.
        byte[][] kvs = new byte[keysvalues.size() * 2][];
        int index = 0;
        for (Map.Entry<String, String> entry : keysvalues.entrySet()) {
            kvs[index++] = SafeEncoder.encode(entry.getKey());
            kvs[index++] = SafeEncoder.encode(entry.getValue());
        }
        return jedis.mset(kvs);
    }


    /**
     * 以增量计算值
     * @param key           key全名
     * @param value         增长数
     * @return Long         增长后的值
     */
    public Long incrBy(String key, long value){
        Jedis jedis = JedisContext.get();
        // A missing key starts at 0, so incrBy on an absent k with 5 returns 5.
        return jedis.incrBy(key, value);
    }


    /**
     * 以浮点增量计算值
     * @param key           key全名
     * @param value         增长数
     * @return Double       增长后的值
     */
    public Double incrByFloat(String key, double value){
        Jedis jedis = JedisContext.get();
        return jedis.incrByFloat(key, value);
    }


    /**
     * 对key增量1
     * 对存储在指定key的数值执行原子的加1操作。
     * 如果指定的key不存在，那么在执行incr操作之前，会先将它的值设定为0。
     * 如果指定的key中存储的值不是字符串类型
     * 或者 不能表示为一个整数, 那么执行这个命令时服务器会返回一个错误(reply)
     * 该操作的值限制在64位(bit)有符号数字表示之内。
     * @param key           key全名
     * @return Long         增量后的值
     */
    public Long incr(String key){
        Jedis jedis = JedisContext.get();
        return jedis.incr(key);
    }


    /**
     * 判断key的类型
     * @param key           key全名
     * @return String       类型返回 list set string zset
     */
    public String type(String key){
        Jedis jedis = JedisContext.get();
        return jedis.type(key);
    }


    /**
     * 对key更名
     * @param oldkey        key全名
     * @param newkey        key新名称
     * @return String       ok或error
     */
    public String rename(String oldkey, String newkey){
        Jedis jedis = JedisContext.get();
        return jedis.rename(oldkey, newkey);
    }

    /**
     * 仅当newkey不存在时对key更名
     * @param oldkey        key全名
     * @param newkey        key新名称
     * @return Long        成功返回1,否则返回0
     */
    public Long renamenx(String oldkey, String newkey){
        Jedis jedis = JedisContext.get();
        return jedis.renamenx(oldkey, newkey);
    }


    /**
     * 获取key全名的存在时间
     * @param key        key全名
     * @return Long        返回key的存在时间大于0      没有存在时间是:-1
     */
    public Long ttl(String key){
        Jedis jedis = JedisContext.get();
        // A missing key gives -2, as in ttlByPipeline.
        return jedis.ttl(key);
    }

    /**
     * 根据key移除过期时间
     * @param key key全名
     * @return Long 重置成功时为返回 1  如果key已经持久化或key不存在  返回0
     */
    public Long persist(String key){
        Jedis jedis = JedisContext.get();
        return jedis.persist(key);
    }


    /**
     * 获取hash的所有值
     * @param key key全名
     * @return List<String> 全部值
     */
    public List<String> hvals(String key){
        Jedis jedis = JedisContext.get();
        return jedis.hvals(key);
    }


    /**
     * 向hash中增加一个值 注意不会覆盖掉原来的值/存在返回0,不存在返回1
     * @param key          key全名
     * @param field        hash的key
     * @param value        hash的值
     * @return Long        存在返回0,不存在返回1
     */
    public Long hsetnx(String key, String field, String value){
        Jedis jedis = JedisContext.get();
        return jedis.hsetnx(key, field, value);
    }


    /**
     * 向hash中增加一个值, 存在会覆盖原来的值
     * @param key          key全名
     * @param field        hash的key
     * @param value        hash的值
     * @return Long        存在返回0,不存在返回1
     */
    public Long hset(String key, String field, String value){
        Jedis jedis = JedisContext.get();
        return jedis.hset(key, field, value);
    }


    /**
     * 向hash表中一次set多个值
     * @param key           key全名
     * @param map           获取value的key
     * @return String        Ok
     */
    public String hmset(String key, Map<String, String> map){
        Jedis jedis = JedisContext.get();
        return jedis.hmset(key, map);
    }


    /**
     * 根据key获取hash表的多个值
     * @param key           key全名
     * @param fields        获取*多个*值的key数组
     * @return List<String>
     */
    public List<String> hmget(String key, String[] fields){
        Jedis jedis = JedisContext.get();
        // Replies follow the order of fields, with null for each missing field.
        return jedis.hmget(key, fields);
    }

    /**
     * 返回hash表中key有多少个
     * @param key           key全名
     * @return Long         hash表的数量
     */
    public Long hlen(String key){
        Jedis jedis = JedisContext.get();
        return jedis.hlen(key);
    }


    /**
     * 获取hash表中的*所有*key
     * @param key   key全名
     * @return Set<String>
     */
    public Set<String> hkeys(String key){
        Jedis jedis = JedisContext.get();
        return jedis.hkeys(key);
    }

    /**
     * 根据key和field设置增量(增量计算值)
     * @param key               key全名
     * @param field             hash的key
     * @param value             增长数
     * @return Double           返回增长后的值
     */
    public Double hincrByFloat(String key, String field, double value){
        Jedis jedis = JedisContext.get();
        return jedis.hincrByFloat(key, field, value);
    }


    /**
     * 根据key和field设置增量 返回增量后的值
     * @param key               key全名
     * @param field             hash的key
     * @param value             增长数
     * @return Long
     */
    public Long hincrBy(String key, String field, long value){
        Jedis jedis = JedisContext.get();
        return jedis.hincrBy(key, field, value);
    }


    /**
     * 获取hash中所有的key和value
     * @param key key全名
     * @return Map<String, String> key和value
     */
    public Map<String, String> hgetAll(String key){
        Jedis jedis = JedisContext.get();
        return jedis.hgetAll(key);
    }


    /**
     * 根据字段来获取hash表中的值
     * @param key   key全名
     * @param field 字段名
     * @return      返回获取的值
     */
    public String hget(String key, String field){
        Jedis jedis = JedisContext.get();
        return jedis.hget(key, field);
    }


    /**
     * 判断hash表中key字段是否存在
     * @param key key
     * @param field 字段名
     * @return
     */
    public Boolean hexists(String key, String field){
        Jedis jedis = JedisContext.get();
        return jedis.hexists(key, field);
    }


    /**
     * 根据字段来删除hash中的值
     * @param key 删除的值的key
     * @param fields 字段名
     * @return 被删除的字段数量
     */
    public Long hdel(String key, String[] fields){
        Jedis jedis = JedisContext.get();
        // Only fields that existed are counted.
        return jedis.hdel(key, fields);
    }

    // --------------------------------key操作 start --------------------------

    /**
     * 设置key的值，并返回key的旧value
     * @param key           key全名
     * @param value         需要新设置的值
     * @return 返回key的旧value
     */
    public String getSet(String key, String value){
        Jedis jedis = JedisContext.get();
        return jedis.getSet(key, value);
    }


    /**
     * 根据key获取值
     * @param key key全名
     * @return value key*对应*的值
     */
    public String get(String key){
        Jedis jedis = JedisContext.get();
        return jedis.get(key);
    }


    /**
     * 设置key的过期时间，它和EXPIRE命令的作用类似，
     * 但是它以UNIX时间戳(unix timestamp)格式来指定过期时间，而不是像EXPIRE命令那样，使用存活时间(time to live)格式。
     * 如果主键键已经过期，则立即删除主键
     * @param key           key全名
     * @param unixTime      UNIX时间戳(unix timestamp)
     * @return
     * 1， 如果成功为key设置过期时间。
     * 0， 如果key不存在或者不能为key设置过期时间。
     */
    public Long expireAt(String key, long unixTime){
        Jedis jedis = JedisContext.get();
        return jedis.expireAt(key, unixTime);
    }


    /**
     * 设置key的过期时间，key过了这个时间后就会自动被删除
     * @param key                   key全名
     * @param seconds               设置key的过期时间(单位秒seconds)
     * @return
     * 1， 如果成功为key设置过期时间。
     * 0， 如果key不存在或者不能为key设置过期时间。
     */
    public Long expire(String key, int seconds){
        Jedis jedis = JedisContext.get();
        // A seconds value of 0 or less makes the key expire at once.
        return jedis.expire(key, seconds);
    }


    /**
     *  判断key是否存在
     * @param key           key全名
     * @return true表示存在/false表示不存在
     */
    public Boolean exists(String key){
        Jedis jedis = JedisContext.get();
        return jedis.exists(key);
    }



    public Long del(String[] keys){
        Jedis jedis = JedisContext.get();
        // Only keys that existed are counted.
        return jedis.del(keys);
    }


    /**
     *  删除相应的key
     * @param key key全名
     * @return Long
     * 被删除 key 的数量。
     */
    public Long del(String key){
        Jedis jedis = JedisContext.get();
        return jedis.del(key);
    }
    // --------------------------------key操作 end --------------------------

	/**
	 * 对key进行减量1
	 * @param key
	 * @return Long  返回的值为运算后的值
	 */
	public Long decr(String key) {
    	Jedis jedis = JedisContext.get();
        // A missing key starts at 0, so the first decr returns -1.
        return jedis.decr(key);
    }
    /**
	 * 对key进行减量
	 * @param key key全名
	 * @param value 减少数
	 * @return Long  返回的值为运算后的值
	 */
	public Long decrBy(String key,long value) {
    	Jedis jedis = JedisContext.get();
        return jedis.decrBy(key, value);
    }



	/**
     * 设置key的值，并返回key的旧value
     * @param key           key全名
     * @param value         需要新设置的值
     * @return 返回key的旧value
     */
    public <T> T _getSet(Object key, Object value){
        Jedis jedis = JedisContext.get();
        byte[]  bkey = serializer.serialize(key);
        byte[]  bvalue = serializer.serialize(value);
        byte[]  oldValue = jedis.getSet(bkey, bvalue);
        // The cast is unchecked. Because of erasure, a wrong T does not fail here; it fails where
        // the caller uses the result as T. A missing key gives null bytes, which go to the
        // serializer unchanged.
        return (T) serializer.deserialize(oldValue);
    }


    /**
     * 根据key获取值
     * @param key key全名
     * @return value key*对应*的值
     */
    public <T> T _get(Object key){
        Jedis jedis = JedisContext.get();
        byte[]  bkey = serializer.serialize(key);
        byte[]  bvalue = jedis.get(bkey);
        return (T) serializer.deserialize(bvalue);
    }


    /**
     * 设置key的过期时间，它和EXPIRE命令的作用类似，
     * 但是它以UNIX时间戳(unix timestamp)格式来指定过期时间，而不是像EXPIRE命令那样，使用存活时间(time to live)格式。
     * 如果主键键已经过期，则立即删除主键
     * @param key           key全名
     * @param unixTime      UNIX时间戳(unix timestamp)
     * @return
     * 1， 如果成功为key设置过期时间。
     * 0， 如果key不存在或者不能为key设置过期时间。
     */
    public Long _expireAt(Object key, long unixTime){
        Jedis jedis = JedisContext.get();
        byte[]  bkey = serializer.serialize(key);
        return jedis.expireAt(bkey, unixTime);
    }


    /**
     * 设置key的过期时间，key过了这个时间后就会自动被删除
     * @param key                   key全名
     * @param seconds               设置key的过期时间(单位秒seconds)
     * @return
     * 1， 如果成功为key设置过期时间。
     * 0， 如果key不存在或者不能为key设置过期时间。
     */
    public Long _expire(Object key, int seconds){
        Jedis jedis = JedisContext.get();
        byte[]  bkey = serializer.serialize(key);
        return jedis.expire(bkey, seconds);
    }


    /**
     *  判断key是否存在
     * @param key           key全名
     * @return true表示存在/false表示不存在
     */
    public Boolean _exists(Object key){
        Jedis jedis = JedisContext.get();
        byte[]  bkey = serializer.serialize(key);
        return jedis.exists(bkey);
    }

    public Long _del(Object[] keys){
        Jedis jedis = JedisContext.get();
        byte[][]  bb = new byte[keys.length][];
        for(int i=0;i<keys.length;i++){
        	bb[i] = serializer.serialize(keys[i]);
        }
        return jedis.del(bb);
    }


    /**
     *  删除相应的key
     * @param key key全名
     * @return Long
     * 被删除 key 的数量。
     */
    public Long _del(Object key){
        Jedis jedis = JedisContext.get();
        byte[]  bkey = serializer.serialize(key);
        return jedis.del(bkey);
    }


    /**
      * key进行减量1
      * @param key  key全名
      * @return Long  返回的值为运算后的值
      */
     public Long _decr(Object key) {
     	Jedis jedis = JedisContext.get();
     	byte[]  bkey = serializer.serialize(key);
         return jedis.decr(bkey);
     }
     /**
	 * 对key进行减量
	 * @param key key全名
	 * @param value 减少数
	 * @return Long  返回的值为运算后的值
	 */
	public Long _decrBy(Object key,long value) {
    	Jedis jedis = JedisContext.get();
    	byte[]  bkey = serializer.serialize(key);
      return jedis.decrBy(bkey, value);
    }


    /**
     * 设置缓存及过期时间(秒)
     * @param key        key
     * @param value      值
     * @param nxxx       NX表示当Key不存在时才Set, XX表示当Key已经存在才Set
     * @param seconds    缓存时间
     * @return String
     */
    public String _set(Object key, Object value ,String nxxx, long seconds){
    	Jedis jedis = JedisContext.get();
    	byte[]  bkey = serializer.serialize(key);
        byte[]  bvalue = serializer.serialize(value);
        // nxxx is turned into bytes with getBytes(), so it must not be null. As in the String
        // overload, an unmet NX or XX condition gives null.
        return jedis.set(bkey, bvalue ,nxxx.getBytes() ,"EX".getBytes() ,seconds);
    }

    public String _set(Object key, Object value){
    	Jedis jedis = JedisContext.get();
    	byte[]  bkey = serializer.serialize(key);
    	byte[]  bvalue = serializer.serialize(value);
        return jedis.set(bkey, bvalue);
    }


    /**
     * 设置缓存和过期时间
     * @param key key
     * @param seconds 过期时间
     * @param value 值
     * @return String
     */
    public String _setex(Object key, int seconds, Object value){
        Jedis jedis = JedisContext.get();
        byte[]  bkey = serializer.serialize(key);
        byte[]  bvalue = serializer.serialize(value);
        return jedis.setex(bkey, seconds, bvalue);
    }


    /**
     * 不存在时在redis中添加值
     * @param key 键
     * @param value 值
     * @return long   成功添加返回1,失败返回0
     */
    public Long _setnx(Object key, Object value){
        Jedis jedis = JedisContext.get();
        byte[]  bkey = serializer.serialize(key);
        byte[]  bvalue = serializer.serialize(value);
        return jedis.setnx(bkey, bvalue);
    }

    /**
     * 一次返回多个值
     * @param  keys 键数组
     * @return List<T>
     */
    public <T> List<T> _mget(final Object[] keys){
        Jedis jedis = JedisContext.get();
        byte[][] bb = new byte[keys.length][];
        for(int i=0;i<keys.length;i++){
        	bb[i] = serializer.serialize(keys[i]);
        }
        List<byte[]> listbyte = jedis.mget(bb);
        List<T> list = new ArrayList<T>();
        for (byte[] bytes : listbyte) {
        	// There is one entry per key, in key order. Missing keys give null bytes passed to the
        	// serializer, so positions still match.
        	list.add((T) serializer.deserialize(bytes));
		}
        return list;
    }


    public Long _msetnx(Map<Object, Object> keysvalues){
        Jedis jedis = JedisContext.get();
        // Keys and values both go through the serializer in alternating slots. The reply is 1 only
        // when none of the serialized keys existed, and nothing is written otherwise.
        byte[][] kvs = new byte[keysvalues.size() * 2][];
        int index = 0;
        for (Map.Entry<Object, Object> entry : keysvalues.entrySet()) {
            kvs[index++] = serializer.serialize(entry.getKey());
            kvs[index++] = serializer.serialize(entry.getValue());
        }
        return jedis.msetnx(kvs);
    }

    /**
     * 根据mset一次储存多个值
     * @return String
     */
    public String _mset(Map<?, ?> keysvalues){
        Jedis jedis = JedisContext.get();
        // This uses the same alternating layout as _msetnx, with every key and value serialized.
        byte[][] kvs = new byte[keysvalues.size() * 2][];
        int index = 0;
        for (Map.Entry<?, ?> entry : keysvalues.entrySet()) {
            kvs[index++] = serializer.serialize(entry.getKey());
            kvs[index++] = serializer.serialize(entry.getValue());
        }
        return jedis.mset(kvs);
    }


    /**
     * 以增量计算值
     * @param key           key全名
     * @param value         增长数
     * @return Long         增长后的值
     */
    public Long _incrBy(Object key, long value){
        Jedis jedis = JedisContext.get();
        byte[]  bkey = serializer.serialize(key);
        return jedis.incrBy(bkey, value);
    }


    /**
     * 以浮点增量计算值
     * @param key           key全名
     * @param value         增长数
     * @return Double       增长后的值
     */
    public Double _incrByFloat(Object key, double value){
        Jedis jedis = JedisContext.get();
        byte[]  bkey = serializer.serialize(key);
        return jedis.incrByFloat(bkey, value);
    }


    /**
     * 对key增量1
     * 对存储在指定key的数值执行原子的加1操作。
     * 如果指定的key不存在，那么在执行incr操作之前，会先将它的值设定为0。
     * 如果指定的key中存储的值不是字符串类型
     * 或者 不能表示为一个整数, 那么执行这个命令时服务器会返回一个错误(reply)
     * 该操作的值限制在64位(bit)有符号数字表示之内。
     * @param key           key全名
     * @return Long         增量后的值
     */
    public Long _incr(Object key){
        Jedis jedis = JedisContext.get();
        byte[]  bkey = serializer.serialize(key);
        return jedis.incr(bkey);
    }


    /**
     * 判断key的类型
     * @param key           key全名
     * @return String       类型返回 list set string zset
     */
    public String _type(Object key){
        Jedis jedis = JedisContext.get();
        byte[]  bkey = serializer.serialize(key);
        return jedis.type(bkey);
    }


    /**
     * 对key更名
     * @param oldkey        key全名
     * @param newkey        key新名称
     * @return String       ok或error
     */
    public String _rename(Object oldkey, Object newkey){
        Jedis jedis = JedisContext.get();
        byte[]  bokey = serializer.serialize(oldkey);
        byte[]  bnkey = serializer.serialize(newkey);
        return jedis.rename(bokey, bnkey);
    }

    /**
     * 仅当newkey不存在时对key更名
     * @param oldkey        key全名
     * @param newkey        key新名称
     * @return Long        成功返回1,否则返回0
     */
    public Long _renamenx(Object oldkey, Object newkey){
        Jedis jedis = JedisContext.get();
        byte[]  bokey = serializer.serialize(oldkey);
        byte[]  bnkey = serializer.serialize(newkey);
        return jedis.renamenx(bokey, bnkey);
    }


    /**
     * 获取key全名的存在时间
     * @param key        key全名
     * @return Long        返回key的存在时间大于0      没有存在时间是:-1
     */
    public Long _ttl(Object key){
        Jedis jedis = JedisContext.get();
        byte[]  bkey = serializer.serialize(key);
        return jedis.ttl(bkey);
    }


    /**
     * 根据key移除过期时间
     * @param key key全名
     * @return Long 重置成功时为返回 1  如果key已经持久化或key不存在  返回0
     */
    public Long _persist(Object key){
        Jedis jedis = JedisContext.get();
        byte[]  bkey = serializer.serialize(key);
        return jedis.persist(bkey);
    }


    /**
     * 获取hash的所有值
     * @param key key全名
     * @return List<T> 全部值
     */
    public <T> List<T> _hvals(Object key){
        Jedis jedis = JedisContext.get();
        byte[]  bkey = serializer.serialize(key);
        List<byte[]> listbyte= jedis.hvals(bkey);
        List<T> list = new ArrayList<T>();
        for (byte[] bytes : listbyte) {
			// The cast is unchecked; a wrong T fails where the caller uses the element.
			list.add((T) serializer.deserialize(bytes));
		}
        return list;
    }


    /**
     * 向hash中增加一个值 注意不会覆盖掉原来的值/存在返回0,不存在返回1
     * @param key          key全名
     * @param field        hash的key
     * @param value        hash的值
     * @return Long        存在返回0,不存在返回1
     */
    public Long _hsetnx(Object key, Object field, Object value){
        Jedis jedis = JedisContext.get();
        byte[]  bkey = serializer.serialize(key);
        byte[]  bfield = serializer.serialize(field);
        byte[]  bvalue = serializer.serialize(value);
        return jedis.hsetnx(bkey, bfield, bvalue);
    }


    /**
     * 向hash中增加一个值, 存在会覆盖原来的值
     * @param key          key全名
     * @param field        hash的key
     * @param value        hash的值
     * @return Long        存在返回0,不存在返回1
     */
    public Long _hset(Object key, Object field, Object value){
        Jedis jedis = JedisContext.get();
        byte[]  bkey = serializer.serialize(key);
        byte[]  bfield = serializer.serialize(field);
        byte[]  bvalue = serializer.serialize(value);
        return jedis.hset(bkey, bfield, bvalue);
    }


    /**
     * 向hash表中一次set多个值
     * @param key           key全名
     * @param map           获取value的key
     * @return String        Ok
     */
    public String _hmset(Object key, Map<Object, Object> map){
        Jedis jedis = JedisContext.get();
        byte[]  bkey = serializer.serialize(key);
        HashMap<byte[], byte[]> hmap = new HashMap<byte[], byte[]>();
        Set<Object> setobj = map.keySet();
        // byte[] keys hash by identity, so fields are never merged here, even when two serialize
        // to equal bytes.
        for(Object obj : setobj){
        	hmap.put(serializer.serialize(obj), serializer.serialize(map.get(obj)));
        }
        return jedis.hmset(bkey, hmap);
    }


    /**
     * 根据key获取hash表的多个值
     * @param key           key全名
     * @param fields        获取*多个*值的key数组
     * @return List<T>
     */
    public <T> List<T> _hmget(Object key, Object[] fields){
        Jedis jedis = JedisContext.get();
        byte[]  bkey = serializer.serialize(key);
        byte[][] bb = new byte[fields.length][];
        for(int i=0;i<fields.length;i++){
        	bb[i] = serializer.serialize(fields[i]);
        }
        // Values follow the order of fields. Missing fields give null bytes, which are passed to
        // the serializer.
        List<byte[]> listbyte= jedis.hmget(bkey, bb);
        List<T> list = new ArrayList<T>();
        for(byte[] bytes : listbyte){
        	list.add((T) serializer.deserialize(bytes));
        }
        return list;
    }



    /**
     * 返回hash表中key有多少个
     * @param key           key全名
     * @return Long         hash表的数量
     */
    public Long _hlen(Object key){
        Jedis jedis = JedisContext.get();
        byte[]  bkey = serializer.serialize(key);
        return jedis.hlen(bkey);
    }


    /**
     * 获取hash表中的*所有*key
     * @param key   key全名
     * @return Set<T>
     */
    public <T> Set<T> _hkeys(Object key){
        Jedis jedis = JedisContext.get();
        byte[]  bkey = serializer.serialize(key);
        Set<byte[]> setbytes = jedis.hkeys(bkey);
        // In a HashSet the order is unspecified, and deserialized fields that are equal under
        // equals() collapse into one.
        Set<T> hset = new HashSet<T>();
        for (byte[] bytes : setbytes) {
			hset.add((T) serializer.deserialize(bytes));
		}
        return hset;
    }

    /**
     * 根据key和field设置增量(增量计算值)
     * @param key               key全名
     * @param field             hash的key
     * @param value             增长数
     * @return Double           返回增长后的值
     */
    public Double _hincrByFloat(Object key, Object field, double value){
        Jedis jedis = JedisContext.get();
        byte[]  bkey = serializer.serialize(key);
        byte[]  bfield = serializer.serialize(field);
        return jedis.hincrByFloat(bkey, bfield, value);
    }


    /**
     * 根据key和field设置增量 返回增量后的值
     * @param key               key全名
     * @param field             hash的key
     * @param value             增长数
     * @return Long
     */
    public Long _hincrBy(Object key, Object field, long value){
        Jedis jedis = JedisContext.get();
        byte[]  bkey = serializer.serialize(key);
        byte[]  bfield = serializer.serialize(field);
        return jedis.hincrBy(bkey, bfield, value);
    }

    /**
     * 获取hash中所有的key和value
     * @param key key全名
     * @return Map<T, E> key和value
     */
    public <T,E> Map<T, E> _hgetAll(Object key){
        Jedis jedis = JedisContext.get();
        byte[]  bkey = serializer.serialize(key);
        Map<byte[],byte[]> bmap = jedis.hgetAll(bkey);
        // Fields and values are deserialized separately. If two deserialized fields are equal, the
        // last one seen keeps its value.
        HashMap<T, E> hmap = new HashMap<T, E>();
        Set<byte[]> keySet = bmap.keySet();
        for(byte[] bk : keySet){
        	byte[] bv = bmap.get(bk);
        	hmap.put((T) serializer.deserialize(bk), (E) serializer.deserialize(bv));
        }
        return hmap;
    }


    /**
     * 根据字段来获取hash表中的值
     * @param key   key全名
     * @param field 字段名
     * @return      返回获取的值
     */
    public <T> T _hget(Object key, Object field){
        Jedis jedis = JedisContext.get();
        byte[]  bkey = serializer.serialize(key);
        byte[]  bfield = serializer.serialize(field);
        byte[] bvalue= jedis.hget(bkey, bfield);
        // This is an unchecked cast; a missing field gives null bytes, which are handed to the
        // serializer.
        return (T) serializer.deserialize(bvalue);
    }


    /**
     * 判断hash表中key字段是否存在
     * @param key key
     * @param field 字段名
     * @return
     */
    public Boolean _hexists(Object key, Object field){
        Jedis jedis = JedisContext.get();
        byte[]  bkey = serializer.serialize(key);
        byte[]  bfield = serializer.serialize(field);
        return jedis.hexists(bkey, bfield);
    }


    /**
     * 根据字段来删除hash中的值
     * @param key key全名
     * @param fields 字段名
     * @return 被删除的字段数量
     */
    public Long _hdel(Object key,Object[] fields){
        Jedis jedis = JedisContext.get();
        byte[]  bkey = serializer.serialize(key);
        byte[][] bb = new byte[fields.length][];
        for(int i =0;i<fields.length;i++){
        	bb[i] = serializer.serialize(fields[i]);
        }
        return jedis.hdel(bkey, bb);
    }




    public long sadd(String key, String member) {

        Jedis jedis = JedisContext.get();
        return   jedis.sadd(key, new String[]{member});
    }


    public long _sadd(Object key, Object member) {

        Jedis jedis = JedisContext.get();
        byte[]  bkey = serializer.serialize(key);
        byte[] bmember = serializer.serialize(member);
        // The single member goes in a one-element array. The reply is 1 when it was added and 0
        // when it was already a member.
        return   jedis.sadd(bkey, new byte[][]{bmember});
    }


    public long sadd(String key, String[] members) {

        Jedis jedis = JedisContext.get();
        return   jedis.sadd(key,  members);
    }

    public long _sadd(Object key, Object[] members) {

        Jedis jedis = JedisContext.get();
        byte[]  bkey = serializer.serialize(key);
        // Members are serialized in order, and duplicates count once in the reply.
        byte[][] bmembers = new byte[members.length][];

        for(int i =0; i< members.length; i++) {
            bmembers[i] = serializer.serialize(members[i]);
        }

        return   jedis.sadd(bkey,  bmembers);
    }



    public long scard(String key) {

        Jedis jedis = JedisContext.get();
        return   jedis.scard(key);
    }

    public long _scard(Object key) {

        Jedis jedis = JedisContext.get();
        byte[]  bkey = serializer.serialize(key);
        return   jedis.scard(bkey);
    }


    public Set<String> sdiff(String[] keys) {
         Jedis jedis = JedisContext.get();
        // The result is the members of the first key missing from every later key, so key order
        // matters. Example: {a, b, c} minus {c} gives {a, b}.
        return  jedis.sdiff(keys);
    }

    public boolean sismember(String key, String member) {

        Jedis jedis = JedisContext.get();
        return jedis.sismember(key, member);
    }


    public boolean _sismember(Object key, Object member) {

        Jedis jedis = JedisContext.get();
        byte[]  bkey = serializer.serialize(key);
        byte[] bmember = serializer.serialize(member);
        return jedis.sismember(bkey, bmember);
    }


    public Set<String> smember(String key){

        Jedis jedis = JedisContext.get();
        return jedis.smembers(key);
    }


    public Set<String> _smember(Object key){

        Jedis jedis = JedisContext.get();
        byte[]  bkey = serializer.serialize(key);
        Set<byte[]>  bmembers =  jedis.smembers(bkey);
        Set<String> members = new HashSet<String>();
        for(byte[] bmember : bmembers) {
            // Each member is cast to String, so this set must have been filled with Strings
            // through the same serializer. Members of any other type throw ClassCastException
            // here.
            members.add((String)serializer.deserialize(bmember));

        }
        return members;
    }

    public long smove(String source, String destination, String member) {

        Jedis jedis = JedisContext.get();
        // The reply is 1 when member moved, and 0 when it was not in source.
        return jedis.smove(source, destination, member);
    }

    public String spop(String key) {

        Jedis jedis = JedisContext.get();
        return jedis.spop(key);
    }

    public String _spop(Object key) {
        Jedis jedis = JedisContext.get();
        byte[]  bkey = serializer.serialize(key);
        // This is the same String cast as _smember. An empty or missing set gives null bytes,
        // which are handed to the serializer.
        return (String) serializer.deserialize(jedis.spop(bkey));
    }

    public Set<String> sunion(String[] keys) {

        Jedis jedis = JedisContext.get();
        return jedis.sunion(keys);
    }

    /**
     * 按 key 批量删除 key
     *
     * @param keys
     * keys不能为null或空
     * @return false 未删除 , true 已删除
     */
    public boolean delByPipeline(List<String> keys){
        // keys must not be null. The method returns true whenever at least one DEL was sent,
        // whether or not any key existed.
        if(keys.size() > 0) {
            Pipeline p = JedisContext.get().pipelined();
            for(String key : keys) {
                p.del(key);
            }
            // sync() waits for every reply and discards them.
            p.sync();
            return true;
        }
        return false;
    }

    /**
     * 判断 key 是否存在
     *
     * @param keys
     * @return false 否 ,true 是
     */
    public List<Boolean> existsByPipeline(List<String> keys){
        // An empty list returns null, not an empty list. Replies keep command order, so
        // result.get(i) belongs to keys.get(i).
        if(keys.size() > 0) {
            Pipeline p = JedisContext.get().pipelined();
            for(String key : keys) {
                p.exists(key);
            }
            List<Object> responses = p.syncAndReturnAll();
            List<Boolean> result = new ArrayList<Boolean>();
            for(Object obj : responses) {
                result.add((Boolean)obj);
            }
            return result;
        }
        return null;
    }

    /**
     * 获取 key 剩余过期时间
     *
     * @param keys
     * @return -2: key不存在,  -1 key存在无过期时间, key存在大于0 的剩余时间
     */
    public List<Long> ttlByPipeline(List<String> keys){
        // There is one TTL per key in key order: -2 for missing, -1 for no expiry, otherwise
        // seconds left. Example: a expiring in 30 s and b missing give [30, -2].
        if(keys.size() > 0) {
            Pipeline p = JedisContext.get().pipelined();
            for(String key : keys) {
                p.ttl(key);
            }
            List<Object> responses = p.syncAndReturnAll();
            List<Long> result = new ArrayList<Long>();
            for(Object obj : responses) {
                result.add((Long)obj);
            }
            return result;
        }
        return null;
    }

    /**
     * 设定 key 过期时间 , 指定按时间戳
     * @param keyExpireAtMap
     * eps:key 过期时间戳
     * @return true 成功
     */
    public boolean expireAtByPipeline(Map<String, Long> keyExpireAtMap){
        // Values are absolute Unix times in seconds, and a time already past expires the key at
        // once. The result is true once the commands are sent, whatever each reply says.
        if(!keyExpireAtMap.isEmpty()) {
            Pipeline p = JedisContext.get().pipelined();
            for(Entry<String, Long> entry :keyExpireAtMap.entrySet()) {
                p.expireAt(entry.getKey(), entry.getValue());
            }
            p.sync();
            return true;
        }
        return false;
    }

    /**
     * 设定 key 过期时间 , 指定按过期时间
     * @param keyExpireSecMap
     *            eps: key->过期秒 map
     * @return true 成功
     */
    public boolean expireByPipeline(Map<String, Integer> keyExpireSecMap){
        // Values are seconds to live, and each reply, 0 for a missing key, is discarded.
        if(!keyExpireSecMap.isEmpty()) {
            Pipeline p = JedisContext.get().pipelined();
            for(Entry<String, Integer> entry : keyExpireSecMap.entrySet()) {
                p.expire(entry.getKey(), entry.getValue());
            }
            p.sync();
            return true;
        }
        return false;
    }

    /**
     * 批量 setex
     * @param keyValueMap
     *            key->value 键值对
     * @param keyExpireMap
     *         key->到期时间参照setex src(过期秒,eps:60*60*24);
     * @return true 成功
     */
    public boolean setexByPipeline(Map<String, String> keyValueMap, Map<String, Integer> keyExpireMap){
        // Nothing is written unless both maps are non-empty, even if keyValueMap alone has
        // entries.
        if(!keyValueMap.isEmpty() && !keyExpireMap.isEmpty()) {
            Pipeline p = JedisContext.get().pipelined();
            for(Entry<String, String> entry: keyValueMap.entrySet()) {
                String key = entry.getKey();
                // Keys missing from keyExpireMap, or mapped to 0 or less, get a plain SET with no
                // expiry instead of SETEX. Example: keyValueMap {a:1, b:2} and keyExpireMap {a:60}
                // give a a 60 second expiry; b gets none.
                int seconds = keyExpireMap.containsKey(key) ? keyExpireMap.get(key) : 0;
                if(seconds > 0) {
                    p.setex(key, seconds, entry.getValue());
                } else {
                    p.set(key, entry.getValue());
                }
            }
            p.sync();
            return true;
        }
        return false;
    }

    /**
     * 批量setex
     * @param keyValueMap
     *           key->value 键值对
     * @param seconds
     *           指定有效期，单位s,eps://60*60*24
     * @return true 成功
     */
    public boolean setexByPipeline(Map<String, String> keyValueMap, int seconds){
        // seconds of 0 or less writes with plain SET and no expiry. Example: 86400 gives every key
        // one day.
        if(!keyValueMap.isEmpty()) {
            Pipeline p = JedisContext.get().pipelined();
            for(Entry<String, String> entry: keyValueMap.entrySet()) {
                if(seconds > 0) {
                    p.setex(entry.getKey(), seconds, entry.getValue());
                }else {
                    p.set(entry.getKey(), entry.getValue());
                }
            }
            p.sync();
            return true;
        }
        return false;
    }

    /**
     * 批量 hget
     * @param keys->key 列表
     * @param fields->field 列表
     * @return List<String>
     */
    public List<String> hgetByPipeline(List<String> keys, List<String> fields){
        if(keys.size() > 0 && fields.size() > 0) {
            Pipeline p = JedisContext.get().pipelined();
            // keys and fields are paired by index, so field i is read from hash keys.get(i).
            // fields must be at least as long as keys, and extra fields are ignored.
            for(int i = 0; i < keys.size(); i++) {
                p.hget(keys.get(i), fields.get(i));
            }
            // Replies come back in command order, with null for a missing field or key, so
            // result.get(i) matches keys.get(i).
            List<Object> responses = p.syncAndReturnAll();
            List<String> result = new ArrayList<String>();
            for(Object obj : responses) {
                result.add((String)obj);
            }
            return result;
        }
        return null;
    }

    /**
     * 批量 hset
     * @param keyFieldMap
     *            key->field->value Map
     * @return true 成功
     */
    public boolean hsetByPipeline(Map<String, Map<String, String>> keyFieldMap){
        if(!keyFieldMap.isEmpty()) {
            Pipeline p = JedisContext.get().pipelined();
            for(Entry<String, Map<String, String>> entry : keyFieldMap.entrySet()) {
                // There is one HSET per field, and a key with an empty inner map sends nothing.
                for(Entry<String, String> fieldEntry : entry.getValue().entrySet())
                    p.hset(entry.getKey(), fieldEntry.getKey(), fieldEntry.getValue());
            }
            p.sync();
            return true;
        }
        return false;
    }

    /**
     * 批量 hgetall
     * @param keys->key 列表
     * @return List<Map<fields, values>> 顺序对应结果
     */
    public List<Map<String, String>> hgetallByPipeline(List<String> keys){
        if(keys.size() > 0) {
            Pipeline p = JedisContext.get().pipelined();
            for(String key : keys) {
                p.hgetAll(key);
            }
            List<Object> responses = p.syncAndReturnAll();
            List<Map<String, String>> result = new ArrayList<Map<String, String>>();
            for(Object obj : responses) {
                // A missing hash and an empty hash both become a null entry. This keeps
                // result.get(i) lined up with keys.get(i). Example: [h1, absent] gives [{f=v},
                // null].
                if(obj != null) {
                    Map<String, String> maps = (Map<String, String>)obj;
                    if(!maps.isEmpty()) {
                        Map<String, String> resultMap = new HashMap<String, String>();
                        for(Entry<String, String> entry : maps.entrySet()) {
                            resultMap.put(entry.getKey(), entry.getValue());
                        }
                        result.add(resultMap);
                    }else {
                        result.add(null);
                    }
                }else {
                    result.add(null);
                }
            }
            return result;
        }
        return null;
    }

    /**
     * 批量 rpoplpush
     * @param source
     * @param destination
     * @param times
     *         循环次数
     * @return
     * （tip：结果集可能存在null的）
     */
    public List<String> rpoplpushByPipeline(String source, String destination, int times){
        if(!StringUtils.isEmpty(source)&&!StringUtils.isEmpty(destination)&&times > 0) {
            Pipeline p = JedisContext.get().pipelined();
            // Each RPOPLPUSH is its own command. The pipeline batches the sends, but other clients
            // can act on both lists between them.
            for(int i = 0; i < times; i++) {
                p.rpoplpush(source, destination);
            }
            // The result always has times entries, and each is null once source has run dry.
            // Example: source holds 2 elements and times is 5, giving 2 values followed by 3
            // nulls.
            List<Object> responses = p.syncAndReturnAll();
            List<String> result = new ArrayList<String>();
            for(Object obj : responses) {
                result.add((String)obj);
            }
            return result;
        }
        return null;
    }

    /**
     * 批量 lset
     * @param key
     * @param indexValueMap
     *               index->value map
     * @return true 成功
     */
    public boolean lsetByPipeline(String key, Map<Integer, String> indexValueMap){
        if(!indexValueMap.isEmpty()) {
            Pipeline p = JedisContext.get().pipelined();
            for(Map.Entry<Integer, String> entry : indexValueMap.entrySet()) {
                // Indexes in a map are distinct, so the undefined iteration order does not change
                // the outcome.
                p.lset(key, entry.getKey(), entry.getValue());
            }
            p.sync();
            return true;
        }
        return false;
    }

    /**
     * 批量 lpop
     * @param key
     * @param times 次数
     * @return  List<String>
     */
    public List<String> lpopByPipeline(String key, int times){
        // Empty key or times of 0 or less returns null. Otherwise the result has times entries,
        // null once the list is empty.
        if(!StringUtils.isEmpty(key)&&times > 0) {
            Pipeline p = JedisContext.get().pipelined();
            for(int i = 0; i < times; i++) {
                p.lpop(key);
            }
            List<Object> responses = p.syncAndReturnAll();
            List<String> result = new ArrayList<String>();
            for(Object obj : responses) {
                result.add((String)obj);
            }
            return result;
        }
        return null;
    }

    /**
     * 批量 lpush
     * @param key
     * @param values
     * @return true 成功
     */
    public boolean lpushByPipeline(String key,List<String> values) {
        if(!StringUtils.isEmpty(key)&&values.size() > 0) {
            Pipeline p = JedisContext.get().pipelined();
            // There is one LPUSH per value and each lands at the head, so the values end up
            // reversed. Example: values [a, b, c] give c, b, a at the front of the list.
            for(String value : values) {
                p.lpush(key, value);
            }
            p.sync();
            return true;
        }
        return false;
    }

    /**
     * 批量 rpop
     * @param key 队列key
     * @param times 循环次数
     * @return List<String>
     */
    public List<String> rpopByPipeline(String key, int times){
        // Popping from the tail, the result has times entries, null once the list is empty.
        if(!StringUtils.isEmpty(key)&&times > 0) {
            Pipeline p = JedisContext.get().pipelined();
            for(int i = 0; i < times; i++) {
                p.rpop(key);
            }
            List<Object> responses = p.syncAndReturnAll();
            List<String> result = new ArrayList<String>();
            for(Object obj : responses) {
                result.add((String)obj);
            }
            return result;
        }
        return null;
    }

    /**
     * 批量 rpush
     * @param key 队列key
     * @param values
     * @return true 成功
     */
    public boolean rpushByPipeline(String key, List<String> values){
        if(!StringUtils.isEmpty(key)&&values.size() > 0) {
            Pipeline p = JedisContext.get().pipelined();
            for(String value : values) {
               // There is one RPUSH per value, so values keep their order: [a, b, c] ends the list
               // as a, b, c.
               p.rpush(key, value);
            }
            p.sync();
            return true;
        }
        return false;
    }
}
