/*
 * Converts Chinese characters in a string to toneless lowercase pinyin and copies every other
 * character unchanged. One shared output format, built once in the static block, is passed to
 * pinyin4j for each character.
 */
package com.evnelix.control.tools;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public final class PinyinUtils {

    // 默认转换格式
    public static HanyuPinyinOutputFormat pinyinFormat = null;
    static {
        if (pinyinFormat == null) {
            pinyinFormat = new HanyuPinyinOutputFormat();
            pinyinFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
            // With WITH_V the u-umlaut is written as v, so for example 女 becomes nv.
            pinyinFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
            pinyinFormat.setVCharType(HanyuPinyinVCharType.WITH_V);
        }
    }

    /**
     * 将字符串中的汉字转换为拼音，其余字符保持不变
     * 
     * @param chinese
     *            要转换的字符串
     * @return 转换后的字符串
     */
    public static String toPinyin(String chinese) {
        // Null or blank input is returned as given, untrimmed; any other input is trimmed, so
        // leading and trailing spaces are lost.
        if (chinese == null || "".equals(chinese.trim())) {
            return chinese;
        }
        char[] chars = chinese.trim().toCharArray();
        int size = chars.length;
        StringBuilder pinyin = new StringBuilder();
        try {
            for (int i = 0; i < size; i++) {
                boolean ok = false;
                // Only single characters from U+4E00 to U+9FA5 are looked up; one with no reading
                // is appended as is.
                if (Character.toString(chars[i]).matches("[\\u4E00-\\u9FA5]+")) {
                    String[] temp = PinyinHelper.toHanyuPinyinStringArray(
                            chars[i], pinyinFormat);
                    if (temp != null && temp.length > 0) {
                        // For a character with several readings the first is used, and readings
                        // are joined with no separator.
                        pinyin.append(temp[0]);
                        ok = true;
                    }
                    if (!ok)
                        pinyin.append(Character.toString(chars[i]));
                } else {
                    pinyin.append(Character.toString(chars[i]));
                }
            }
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            e.printStackTrace();
        }
        chinese = pinyin.toString();
        return chinese;
    }
}
