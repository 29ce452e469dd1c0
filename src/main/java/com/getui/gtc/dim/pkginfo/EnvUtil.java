package com.getui.gtc.dim.pkginfo;

import com.getui.gtc.base.util.io.IOUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/** Serialised values and raw files for the identifier cache. */
public final class EnvUtil {
    private EnvUtil() {
    }

    public static byte[] toBytes(Object value) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bos);
        out.writeObject(value);
        out.close();
        return bos.toByteArray();
    }

    public static Object toObject(byte[] bytes) throws IOException, ClassNotFoundException {
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes));
        try {
            return in.readObject();
        } finally {
            in.close();
        }
    }

    public static byte[] readBytes(File f) throws IOException {
        return IOUtils.readFile(f);
    }

    public static void writeBytes(byte[] data, File f) throws IOException {
        IOUtils.saveToFile(data, f);
    }
}
