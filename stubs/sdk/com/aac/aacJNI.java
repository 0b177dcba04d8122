// Stand-in for com.aac.aacJNI (the AAC codec library "aac", native, not available here): encode writes the PCM
// block to the encoder's file, closeEncoder/closeDecoder close the handles AacCodec opened.
package com.aac;

import java.io.Closeable;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class aacJNI {
    private static final Map<Long, Closeable> handles = new HashMap<Long, Closeable>();
    private static long nextHandle = 1;

    static synchronized long register(Closeable stream) {
        long handle = nextHandle++;
        handles.put(handle, stream);
        return handle;
    }

    static synchronized Closeable lookup(long handle) {
        return handles.get(handle);
    }

    public static int encode(long handle, byte[] pcm, int len) {
        Closeable stream = lookup(handle);
        if (!(stream instanceof FileOutputStream)) {
            return -1;
        }
        try {
            ((FileOutputStream) stream).write(pcm, 0, len);
            return len;
        } catch (IOException e) {
            return -1;
        }
    }

    public static void closeEncoder(long handle) {
        close(handle);
    }

    public static void closeDecoder(long handle) {
        close(handle);
    }

    private static void close(long handle) {
        Closeable stream;
        synchronized (aacJNI.class) {
            stream = handles.remove(handle);
        }
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
            }
        }
    }
}
