package com.huawei.hms.availableupdate;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * Writes a downloaded package into its file from a given offset.
 */
public class c extends OutputStream {
    private final RandomAccessFile a;

    public c(File file, int size) throws IOException {
        this.a = new RandomAccessFile(file, "rw");
    }

    // Continues writing at the offset
    public void a(long offset) throws IOException {
        a.seek(offset);
    }

    @Override
    public void write(int b) throws IOException {
        a.write(b);
    }

    @Override
    public void write(byte[] buffer, int offset, int length) throws IOException {
        a.write(buffer, offset, length);
    }

    @Override
    public void close() throws IOException {
        a.close();
    }
}
