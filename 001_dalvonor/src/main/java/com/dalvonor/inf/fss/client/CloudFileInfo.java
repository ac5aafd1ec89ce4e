package com.dalvonor.inf.fss.client;

/**
 * Metadata of a file stored by key and bucket, filled by JsonUtil from the cloud getFileInfo reply.
 * It carries the same fields as FileInfo.
 */
public class CloudFileInfo extends FileInfo {
}
