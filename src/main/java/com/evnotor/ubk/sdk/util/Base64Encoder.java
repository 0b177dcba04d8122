package com.evnotor.ubk.sdk.util;

/**
 * This class provides encoding of binary data to printable translation as outlined in Internet RFC 2045.
 * This algorithm is generally referred to as Base64.
 */
public class Base64Encoder {
    /**
     * The table holds 64 symbols in order: A-Z at 0-25, a-z at 26-51, 0-9 at 52-61, then '+' at 62
     * and '/' at 63.
     */
    private static final char [] encodeTable;
    static {
        encodeTable = new char[64];
        char c = 'A';
        int i = 0;
        for (c = 'A'; c <= 'Z'; c++) {
            encodeTable[i++] = c;
        }
        for (c = 'a'; c <= 'z'; c++) {
            encodeTable[i++] = c;
        }
        for (c = '0'; c <= '9'; c++) {
            encodeTable[i++] = c;
        }
        encodeTable[i++] = '+';
        encodeTable[i++] = '/';
    }

    private static final byte [] decodeTable;
    static {
        // The table covers ASCII only. 0xff marks characters that are not Base64 symbols.
        decodeTable = new byte[128];
        for (int i = 0; i < decodeTable.length; i++) {
            decodeTable[i] = (byte)0xff;
        }
        for (int i = 0; i < 64; i++) {
            decodeTable[(int) encodeTable[i]] = (byte)i;
        }
    }

    /***
     * Raw to Base64 conversion. Encode the raw data to base64 without line breaks
     */
    public static char [] encode(byte[] data) {
        return encode(data, 0, data.length);
    }

    /***
     * Raw to Base64 conversion. Encode the raw data to base64 without line breaks
     */
    public static char [] encode(byte[] data, int start, int numBytes) {
        // Each 3 raw bytes -> 4 base64 chars
        int base64Len =  (4 * numBytes + 2) / 3;
        // Encoded string is a char array. It includes 0-2 end-fill chars as per algo
        char[] outputChars = new char[((numBytes + 2) / 3) * 4];
        // Initial input cursor
        int input = start;
        // Run length takes care of all but the last chunk of up to 2 bytes
        int runLengthEnd = start + numBytes;
        // Current output char cursor
        int output = 0;
        while (input < runLengthEnd) {
            // Convert 3 bytes octets in; combine into 1 24 bits group; encode the 24 bits into 4 6-bits segments;
            // output the 4 segments as base64 encoded characters
            int octets = data[input++] & 0xff;
            // Bytes past the end count as 0. Their output slots then become '=' through base64Len.
            int nextOctets = (input < runLengthEnd) ? (data[input++] & 0xff) : 0;
            int nextNextOctets = (input < runLengthEnd) ? (data[input++] & 0xff) : 0;
            int sgm0 = octets >>> 2;
            int sgm1 = (octets & 0x03) << 4 | (nextOctets >>> 4);
            int sgm2 = (nextOctets & 0x0f) << 2 | (nextNextOctets >>> 6);
            int sgm3 = nextNextOctets & 0x3f;
            outputChars[output++] = encodeTable[sgm0];
            outputChars[output++] = encodeTable[sgm1];
            // output is compared after the first two writes. Positions at or beyond base64Len are
            // padding.
            outputChars[output] = output < base64Len ? encodeTable[sgm2] : '=';
            output++;
            outputChars[output] = output < base64Len ? encodeTable[sgm3] : '=';
            output++;
        }
        return outputChars;
    }

}
