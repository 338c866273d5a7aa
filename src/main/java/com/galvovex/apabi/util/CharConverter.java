/*
 * Tests whether a char lies in the U+4E00–U+9FA5 range of CJK ideographs, and formats a char's
 * code as unpadded lowercase hex, so 'A' gives 41.
 */
package com.galvovex.apabi.util;

public class CharConverter {

    public static boolean isChineseCharacter(char character) {
          return (character >= 0x4E00 && character <= 0x9FA5);
        }

        /**
         * 将中文字符转化为Unicode字符串
         * @param chi
         * @return
         */
        public static String chinChar2UnicodeStr(char chi) {
            return Integer.toHexString(chi);
        }

}
