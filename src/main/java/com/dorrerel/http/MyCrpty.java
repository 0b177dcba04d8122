/*
 * Derives string keys and hashes for message handling. init joins the sixteen key fields into the
 * shared static m_serverKey. getServerKey either returns that value or replaces it with an MD5 of
 * the stored username and password, and the serverCrpty methods pass that key or a caller's key to
 * BBXXPP. init must run before any default-key call.
 */
package com.dorrerel.http;

import com.dorrerel.contants.Constants;
import com.dorrerel.tools.AppLogs;
import com.dorrerel.tools.SharePreferenceHelp;
import com.calmevik.sjb.tcp.BBXXPP;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MyCrpty {

    static String m_serverKey1 = "23234234";
    static String m_serverKey2 = "346456567657";
    static String m_serverKey3 = "223423423334";
    static String m_serverKey4 = "346456567657";
    static String m_serverKey5 = "346456567657";
    static String m_serverKey  = "";
    static String key1         = "x";
    static String key2         = "x";
    static String key3         = "x";
    static String key4         = "x";
    static String key5         = "x";
    static String key6         = "x";
    static String key7         = "x";
    static String key8         = "x";
    static String key9         = "x";
    static String key10        = "x";
    static String key11        = "x";
    static String key12        = "x";
    static String key13        = "x";
    static String key14        = "x";
    static String key15        = "x";
    static String key16        = "x";

    // 拼接默认的服务器密钥
    public static void init() {
        m_serverKey = key1 + key2 + key3 + key4 + key5 + key6 + key7 + key8 + key9 + key10 + key11 + key12
                      + key13 + key14 + key15 + key16;
    }

    /**
     * Passing false overwrites the shared m_serverKey with the credential hash, so later calls
     * with true return that hash instead of the joined default until init runs again.
     */
    static String getServerKey(boolean isDefault) {
        if (!isDefault) {
            m_serverKey = MD5(SharePreferenceHelp.getInstance(Constants.getApplication()).getStringValue(
                    "username")
                              + SharePreferenceHelp.getInstance(Constants.getApplication()).getStringValue(
                    "password"));
        }
        return m_serverKey;
    }

    public static void resetSeverCrpty() {
        // After this, getServerKey(true) returns null until init or getServerKey(false) sets the
        // field again.
        m_serverKey = null;
    }

    public static String serverCrptyDecryp(String msg) {
        // BBXXPP receives the key first and the message second; the encrypt methods call
        // CustAmuIExt with the same order.
        String ret = BBXXPP.getInstance().CustAmuOExt(getServerKey(true), msg);
        return ret;
    }

    public static String serverCrptyDecryp(String msg, String CustKey) {
        String ret = BBXXPP.getInstance().CustAmuOExt(CustKey, msg);
        return ret;
    }

    /**
     * 用Java自带的函数进行转换
     */
    public static String MD5(String str) {
        MessageDigest messageDigest = null;
        String string = "";
        // Either checked exception returns an empty string instead of a digest.
        try {
            messageDigest = MessageDigest.getInstance("MD5");

            messageDigest.reset();

            messageDigest.update(str.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            return string;
        } catch (UnsupportedEncodingException e) {
            return string;
        }

        byte[] byteArray = messageDigest.digest();

        StringBuffer md5StrBuff = new StringBuffer();

        for (int i = 0; i < byteArray.length; i++) {
            // Each byte is masked to 0..255 and padded to two hex digits, e.g. 0x0A gives "0a" and
            // -1 gives "ff", so a 16-byte digest always yields 32 characters.
            if (Integer.toHexString(0xFF & byteArray[i]).length() == 1) {
                md5StrBuff.append("0").append(Integer.toHexString(0xFF & byteArray[i]));
            } else {
                md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
            }
        }
        string = md5StrBuff.toString().toLowerCase();
        return string;
    }

    public static String serverCrptyEncrypt(String msg, String CustKey) {
        String ret = BBXXPP.getInstance().CustAmuIExt(CustKey, msg);
        return ret;
    }

    public static String serverCrptyEncrypt(String msg) {
        String ret = BBXXPP.getInstance().CustAmuIExt(getServerKey(true), msg);
        return ret;
    }

    /**
     * 对用户名和密码做MD5，再与publicKey拼接后做MD5
     */
    public static String crptyHttpResonseParmesItem(String publicKey) {
        String username = SharePreferenceHelp.getInstance(Constants.getApplication()).getStringValue(
                "username");
        String password = SharePreferenceHelp.getInstance(Constants.getApplication()).getStringValue(
                "password");
        // Username and password are joined with no separator, so "ab"+"c" and "a"+"bc" hash alike;
        // the hex result is then hashed again with publicKey appended.
        String m1ret = MD5(username + password);
        String ret = MD5(m1ret + publicKey);
        return ret;
    }

    /**
     * 进行Md5
     */
    public static String crptyHttpResonseParmesItem(String data, String publicKey) {
        String ret = MD5(MD5(data) + publicKey);
        return ret;
    }

    public static String simpleCrpty(String data) {
        return simpleCrpty(data, (byte) 0x56);
    }

    // 逐字符异或
    public static String simpleCrpty(String data, byte key) {
        String ret = null;
        // A null data throws inside the try and is logged, and the method returns null.
        try {
            char[] dataByte = data.toCharArray();
            int size = dataByte.length;
            for (int i = 0; i < size; i++) {
                // Only the low 8 bits of each UTF-16 char change, e.g. 'A' (0x41) ^ 0x56 gives
                // 0x17; applying the same key twice restores the input.
                dataByte[i] ^= (key & 0xFF);
            }
            ret = new String(dataByte);
        } catch (Exception e) {
            AppLogs.printException(e);
        }
        return ret;
    }

}
