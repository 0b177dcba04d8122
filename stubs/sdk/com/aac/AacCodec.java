// Stand-in for com.aac.AacCodec (the AAC codec library "aac", native, not available here). There is no AAC
// encoder here: the "encoded" file holds the 16-bit PCM itself, which openDecoder/decode read back, so what
// AudioStreamer records plays back the same. Handles are kept in aacJNI.
package com.aac;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class AacCodec {

    public static AacBuffer newBuffer(int value) {
        return new AacBuffer(value);
    }

    public static int getValue(AacBuffer buffer) {
        return buffer.value;
    }

    /** Opens an encoder writing to path; returns its handle (0 on failure). */
    public static long openEncoder(int sampleRate, String path, AacBuffer unused) {
        try {
            return aacJNI.register(new FileOutputStream(path));
        } catch (IOException e) {
            return 0;
        }
    }

    /** Opens a decoder reading path; returns its handle (0 on failure). */
    public static long openDecoder(String path, int sampleRate, AacBuffer unused) {
        try {
            return aacJNI.register(new FileInputStream(path));
        } catch (IOException e) {
            return 0;
        }
    }

    /** Decodes the next block into pcm and puts its byte count into outLen; 0 while there is data, else -1. */
    public static int decode(long handle, byte[] pcm, AacBuffer outLen) {
        Object stream = aacJNI.lookup(handle);
        if (!(stream instanceof FileInputStream)) {
            outLen.value = 0;
            return -1;
        }
        try {
            int n = ((FileInputStream) stream).read(pcm, 0, pcm.length);
            if (n <= 0) {
                outLen.value = 0;
                return -1;
            }
            outLen.value = n;
            return 0;
        } catch (IOException e) {
            outLen.value = 0;
            return -1;
        }
    }
}
