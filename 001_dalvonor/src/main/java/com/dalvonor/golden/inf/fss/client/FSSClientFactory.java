/*
 * Lazily builds one process-wide FSSClient on first request, using double-checked locking on a
 * volatile field so that later calls return it without locking. Server sites come from a config
 * service when Supports.isAcmsSupported() is true and otherwise from a properties file. A failure
 * reading that file is logged and leaves the server list null, but the client is still created and
 * initialised. setBadFssServerSitesCheckInterval only affects a client that has not been built
 * yet.
 */
package com.dalvonor.golden.inf.fss.client;

import com.dalvonor.inf.fss.client.util.AcmsUtil;
import com.dalvonor.inf.fss.client.util.Supports;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * FSSClient的创建工厂类
 */
public class FSSClientFactory {

	private static final Logger logger = LoggerFactory.getLogger(FSSClientFactory.class);
	/**
	 * Static and overwritten on each build; it is only read inside the lock.
	 */
	private static String fssServerSites ;

	private FSSClientFactory() {
	}

	/**
	 * Only positive values replace this, so 0 or a negative number keeps 30.
	 */
	private static int badFssServerSitesCheckInterval = 30; // default is 30;

	/**
	 * volatile so the unlocked first check sees a fully built instance once it is published.
	 */
	private static volatile FSSClient fssClient;

	private static Object lock = new Object();

	public static void setBadFssServerSitesCheckInterval(int n) {
		if (n > 0) {
			badFssServerSitesCheckInterval = n;
		}
	}

	public static FSSClient getFSSClient() {
		if (fssClient != null) {
			return fssClient;
		}

		synchronized (lock) {

			// double check locking
			if (fssClient != null) {
				return fssClient;
			}

			// 支持acms时从acms读取fss client配置，否则从nfs文件中读取
			if (Supports.isAcmsSupported()) {
				logger.info("Load fss client config from acms");
				Map<String,String> conf = AcmsUtil.getFssClientConfig();
				fssServerSites = conf.get("inf.fss.client.servers");
				if (conf.containsKey("inf.fss.client.serverCheckInterval")) {
					// Integer.valueOf throws NumberFormatException on non-numeric text, and that
					// exception leaves getFSSClient. A parsed value of 0 or less is ignored by the
					// setter.
					setBadFssServerSitesCheckInterval(Integer.valueOf(conf.get("inf.fss.client.serverCheckInterval")));
				}
				
			} else {
				logger.info("Load fss client config from nfs");
				Properties ps = new Properties();
				String file = "/nfs/envconfig/pmd/if/if-fss-client.properties";
				InputStream input = null;
				try {
					input = new FileInputStream(file);
					ps.load(input);
					fssServerSites = ps.getProperty("fss.client.serverSites");
				} catch (Exception e) {
					logger.error("Load fss client file[" + file + "]error:" + e.getMessage(), e);
				} finally {
					IOUtils.closeQuietly(input);
				}
			}
			
			FSSClient instance = new FSSClient();
			logger.info("fss servers are {}", fssServerSites);
			instance.setFssServerSites(fssServerSites);
			instance.setBadFssServerSitesCheckInterval(badFssServerSitesCheckInterval);
			instance.init();
			// Published only after init, so readers never get a client whose core is not yet set.
			fssClient = instance;
		}
		
		if (fssClient == null) {
			throw new RuntimeException("Fss client 不可用，请检查相关配置。");
		}
		
		return fssClient;
	}

}
