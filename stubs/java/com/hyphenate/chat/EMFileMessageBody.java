/*
 * Stand-in for the Hyphenate IM SDK (and its server, see ImServer):  an attachment. Attachments stay local files: the upload
 * gives the file's path as its remote path, and a download finds the file there.
 */
package com.hyphenate.chat;

import com.hyphenate.EMError;
import com.hyphenate.exceptions.HyphenateException;

import java.io.File;

public class EMFileMessageBody extends EMMessageBody implements Cloneable {

    public enum EMDownloadStatus {
        DOWNLOADING, SUCCESSED, FAILED, PENDING
    }

    final String localUrl;
    String remoteUrl = "";
    EMDownloadStatus downloadStatus = EMDownloadStatus.PENDING;
    EMDownloadStatus thumbnailDownloadStatus = EMDownloadStatus.PENDING;

    EMFileMessageBody(String localUrl) {
        this.localUrl = localUrl;
    }

    public String displayName() {
        return new File(localUrl).getName();
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }

    /**
     * Always an empty string here, whereas the SDK returns the access secret that its server
     * issued for the uploaded file.
     */
    public String getSecret() {
        return "";
    }

    public EMDownloadStatus downloadStatus() {
        return downloadStatus;
    }

    void upload() throws HyphenateException {
        if (!new File(localUrl).isFile()) {
            throw new HyphenateException(EMError.FILE_NOT_FOUND, "file not found: " + localUrl);
        }
        remoteUrl = localUrl;
    }

    static EMDownloadStatus download(String url) {
        return new File(url).isFile() ? EMDownloadStatus.SUCCESSED : EMDownloadStatus.FAILED;
    }

    @Override
    EMMessageBody copy() {
        try {
            EMFileMessageBody copy = (EMFileMessageBody) clone();
            copy.downloadStatus = EMDownloadStatus.PENDING;
            copy.thumbnailDownloadStatus = EMDownloadStatus.PENDING;
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
