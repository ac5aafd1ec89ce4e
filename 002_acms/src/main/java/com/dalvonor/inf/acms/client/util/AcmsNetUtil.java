/*
 * Rewrites configuration keys that carry a subnet tag, so that each host sees its own subnet's
 * value under a generic key. getSubIp takes the address from the java.rmi.server.hostname
 * property, or else the local IP, and drops the last dotted part. convert and convertForHandler
 * both turn key.[NET:prefix] entries for that prefix into key.[NET]. They differ in what they do
 * with keys tagged for other subnets.
 */
package com.dalvonor.inf.acms.client.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 网络环境隔离工具类
 * 
 */
public final class AcmsNetUtil {

	private static final Logger log = LoggerFactory.getLogger(AcmsNetUtil.class);

	/**
	 * 对注册时，对map做并网环境适配转换
	 * <li>如果服务端中存在就key.[NET:就ip]中的ip和就客户端获取到的ip相同，那么就尾部无就ip的key将被丢弃</li>
	 * <li>如果服务端中存在就key.[NET:就ip]中的ip和就客户端获取到的ip不相同，那么就尾部无就ip的key会被保留</li>
	 * 
	 * @param map
	 */
	public static void convert(Map<String, String> map) {
		Map<String, String> tempMap = new HashMap<String, String>();
		String subIp = getSubIp();
		log.info("subIp:" + subIp);
		String tailStr = ".[NET:" + subIp + "]";
		Set<String> acmsKeySet = map.keySet();
		// Example: with prefix "10.24.12", "db.[NET:10.24.12]" maps to "db.[NET]". An existing
		// "db.[NET]" entry is overwritten by the putAll at the end.
		for (String acmsKey : acmsKeySet) {
			if (acmsKey.endsWith(tailStr)) {
				String subKey = acmsKey.substring(0,acmsKey.indexOf(tailStr));
				tempMap.put(subKey + ".[NET]", map.get(acmsKey));
				log.info(subKey + ".[NET]"+"<----->"+acmsKey);
			}
		}

		// Keys to remove are collected first, because removing them while iterating keySet would
		// throw ConcurrentModificationException.
		List<String> keyList = new ArrayList<String>();
		for (String acmsKey : acmsKeySet) {
			if (acmsKey.endsWith(tailStr)) {
				keyList.add(acmsKey);
			}

		}
		//drop key.[NET:ip];
		for (String key : keyList) {
			map.remove(key);
		}

		log.info("====={}", tempMap);
		map.putAll(tempMap);
	}

	/**
	 * 对服务端推送的map做网络环境适配转换
	 * <li>key.[NET:ip]中的ip和客户端获取到的ip相同时，转换为key.[NET]</li>
	 * <li>key.[NET:ip]中的ip和客户端获取到的ip不相同时，该key被丢弃</li>
	 * 
	 * @param map
	 */
	public static void convertForHandler(Map<String, String> map) {
		Map<String, String> tempMap = new HashMap<String, String>();
		String subIp = getSubIp();
		String tailStr = ".[NET:" + subIp + "]";

		Set<String> acmsKeySet = map.keySet();
		List<String> keyList = new ArrayList<String>();
		for (String acmsKey : acmsKeySet) {
			// A key tagged for another subnet, such as "db.[NET:10.25.1]" when the prefix is
			// "10.24.12", is dropped entirely.
			if (acmsKey.contains(".[NET:")  &&  !acmsKey.endsWith(tailStr)) {
				keyList.add(acmsKey);
			}
		}
		// drop other different ips
		for (String key : keyList) {
			map.remove(key);
		}

		// iterate over a copy, keys are removed from the map inside the loop
		Set<String> remainingKeys = new HashSet<String>(map.keySet());
		for (String acmsKey : remainingKeys) {
			String value = map.get(acmsKey);
			if (acmsKey.endsWith(tailStr)) {
				map.remove(acmsKey);
				String subKey = acmsKey.substring(0,acmsKey.indexOf(tailStr));
				tempMap.put(subKey + ".[NET]", value);
			}
		}

		log.info("====={}", tempMap);
		map.putAll(tempMap);
	}

	public static String getSubIp() {
		String ip = System.getProperty("java.rmi.server.hostname");
		if (ip == null || ip.length() <= 0) {
			ip = IpUtil.getLocalIp();
		}
		if (!IpUtil.isIp(ip)) {
			throw new IllegalArgumentException(ip + " is not right ip.");
		}
		String subIp = ip.substring(0, ip.lastIndexOf("."));
		return subIp;
	}

	/**
	 * subStr is compiled as a case-insensitive regex, so characters such as '.' or '[' act as
	 * regex syntax. The loop counts non-overlapping matches.
	 */
	public static int count(String subStr, String str) {
		Pattern p = Pattern.compile(subStr, Pattern.CASE_INSENSITIVE);
		Matcher m = p.matcher(str);
		int count = 0;
		while (m.find()) {
			count++;
		}
		return count;
	}

	public static void main(String[] args) {
		System.out.println(AcmsNetUtil.getSubIp());
	}
}
