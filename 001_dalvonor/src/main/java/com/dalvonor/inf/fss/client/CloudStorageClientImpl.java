/*
 * Implements CloudStorageClient over plain HTTP against FSS servers that the injected
 * FssPoolingHttpClient picks per request. File, stream and byte-array uploads all become a
 * multipart POST built by one private upload method. All downloads share one private download
 * method that streams the response body into the caller's output. Metadata and upload-token calls
 * go through httpGetString, which adds the server and a timestamp to a relative path. Requests use
 * the pooled client's default timeouts unless a networkTimeout is passed, and each executed
 * response is closed in finally. setHc must run before any call.
 */
package com.dalvonor.inf.fss.client;

import com.dalvonor.inf.fss.client.util.JsonUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.Charset;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.StatusLine;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CloudStorageClientImpl implements CloudStorageClient {

	private static final Logger logger = LoggerFactory.getLogger(CloudStorageClientImpl.class);

	/**
	 * Supplies the server URL, the timeouts, request execution and response closing; Clients sets
	 * it before handing this object out.
	 */
	private FssPoolingHttpClient hc;

	private static final String CLIENT_VERSION = "48";

	public void setHc(FssPoolingHttpClient hc) {
		this.hc = hc;
	}

	/**
	 * The URL is server + /cloud/upload.do with clientVersion first, then appCode and bucket only
	 * when they are not blank, and neither of those two is URL-encoded. For example, appCode "ab"
	 * with a blank bucket gives server/cloud/upload.do?clientVersion=48&appCode=ab. The key, the
	 * timestamp and the optional flags travel as multipart parts instead.
	 */
	private void upload(ContentBody file, String appCode, String key,
			String bucket, Boolean encrypt, Boolean allowOverwrite, Integer networkTimeout) throws IOException, FssException {
		long requestTimestamp = System.currentTimeMillis();
		// A server is chosen on each call, so consecutive requests may go to different servers.
		String serverSite = hc.retrieveFssServer();
		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append(serverSite).append("/cloud/upload.do?clientVersion=").append(CLIENT_VERSION);
		if (StringUtils.isNotBlank(appCode)) {
			urlBuilder.append("&appCode=").append(appCode);
		}
		if (StringUtils.isNotBlank(bucket)) {
			urlBuilder.append("&bucket=").append(bucket);
		}
		String url = urlBuilder.toString();

		HttpPost httppost = new HttpPost(url);
		// A null networkTimeout falls back to the default socket timeout, while the connect
		// timeout is always the default.
		RequestConfig requestConfig = RequestConfig.custom()
				.setConnectTimeout(hc.getDefaultConnectionTimeOut())
				.setSocketTimeout(networkTimeout==null?hc.getDefaultSocketTimeOut():networkTimeout.intValue())
				.build();
		httppost.setConfig(requestConfig);
		CloseableHttpResponse response = null;
		try {
			// STRICT mode with a UTF-8 charset, together with the UTF-8 key part, lets keys carry
			// non-ASCII characters; the timestamp and the flags use StringBody's default charset.
			MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.STRICT, null,
					Charset.forName("UTF-8"));
			reqEntity.addPart("file", file);
			reqEntity.addPart("requestTimestamp",
					new StringBody(String.valueOf(requestTimestamp)));
			reqEntity.addPart("key", new StringBody(key, Charset.forName("UTF-8")));
			// Null flags are left out of the form entirely instead of being sent as false.
			if (encrypt != null) {
				reqEntity.addPart("encrypt", new StringBody(encrypt.toString()));
			}
			if (allowOverwrite != null) {
				reqEntity.addPart("allowOverwrite",
						new StringBody(allowOverwrite.toString()));
			}

			httppost.setEntity(reqEntity);
			response = hc.execute(httppost);

			HttpEntity resEntity = response.getEntity();
			StatusLine status = response.getStatusLine();
			// Any status other than 200, including other 2xx codes, counts as a failure. The
			// response body is read into the log message before the exception is thrown.
			if (status == null || status.getStatusCode() != 200) {
				StringBuilder errMsgBuilder = new StringBuilder();
				errMsgBuilder.append("CloudStorageClient upload error, key=")
						.append(key).append(",code=").append(status.getStatusCode());
				if (resEntity != null) {
					errMsgBuilder.append(";").append(EntityUtils.toString(resEntity));
				}
				logger.error(errMsgBuilder.toString());
				throw new FssException("FSS upload error "+status.getStatusCode());
			}

			logger.info("CloudStorageClient upload success, appCode:{} key: {}",
					appCode, key);
		} finally {
			// Runs on both success and failure, so the pooled connection is released.
			hc.closeQuietly(response);
		}
	}

	@Override
	public void uploadFile(String appCode, String key, String localFilePath,
			String bucket, Boolean encrypt, Boolean allowOverwrite, Integer networkTimeout)
			throws IOException, FssException {
		FileBody body = new FileBody(new File(localFilePath));
		upload(body, appCode, key, bucket, encrypt, allowOverwrite, networkTimeout);
	}

	@Override
	public void upload(String appCode, String key, InputStream input,
			String bucket, Boolean encrypt, Boolean allowOverwrite, Integer networkTimeout)
			throws IOException, FssException {
		// Stream uploads send an empty file name in the multipart part.
		InputStreamBody body = new InputStreamBody(input, "");
		upload(body, appCode, key, bucket, encrypt, allowOverwrite, networkTimeout);
	}

	@Override
	public void upload(String appCode, String key, byte[] byteArray,
			String bucket, Boolean encrypt, Boolean allowOverwrite)
			throws IOException, FssException {
		// The part's file name is the last path segment of the key, so "img/cat.png" gives
		// "cat.png" and "dir/" gives "". A key with no '/' is used whole. Byte-array uploads
		// always use the default socket timeout.
		String fileName = "";
		int lastSep = key.lastIndexOf('/');
		if (lastSep >= 0) {
			fileName = key.substring(lastSep + 1);
		} else {
			fileName = key;
		}
		ByteArrayBody body = new ByteArrayBody(byteArray, fileName);
		upload(body, appCode, key, bucket, encrypt, allowOverwrite, null);
	}

	/**
	 * Unlike upload, this method URL-encodes the key; bucket and decrypt are appended only when
	 * present.
	 */
	private void download(OutputStream output, String appCode, String key,
			String bucket, Boolean decrypt, Integer networkTimeout) throws IOException, FssException {
		long requestTimestamp = System.currentTimeMillis();

		String server = hc.retrieveFssServer();

		StringBuilder urlBuilder = new StringBuilder();
		// key and appCode are always appended; a null appCode puts the text "null" into the query.
		urlBuilder.append(server).append("/cloud/download.do?key=").append(URLEncoder.encode(key, "UTF-8"))
				.append("&appCode=").append(appCode);
		if (StringUtils.isNotBlank(bucket)) {
			urlBuilder.append("&bucket=").append(bucket);
		}
		if (decrypt != null) {
			urlBuilder.append("&decrypt=").append(decrypt);
		}
		urlBuilder.append("&clientVersion=").append(CLIENT_VERSION)
				.append("&requestTimeStamp=").append(requestTimestamp);

		HttpGet httpget = new HttpGet(urlBuilder.toString());
		RequestConfig requestConfig = RequestConfig.custom()
				.setConnectTimeout(hc.getDefaultConnectionTimeOut())
				.setSocketTimeout(networkTimeout==null?hc.getDefaultSocketTimeOut():networkTimeout.intValue())
				.build();
		httpget.setConfig(requestConfig);
		CloseableHttpResponse response = null;

		try {
			response = hc.execute(httpget);

			HttpEntity resEntity = response.getEntity();
			StatusLine status = response.getStatusLine();

			// On failure the response body becomes part of the FssException message, so callers
			// see the server's text.
			if (status == null || status.getStatusCode() != 200) {
				StringBuilder msgBuilder = new StringBuilder();
				msgBuilder.append("Fail to download appCode=").append(appCode).append(",key=").append(key)
						.append(" :Status code -- ").append(status.getStatusCode());
				if (resEntity != null) {
					msgBuilder.append(" ").append(EntityUtils.toString(resEntity));
				}
				String msg = msgBuilder.toString();
				logger.error(msg);
				throw new FssException(msg);
			} 
			// 下载文件
			if (resEntity != null) {
				InputStream input = null;
				try {
					input = resEntity.getContent();
					// Copies in 1 KB chunks. The output is never flushed or closed here, which
					// stays the caller's job: downloadFile closes its file stream, and the
					// byte-array path needs no close.
					byte[] b = new byte[1024];
					int j = 0;
					while ((j = input.read(b)) != -1) {
						output.write(b, 0, j);
					}
				} catch (IOException e) {
					// Read or write failures are logged and rethrown unchanged.
					logger.error("File found but fail to download : ", e);
					throw e;
				} finally {
					IOUtils.closeQuietly(input);
				}
			}
		} finally {
			hc.closeQuietly(response);
		}
	}

	@Override
	public void download(String appCode, String key, OutputStream output,
			String bucket,  Boolean decrypt, Integer networkTimeout) throws IOException,
			FssException {

		// Maps the public argument order (appCode, key, output) onto the private order (output,
		// appCode, key).
		download(output, appCode, key, bucket, decrypt, networkTimeout );
	}

	@Override
	public void downloadFile(String appCode, String key, String savePath,
			String bucket, Boolean decrypt, Integer networkTimeout) throws IOException,
			FssException {
		File storeFile = new File(savePath);
		FileOutputStream output = null;
		try {
			// FileOutputStream creates or truncates the file before the request is sent, so a
			// failed download can leave an empty or partial file at savePath.
			output = new FileOutputStream(storeFile);
			download(output, appCode, key, bucket , decrypt, networkTimeout);
		} catch (IOException e) {
			logger.error(e.getMessage(), e);
			throw e;
		} finally {
			IOUtils.closeQuietly(output);
		}

	}

	@Override
	public byte[] downloadAsByteArray(String appCode, String key,
			String bucket, Boolean decrypt) throws IOException, FssException {
		// The whole body is buffered in memory, using the default socket timeout.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		download(baos, appCode, key, bucket, decrypt ,null);
		return baos.toByteArray();
	}

	@Override
	public int delete(String appCode, String key, String bucket)
			throws IOException, FssException {
		long requestTimestamp = System.currentTimeMillis();

		String server = hc.retrieveFssServer();

		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append(server).append("/cloud/delete.do?key=").append(URLEncoder.encode(key, "UTF-8"));
		// appCode and bucket are only checked for null, so an empty string is still sent, unlike
		// upload's isNotBlank check.
		if (appCode != null) {
			urlBuilder.append("&appCode=").append(appCode);
		}
		if (bucket != null) {
			urlBuilder.append("&bucket=").append(bucket);
		}
		urlBuilder.append("&clientVersion=").append(CLIENT_VERSION)
				.append("&requestTimestamp=").append(requestTimestamp);

		HttpDelete httpdel = new HttpDelete(urlBuilder.toString());
		RequestConfig requestConfig = RequestConfig.custom()
				.setConnectTimeout(hc.getDefaultConnectionTimeOut())
				.setSocketTimeout(hc.getDefaultSocketTimeOut()).build();
		httpdel.setConfig(requestConfig);
		CloseableHttpResponse response = null;

		try {
			// The status is not checked: a 404, for example, is returned as 404 rather than
			// thrown, so no FssException comes from this method.
			response = hc.execute(httpdel);
			StatusLine status = response.getStatusLine();
			return status.getStatusCode();
		} finally {
			hc.closeQuietly(response);
		}
	}

	@Override
	public CloudFileInfo getFileInfo(String appCode, String key, String bucket)
			throws IOException, FssException {

		// Only the path and query are built here; httpGetString prepends the server and appends
		// the timestamp.
		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append("/cloud/getFileInfo.do?key=").append(URLEncoder.encode(key, "UTF-8"));
		if (appCode != null) {
			urlBuilder.append("&appCode=").append(appCode);
		}
		if (bucket != null) {
			urlBuilder.append("&bucket=").append(bucket);
		}
		urlBuilder.append("&clientVersion=").append(CLIENT_VERSION);

		String fileInfoJson = httpGetString(urlBuilder.toString());
		CloudFileInfo fileInfo = null;
		// fileInfo is null only when the server answers 200 with no body. A non-200 status throws
		// RuntimeException from httpGetString, not FssException.
		if (fileInfoJson != null) {
			fileInfo = JsonUtil.toObject(fileInfoJson,CloudFileInfo.class);
		}
		return fileInfo;
	}

	@Override
	public String getUploadToken(String appCode, String bucket, String key,
			Boolean allowOverwrite) throws IOException {
		StringBuilder urlBuilder = new StringBuilder();
		// The path begins with "?&clientVersion", so the query opens with an empty parameter
		// before clientVersion.
		urlBuilder.append("/cloud/getUploadToken.do?&clientVersion=").append(
				CLIENT_VERSION);
		if (appCode != null) {
			urlBuilder.append("&appCode=").append(appCode);
		}
		if (bucket != null) {
			urlBuilder.append("&bucket=").append(bucket);
		}

		// allowOverwrite is only sent together with a key; with a null key it is dropped.
		if (key != null) {

			urlBuilder.append("&key=").append(URLEncoder.encode(key, "UTF-8"));

			if (allowOverwrite != null) {
				urlBuilder.append("&allowOverwrite=").append(allowOverwrite);

			}
		}
		return httpGetString(urlBuilder.toString());
	}

	/**
	 * uri must already contain a '?', because the timestamp is joined with '&'. For example,
	 * "/cloud/getFileInfo.do?key=a&clientVersion=48" becomes server + that +
	 * "&requestTimestamp=<millis>". The method returns the body on 200, throws RuntimeException on
	 * any other status, and returns null for a 200 with no entity.
	 */
	private String httpGetString(String uri) throws IOException {

		long requestTimestamp = System.currentTimeMillis();

		String server = hc.retrieveFssServer();

		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append(server).append(uri).append("&requestTimestamp=")
				.append(requestTimestamp);
		String url = urlBuilder.toString();

		HttpGet httpget = new HttpGet(url);
		RequestConfig requestConfig = RequestConfig.custom()
				.setConnectTimeout(hc.getDefaultConnectionTimeOut())
				.setSocketTimeout(hc.getDefaultSocketTimeOut()).build();
		httpget.setConfig(requestConfig);
		CloseableHttpResponse response = null;

		try {
			response = hc.execute(httpget);
			HttpEntity resEntity = response.getEntity();
			StatusLine status = response.getStatusLine();

			if (status == null || status.getStatusCode() != 200) {
				StringBuilder msgBuilder = new StringBuilder();
				msgBuilder.append("Fail to get ").append(url)
						.append(" :Status code -- ")
						.append(status.getStatusCode());
				if (resEntity != null) {
					msgBuilder.append(" ").append(
							EntityUtils.toString(resEntity));
				}
				String msg = msgBuilder.toString();
				logger.error(msg);
				throw new RuntimeException(msg);
			} else if (resEntity != null) {
				return EntityUtils.toString(resEntity);
			} else {
				logger.error("get {}: no content", url);
			}

		} finally {
			// Closes the response on every path, including the RuntimeException path.
			hc.closeQuietly(response);
		}
		return null;
	}

}
