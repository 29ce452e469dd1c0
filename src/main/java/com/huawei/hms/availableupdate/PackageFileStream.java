/*
 * An OutputStream over a RandomAccessFile, so writes land at the current file position rather than
 * at the end. seek lets a resumed download continue at a saved byte offset.
 */
package com.huawei.hms.availableupdate;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * Writes a downloaded package into its file from a given offset.
 */
public class PackageFileStream extends OutputStream {
    private final RandomAccessFile file;

    public PackageFileStream(File file, int size) throws IOException {
        // Mode "rw" creates a missing file and keeps an existing file's bytes, which lets a partly
        // downloaded file be continued.
        this.file = new RandomAccessFile(file, "rw");
    }

    // Continues writing at the offset
    public void seek(long offset) throws IOException {
        file.seek(offset);
    }

    @Override
    public void write(int b) throws IOException {
        file.write(b);
    }

    @Override
    public void write(byte[] buffer, int offset, int length) throws IOException {
        file.write(buffer, offset, length);
    }

    @Override
    public void close() throws IOException {
        file.close();
    }
}
