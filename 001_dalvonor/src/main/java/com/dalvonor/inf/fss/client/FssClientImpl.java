/*
 * Implements FssClient by passing each call straight to a FssClientCore and adding the fixed
 * CLIENT_VERSION as the last argument. No constructor sets the core, so setFcc must run before any
 * call, or the call throws NullPointerException. Stream and path uploads and downloads pass a
 * network timeout. The byte-array upload, byte-array download, delete and info calls pass none.
 */
package com.dalvonor.inf.fss.client;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The client used by an application invoke fss.
 * 
 *
 */
public class FssClientImpl implements FssClient {

    /**
     * Sent unchanged as the last argument of every call to the core.
     */
    private static final String CLIENT_VERSION = "48";

    /**
     * Null until setFcc is called, and every public method reads it.
     */
    private FssClientCore fcc;

    @Override
    public String upload(String appCode, InputStream input, String key,
            TimeUnit fileExpireTimeUnit, long fileExpireTime, Integer networkTimeout)
            throws IOException, FssException {

        // The interface takes the stream before the key, but the core's upload takes the key
        // first, so the two are swapped here. Keep that order when editing.
        return fcc.upload(appCode, key, input, fileExpireTimeUnit, fileExpireTime,
                networkTimeout, CLIENT_VERSION);
    }

    @Override
    public String uploadFile(String appCode, String key, String filePath,
            TimeUnit fileExpireTimeUnit, long fileExpireTime, Integer networkTimeout)
            throws IOException, FssException {
        return fcc.uploadFile(appCode, key, filePath, fileExpireTimeUnit, fileExpireTime,
                networkTimeout, CLIENT_VERSION);
    }

    @Override
    public String upload(String appCode, byte[] bytes, String key,
            TimeUnit fileExpireTimeUnit, long fileExpireTime) throws IOException, FssException {
        // The byte-array form goes to the core's putContent, not upload, and has no timeout
        // parameter.
        return fcc.putContent(appCode, bytes, key, fileExpireTimeUnit, fileExpireTime,
                CLIENT_VERSION);
    }

    @Override
    public void download(String appCode, String fileId, OutputStream output, Integer networkTimeout)
            throws IOException, FssException {
        fcc.download(appCode, fileId, output, networkTimeout, CLIENT_VERSION);
    }

    @Override
    public void downloadFile(String appCode, String fileId, String savePath, Integer networkTimeout)
            throws IOException, FssException {
        fcc.downloadFile(appCode, fileId, savePath, networkTimeout, CLIENT_VERSION);
    }

    @Override
    public byte[] downloadAsByteArray(String appCode, String fileId) throws IOException,
            FssException {
        return fcc.downloadAsByteArray(appCode, fileId, CLIENT_VERSION);
    }

    @Override
    public boolean delete(String appCode, String fileId) throws IOException, FssException {
        // The boolean comes from the core as is. Any meaning beyond that is set there.
        return fcc.delete(appCode, fileId, CLIENT_VERSION);
    }

    @Override
    public FileInfo getFileInfo(String appCode, String fileId) throws IOException, FssException {
        return fcc.getFileInfo(appCode, fileId, CLIENT_VERSION);
    }

    /**
     * Not synchronized, so if this is swapped while other threads make calls, they may still use
     * the old core.
     */
    public void setFcc(FssClientCore fcc) {
        this.fcc = fcc;
    }

}
