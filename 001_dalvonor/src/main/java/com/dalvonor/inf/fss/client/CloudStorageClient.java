/*
 * Declares key-based cloud storage operations: upload from a stream, a local file or a byte array,
 * download to a stream, a file or a byte array, delete, metadata lookup and upload-token
 * retrieval. Each call takes an appCode and a key, and most take an optional bucket.
 */
package com.dalvonor.inf.fss.client;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * FSS Client Interface
 */
public interface CloudStorageClient {

	void upload(String appCode, String key, InputStream input, String bucket,
			Boolean encrypt, Boolean allowOverwrite, Integer networkTimeout) throws IOException, FssException;

	void uploadFile(String appCode, String key, String localFilePath, String bucket,
			Boolean encrypt, Boolean allowOverwrite, Integer networkTimeout) throws IOException, FssException;

	void upload(String appCode, String key, byte[] byteArray, String bucket,
			Boolean encrypt, Boolean allowOverwrite) throws IOException, FssException;

	void download(String appCode, String key, OutputStream output,
			String bucket, Boolean decrypt, Integer networkTimeout) throws IOException, FssException;

	void downloadFile(String appCode, String key, String savePath,
			String bucket, Boolean decrypt, Integer networkTimeout) throws IOException,
			FssException;

	byte[] downloadAsByteArray(String appCode, String key, String bucket,
			Boolean decrypt) throws IOException, FssException;

	/**
	 * The implementation returns the HTTP status code of the delete request as it is, without
	 * checking it.
	 */
	int delete(String appCode, String key, String bucket) throws IOException,
			FssException;

	CloudFileInfo getFileInfo(String appCode, String key, String bucket)
			throws IOException, FssException;

	/**
	 * Declares only IOException, unlike the other operations.
	 */
	String getUploadToken(String appCode, String bucket, String key,
			Boolean allowOverwrite) throws IOException;
}
