/*
 * Fetches the configuration values for a key from a remote Hessian service and keeps a local file
 * copy of single-value answers. The no-argument constructor reads the service URL from a classpath
 * properties file, while the other constructor takes the URL directly. get builds the remote proxy
 * lazily on its first call and reuses it afterwards. Before each call it expands a key's .[NET]
 * marker with the host's subnet prefix from AcmsNetUtil. A one-entry answer is then merged into
 * the local store through DynCfgUtil.refresh, with clearing turned off.
 */
package com.dalvonor.inf.acms.client.service;

import com.dalvonor.inf.acms.client.DynamicConfigException;
import com.dalvonor.inf.acms.client.util.AcmsNetUtil;
import com.dalvonor.inf.acms.client.util.DynCfgUtil;
import com.dalvonor.inf.acms.client.util.TimeoutHessianProxyFactory;
import com.dalvonor.inf.acms.remoting.HessianConfigRetrieveService;
import com.caucho.hessian.client.HessianProxyFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HessianConfigRetrieveServiceImp {

	private Logger log = LoggerFactory.getLogger(HessianConfigRetrieveServiceImp.class);
	  
	private String serviceUrl;
		 
    public String getServiceUrl() {
	     return serviceUrl;
	}
 
	 /**
	  * A null argument is ignored, so an already set URL cannot be cleared through this setter.
	  */
	 public void setServiceUrl(String serviceUrl) {
	     if (null != serviceUrl) {
	       this.serviceUrl = serviceUrl;
	     }
	}

	private HessianConfigRetrieveService configRetrieveService;
    
    
    
    public HessianConfigRetrieveServiceImp(){
    	 InputStream in = null;
    	 try{
             Properties props = new Properties();
             in = HessianConfigRetrieveServiceImp.class.getResourceAsStream("/properties/ClientHessianConfig.properties");
             props.load(in);              
             // The field has no initializer and is still null at this point, so the URL from the
             // properties file is always taken here.
             if ( StringUtils.isBlank(serviceUrl) ) {
                 serviceUrl = props.getProperty("configRetriveService.url");   
             }        
    	 } catch (Exception e) {
    	    	if (log.isErrorEnabled()) {
    	            log.error("", e);
    	        }
    	        // Any failure to find or parse the resource ends construction with this exception.
    	        // A missing resource gives a null stream, and Properties.load rejects it.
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
    
    /**
     * No properties file is read on this path. A null URL is kept as given and only shows up when
     * get builds the proxy.
     */
    public HessianConfigRetrieveServiceImp(String serviceUrl){
    	this.serviceUrl = serviceUrl;
    }
	
	public HashMap<String,String> get(String key) {

		HashMap<String,String> result = null;

		// If proxy creation fails, the field stays null, so the next call to get tries to build
		// the proxy again.
		if (null == configRetrieveService) {
			try {
				HessianProxyFactory hpf = new TimeoutHessianProxyFactory();
				configRetrieveService = (HessianConfigRetrieveService) hpf.create(HessianConfigRetrieveService.class,serviceUrl);

			} catch (Exception e) {
				StringBuilder sb = new StringBuilder();
				sb.append("ServiceUrl为").append(serviceUrl).append("Hessian远程调用代理创建异常:").append(e.getMessage());
				if (log.isErrorEnabled()) {
					log.error(sb.toString(), e);
				}

				throw new DynamicConfigException(sb.toString());
			}
		}
		 if ( null != configRetrieveService) {
			    // network can be set values like .[NET]  or   .[NET:10.24.12.21]
			    result = configRetrieveService.retriveConfig(key.replace(".[NET]", ".[NET:" + AcmsNetUtil.getSubIp() + "]"));
		 }
		 
		 // Callers never receive null; a null remote answer becomes an empty map.
		 if (null == result) {
			 result = new HashMap<String,String>();
		 }
		 
		 HashMap<String,String> map = new HashMap<String,String>();
		 // Only a result with exactly one entry is added to the local store file, under the
		 // caller's key; the keys already there stay. An empty or multi-entry result leaves the
		 // file as it was.
		 if( result.size() == 1){
			 // The value comes from the expanded lookup, but the stored key keeps the caller's
			 // unexpanded .[NET] form.
			 String value = result.values().iterator().next();
			 map.put(key, value);
			 //fallback
			 DynCfgUtil.refresh(map,false);
		 }
	   
		 return result;
	}

	
}
