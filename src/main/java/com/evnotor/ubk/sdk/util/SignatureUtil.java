package com.evnotor.ubk.sdk.util;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Protocol encryption and request signing. Texts are TEA-encrypted (TeaCipher) into hex with a
 * 16-byte key, the MD5 of the given key bytes, so keys of any length (also empty) can be used.
 */
public class SignatureUtil {

    private static byte[] cipherKey(byte[] key) throws Exception {
        // MD5 always yields 16 bytes, whatever the input length, and that is the TEA key size.
        return MessageDigest.getInstance("MD5").digest(key);
    }

    /**
     * Returns the hex cipher text, or "" when encryption fails.
     */
    public static String encrypt(String plain, byte[] key) {
        try {
            // A null plain text throws inside the try, so it also ends in "".
            return new TeaCipher(cipherKey(key)).encryptToHex(plain.getBytes("UTF-8"));
        } catch (Exception e) {
            LogUtil.warn("SignatureUtil", "encrypt failed: " + e);
            return "";
        }
    }

    /**
     * Returns the plain text, or null when the text is empty, not hex, or not made with this key.
     */
    public static String decrypt(String cipher, byte[] key) {
        if (cipher == null || cipher.trim().length() == 0) {
            return null;
        }
        try {
            // The text is trimmed, so whitespace around the hex is accepted.
            byte[] plain = new TeaCipher(cipherKey(key)).decryptHex(cipher.trim());
            return plain == null ? null : new String(plain, "UTF-8");
        } catch (Exception e) {
            LogUtil.warn("SignatureUtil", "decrypt failed: " + e);
            return null;
        }
    }

    /**
     * HMAC-SHA1 (Base64) over "METHOD&enc(path)&enc(k1=v1&k2=v2...)", the parameters sorted by name,
     * "sign" left out and null taken as "".
     */
    public static String signHmacSha1(String method, String path, Map params, String key) throws Exception {
        // TreeMap orders the keys by their natural order. The keys must be mutually comparable,
        // and a null key throws out of this method.
        TreeMap sorted = new TreeMap(params);
        // An incoming "sign" parameter is dropped so that the signature never covers itself.
        sorted.remove("sign");
        StringBuilder query = new StringBuilder();
        Iterator iterator = sorted.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            if (query.length() > 0) {
                query.append('&');
            }
            // Values are joined raw and only the whole query is URL-encoded, once. For example,
            // {b=2, a=1, sign=x} gives "a=1&b=2", which is encoded as "a%3D1%26b%3D2".
            query.append(entry.getKey()).append('=').append(entry.getValue() == null ? "" : entry.getValue());
        }
        // URLEncoder writes a space as '+', so the other side must build the base string the same
        // way.
        String base = method.toUpperCase() + "&" + URLEncoder.encode(path, "UTF-8") + "&"
                + URLEncoder.encode(query.toString(), "UTF-8");
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1"));
        return new String(Base64Encoder.encode(mac.doFinal(base.getBytes("UTF-8"))));
    }
}
