/*
 * Mutable holder for the metadata of one stored file: ids, size, content type, app code, original
 * name, key, upload, expiry and last-access times, time-to-live and checksum. Each field has a
 * plain getter and setter with no checks, so any field reads as null until it is set. toString
 * joins fields into one line for logs.
 */
package com.dalvonor.inf.fss.client;

import java.util.Date;

public class FileInfo {
    private String fileId;
    /**
     * A boxed Long, so a length that was never set stays null rather than reading as 0.
     */
    private Long contentLength;
    private String contentType;
    private String appCode;
    private String originalFileName;
    private String fileKey;
    /**
     * The Date fields keep the reference passed to the setter, and the getters return that same
     * object, so changing a returned Date changes this object too.
     */
    private Date uploadTime;
    private Date expireTime;
    /**
     * An Integer with no unit given here, so null means unset, not zero.
     */
    private Integer ttl;
    private Date lastAccessTime;
    private String checksum;

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public Long getContentLength() {
        return contentLength;
    }

    public void setContentLength(Long contentLength) {
        this.contentLength = contentLength;
    }

    public String getAppCode() {
        return appCode;
    }

    public void setAppCode(String appCode) {
        this.appCode = appCode;
    }

    public String getFileKey() {
        return fileKey;
    }

    public void setFileKey(String key) {
        this.fileKey = key;
    }

    public Integer getTtl() {
        return ttl;
    }

    public void setTtl(Integer ttl) {
        this.ttl = ttl;
    }

    public String getOriginalFileName() {
        return originalFileName;
    }

    public void setOriginalFileName(String originalFileName) {
        this.originalFileName = originalFileName;
    }

    public Date getUploadTime() {
        return uploadTime;
    }

    public void setUploadTime(Date fileUploadTime) {
        this.uploadTime = fileUploadTime;
    }

    public Date getLastAccessTime() {
        return lastAccessTime;
    }

    public void setLastAccessTime(Date fileAccessTime) {
        this.lastAccessTime = fileAccessTime;
    }

    public Date getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(Date fileExpireTime) {
        this.expireTime = fileExpireTime;
    }

    public String getChecksum() {
        return checksum;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    @Override
    public String toString() {
        // Built by string concatenation, so unset fields print as "null" and no field is
        // formatted.
        return "FileInfo [fileId=" + fileId + ", contentLength=" + contentLength
                + ", contentType=" + contentType + ", appCode=" + appCode
                + ", fileKey=" + fileKey + ", uploadTime=" + uploadTime
                + ", expireTime=" + expireTime + ", ttl=" + ttl
                + ", lastAccessTime=" + lastAccessTime + ", checksum="
                + checksum + "]";
    }

}
