/*
 * Wraps a shared FssClientCore in upload, download and delete methods, each of which forwards to
 * the core with the fixed CLIENT_VERSION tag. Configuration goes in through setFssServerSites and
 * setBadFssServerSitesCheckInterval, and init must run after both. init builds a pooled HTTP
 * client from those two values, starts its bad-server checker, and hands the new core to this
 * class and to the parent. Until init or setFcc has run, fcc is null and every transfer call
 * fails. The servlet download variant goes through downloadFile and closes the response stream
 * itself.
 */
package com.dalvonor.golden.inf.fss.client;

import com.dalvonor.inf.fss.client.FssClientCore;
import com.dalvonor.inf.fss.client.FssClientImpl;
import com.dalvonor.inf.fss.client.FssException;
import com.dalvonor.inf.fss.client.FssPoolingHttpClient;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * FSS Client API
 */
@Deprecated
public class FSSClient extends FssClientImpl {

	private static final Logger logger = LoggerFactory.getLogger(FSSClient.class);

	public static final String CLIENT_VERSION = "48L";

	// fss server sites
	private String servers;
	/**
	 * Passed unchanged to the pooled client in init, so it is null there if the setter was never
	 * called.
	 */
	private Integer badServerCheckInterval;

	/**
	 * The core shared with the parent class; it is set by init or setFcc and read by every
	 * transfer method.
	 */
	private FssClientCore fcc;

	public void setFssServerSites(String fssServerSites) {
		this.servers = fssServerSites;
	}

	public void setBadFssServerSitesCheckInterval(Integer badServerCheckInterval) {
		this.badServerCheckInterval = badServerCheckInterval;
	}

	// 无操作，仅为兼容保留
	public void setListURL(String listURL) {
	}

	// 无操作，仅为兼容保留
	public void setGetURL(String getURL) {
	}

	// 无操作，仅为兼容保留
	public void setUploadURL(String uploadURL) {
	}

	/**
	 * Reads servers and badServerCheckInterval as they are at call time, so both setters must run
	 * first. fcc is assigned before super.setFcc is called directly, which has the same effect as
	 * going through the overriding setFcc.
	 */
	public void init() {
		FssPoolingHttpClient hc = new FssPoolingHttpClient();
		hc.setServers(servers);
		hc.setBadServerCheckInterval(badServerCheckInterval);
		hc.init();
		hc.startBadServerChecker();
		fcc = new FssClientCore();
		fcc.setHc(hc);
		super.setFcc(fcc);
	}

	/**
	 * 下载文件到本地路径表
	 * 
	 * @param appCode
	 * @param fileId
	 * @param localFilePath
	 * @throws IOException
	 * @throws FssException
	 */
	public void fssGetFile(String appCode, String fileId, String localFilePath) throws IOException, FssException {
		// The core writes the downloaded file to localFilePath; null fills the fourth argument and
		// the fixed client version fills the last.
		fcc.downloadFile(appCode, fileId, localFilePath, null, CLIENT_VERSION);
	}

	/**
	 * 下载文件到HttpServletResponse中
	 * 
	 * @param appCode
	 * @param fileId
	 * @param resp
	 * @throws FssException
	 */
	public void fssGetFile(String appCode, String fileId, HttpServletResponse resp)  throws FssException{
		// IOExceptions from opening or writing the stream are logged and not rethrown, so a caller
		// only ever sees FssException. The stream is closed quietly either way, which also ends
		// the servlet response body.
		ServletOutputStream output = null;
		try {
			output = resp.getOutputStream();
			downloadFile(appCode, fileId, output);
		} catch (IOException e) {
			logger.error("", e);
		} finally {
			IOUtils.closeQuietly(output);
		}
	}

	/**
	 * 本地文件上传到云, 方法返回FileID， 上传后的文件在FSS服务器上的名称
	 * 
	 * @param appCode
	 * @param localFilePath
	 * @return FileID
	 * @throws IOException
	 * @throws FssException
	 */
	public String fssUploadFile(String appCode, String localFilePath) throws IOException, FssException {
		return fcc.uploadFile(appCode, null, localFilePath, null, 0L, null, CLIENT_VERSION);
	}

	/**
	 * 输入流InputStream上传到云, 方法返回FileID， 上传后的文件在FSS服务器上的名称。
	 * 
	 * @param appCode
	 *            　调用业务代码
	 * @param input
	 *            输入流InputStream
	 * @param fileName
	 *            未使用
	 * 
	 * @return FileID
	 * @throws IOException
	 * @throws FssException
	 */
	public String fssUploadFile(String appCode, InputStream input, String fileName) throws IOException, FssException {
		// Same core call as uploadFile below, with a null expiry unit, a zero expiry time and a
		// null timeout; fileName is not forwarded.
		return fcc.upload(appCode, null, input, null, 0L, null, CLIENT_VERSION);
	}

	public String uploadFile(String appCode, InputStream input, String fileName, TimeUnit fileExpireTimeUnit, long fileExpireTime) throws IOException, FssException {
		// Delegates with a null timeout and leaves the timeout choice to the core.
		return uploadFile(appCode, input, fileName, fileExpireTimeUnit, fileExpireTime, null);
	}

	public String uploadFile(String appCode, InputStream input, String fileName, TimeUnit fileExpireTimeUnit, long fileExpireTime, Integer timeout) throws IOException,
			FssException {
		return fcc.upload(appCode, null, input, fileExpireTimeUnit, fileExpireTime, timeout, CLIENT_VERSION);
	}

	/**
	 * originalFileName and networkTimeout are accepted but not forwarded to the core.
	 */
	public String putFileContent(String appCode, byte[] content, @SuppressWarnings("unused") String originalFileName, TimeUnit fileExpireTimeUnit, long fileExpireTime,
			@SuppressWarnings("unused") Integer networkTimeout) throws IOException, FssException {
		return fcc.putContent(appCode, content, null, fileExpireTimeUnit, fileExpireTime, CLIENT_VERSION);
	}

	/**
	 * networkTimeout is not forwarded, and the whole file is returned in memory.
	 */
	public byte[] getFileContent(String appCode, String fileId, @SuppressWarnings("unused") Integer networkTimeout) throws IOException, FssException {
		return fcc.downloadAsByteArray(appCode, fileId, CLIENT_VERSION);
	}

	public void downloadFile(String appCode, String fileId, OutputStream output) throws IOException, FssException {
		downloadFile(appCode, fileId, output, null);
	}

	public void downloadFile(String appCode, String fileId, OutputStream output, Integer networkTimeout) throws IOException, FssException {
		// The core takes output first and fileId before appCode, which is a different order from
		// this method's parameters.
		fcc.download(output, fileId, appCode, networkTimeout, CLIENT_VERSION);
	}

	public boolean deleteFile(String appCode, String fileId) throws IOException, FssException {
		return fcc.delete(appCode, fileId, CLIENT_VERSION);
	}

	/**
	 * Keeps the local fcc field and the parent pointing at the same core, so a caller can inject a
	 * core instead of calling init.
	 */
	@Override
	public void setFcc(FssClientCore fcc) {
		this.fcc = fcc;
		super.setFcc(fcc);
	}

}
