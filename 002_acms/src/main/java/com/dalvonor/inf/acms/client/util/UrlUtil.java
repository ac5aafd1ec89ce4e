/*
 * Creates and caches Hessian client proxies for three remote services. Each proxy is built with
 * TimeoutHessianProxyFactory from a URL in the classpath file
 * /properties/ClientHessianConfig.properties. The static initializer loads that file once and
 * turns any failure into DynamicConfigException, so the class cannot be used without the file.
 * Each getter creates its proxy on its first call, keeps it in a static field, and returns that
 * same instance afterwards. A creation failure is logged and rethrown, which leaves the field null
 * so that a later call tries again.
 */
package com.dalvonor.inf.acms.client.util;

import com.dalvonor.inf.acms.client.DynamicConfigException;
import com.dalvonor.inf.acms.client.service.HessianConfigRetrieveServiceImp;
import com.dalvonor.inf.acms.remoting.HessianAppRegisterService;
import com.dalvonor.inf.acms.remoting.HessianClientMemoryDatasRecordService;
import com.dalvonor.inf.acms.remoting.HessianConfigRetrieveService;
import com.caucho.hessian.client.HessianProxyFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UrlUtil {

	/**
	 * Filled once by the static initializer and then only read, by all three getters.
	 */
	private static Properties props = new Properties();
	private static Logger log = LoggerFactory.getLogger(UrlUtil.class);

	private static HessianAppRegisterService appRegisterService;
	private static HessianClientMemoryDatasRecordService memoryDatasRecordService;
	private static HessianConfigRetrieveService configRetrieveService;
	
	 static {
		 InputStream in = null;
		 try{
			in = HessianConfigRetrieveServiceImp.class.getResourceAsStream("/properties/ClientHessianConfig.properties");
			props.load(in);
			
		 } catch (Exception e) {
			 if (log.isErrorEnabled()) {
				 log.error("", e);
             }
			 throw new DynamicConfigException("初始化Hessian服务配置信息失败");
		 } finally {
			 if(null != in){
				 try {
					 in.close();
				 } catch (IOException e) {
					 if (log.isWarnEnabled()) {
						 log.warn("输入流关闭失败，可能导致内存泄露:{}", e);
	                   }
				 }
			 }
			 in = null;
		 }
	 }
	

	public static HessianAppRegisterService getAppRegisterService() {
		if(appRegisterService == null) {
			// An absent property key yields a null URL, which is passed on to create.
			String serviceUrl = props.getProperty("appRegisterService.url");
			
			try{
	            HessianProxyFactory hpf = new TimeoutHessianProxyFactory();
				appRegisterService = (HessianAppRegisterService)hpf.create(HessianAppRegisterService.class,serviceUrl);
				
	        }catch(Exception e){
	        	StringBuilder sb = new StringBuilder();
	            sb.append("ServiceUrl为").append(serviceUrl)
	                    .append("Hessian远程调用代理创建异常:").append(e.getMessage());
	            if(log.isErrorEnabled()){
	            	// Unlike the other two getters, this one logs the message without the
	            	// exception's stack trace.
	            	log.error(sb.toString());
	            }
	            
	            throw new DynamicConfigException(sb.toString());
	        }
		}
		return appRegisterService;
	}

	public static HessianClientMemoryDatasRecordService getMemoryDatasRecordService() {
		if(memoryDatasRecordService == null){
			String serviceUrl = props.getProperty("clientMemoryDatasRecordService.url");
			
			try{
	            HessianProxyFactory hpf = new TimeoutHessianProxyFactory();
				memoryDatasRecordService = (HessianClientMemoryDatasRecordService)hpf.create(HessianClientMemoryDatasRecordService.class,serviceUrl);
				
	        }catch(Exception e){
	        	StringBuilder sb = new StringBuilder();
	            sb.append("ServiceUrl为").append(serviceUrl)
	                    .append("Hessian远程调用代理创建异常:").append(e.getMessage());
	            if(log.isErrorEnabled()){
	            	log.error(sb.toString(),e);
	            }
	            
	            throw new DynamicConfigException(sb.toString());
	        }
		}
		return memoryDatasRecordService;
	}

	public static HessianConfigRetrieveService getConfigRetrieveService() {
		if(configRetrieveService == null){
			// The property is spelled "configRetriveService.url", the same key
			// HessianConfigRetrieveServiceImp reads, so both resolve to the same URL.
			String serviceUrl = props.getProperty("configRetriveService.url");
			try{
	            HessianProxyFactory hpf = new TimeoutHessianProxyFactory();
	            configRetrieveService = (HessianConfigRetrieveService) hpf.create(HessianConfigRetrieveService.class, serviceUrl);
				
	        }catch(Exception e){
	        	StringBuilder sb = new StringBuilder();
	            sb.append("ServiceUrl为").append(serviceUrl)
	                    .append("Hessian远程调用代理创建异常:").append(e.getMessage());
	            if(log.isErrorEnabled()){
	            	log.error(sb.toString(),e);
	            }
	            
	            throw new DynamicConfigException(sb.toString());
	        }		
		}
		return configRetrieveService;
	}

}
