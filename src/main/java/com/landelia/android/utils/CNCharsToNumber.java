/*
 * Spells out a long in Chinese numerals by walking its decimal digits from the left. A digit's
 * place gives its unit inside a group of four (none, ten, hundred, thousand) and its group number.
 * A run of zeros becomes one 零, written only before the next non-zero digit. At each group's end a
 * 万 or 亿 marker is added when that group holds a non-zero digit.
 */
package com.landelia.android.utils;

/**
 * 阿拉伯数字转中文数字，如 21 转为 二十一；upper 为 true 时用大写（贰拾壹）
 */
public class CNCharsToNumber {

    private static final char[] LOWER_DIGITS = {'零', '一', '二', '三', '四', '五', '六', '七', '八', '九'};
    private static final char[] UPPER_DIGITS = {'零', '壹', '贰', '叁', '肆', '伍', '陆', '柒', '捌', '玖'};
    private static final char[] LOWER_UNITS = {' ', '十', '百', '千'};
    private static final char[] UPPER_UNITS = {' ', '拾', '佰', '仟'};
    private static final char[] SECTION_UNITS = {' ', '万', '亿'};

    public char[] convert(long num, boolean upper) {
        if (num == 0) {
            return new char[]{'零'};
        }
        char[] digits = upper ? UPPER_DIGITS : LOWER_DIGITS;
        char[] units = upper ? UPPER_UNITS : LOWER_UNITS;
        StringBuilder result = new StringBuilder();
        if (num < 0) {
            result.append('负');
            num = -num;
        }
        String text = String.valueOf(num);
        int length = text.length();
        // This flag records pending zeros. Example: for 1001, 一千 is written, the two zeros set the
        // flag, and the final 1 writes 零一, giving 一千零一. Trailing zeros, as in 1000, write nothing.
        boolean zero = false;
        for (int i = 0; i < length; i++) {
            int digit = text.charAt(i) - '0';
            int place = length - 1 - i;
            int unit = place % 4;
            int section = place / 4;
            if (digit == 0) {
                zero = true;
            } else {
                if (zero) {
                    result.append(digits[0]);
                    zero = false;
                }
                // 十到十九省略开头的"一"
                boolean skipOne = !upper && digit == 1 && unit == 1 && i == 0;
                if (!skipOne) {
                    result.append(digits[digit]);
                }
                if (unit > 0) {
                    result.append(units[unit]);
                }
            }
            // Odd groups (4 or 12 places up) take 万 and even groups take 亿. For 亿 every digit so
            // far is checked, and for 万 only the group's own four digits. Example: in 100000000
            // the four zeros of group 1 add no 万, giving 一亿.
            if (unit == 0 && section > 0) {
                boolean yi = section % 2 == 0;
                boolean sectionEmpty = true;
                for (int j = yi ? 0 : Math.max(0, i - 3); j <= i; j++) {
                    if (text.charAt(j) != '0') {
                        sectionEmpty = false;
                        break;
                    }
                }
                if (!sectionEmpty) {
                    result.append(SECTION_UNITS[yi ? 2 : 1]);
                }
            }
        }
        return result.toString().toCharArray();
    }
}
