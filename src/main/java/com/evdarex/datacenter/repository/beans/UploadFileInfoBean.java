package com.evdarex.datacenter.repository.beans;

import androidx.annotation.Nullable;

import com.blankj.utilcode.util.FileIOUtils;

import java.io.File;
import java.io.IOException;

/**
 * A file to upload: a local file, or bytes with a name. Once uploaded it knows its path on the
 * file server.
 */
public class UploadFileInfoBean {
    @Nullable
    private final String localPath;
    private final String fileName;
    @Nullable
    private final byte[] content;
    @Nullable
    private String path;

    public UploadFileInfoBean(String localPath) {
        this.localPath = localPath;
        this.fileName = new File(localPath).getName();
        this.content = null;
    }

    public UploadFileInfoBean(String fileName, byte[] content) {
        this.localPath = null;
        this.fileName = fileName;
        this.content = content;
    }

    @Nullable
    public String getLocalPath() {
        return localPath;
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * The bytes to upload, read from the local file when there is one.
     */
    public byte[] readContent() throws IOException {
        if (localPath == null) {
            return content;
        }
        byte[] bytes = FileIOUtils.readFile2BytesByStream(localPath);
        if (bytes == null) {
            throw new IOException("cannot read " + localPath);
        }
        return bytes;
    }

    /**
     * The path on the file server, null until uploaded.
     */
    @Nullable
    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
