/*
 * Encodes a key string by finding the first character outside a–z that appears in a lookup table.
 * That character is replaced with the entry in column 4 of its row, and the matched column index
 * is appended as a digit. Two tables are tried in turn; if neither matches, a fixed level digit (3
 * or 4) is appended instead. LEVEL_0..LEVEL_3 also serve as the font-size levels that CiZuSearcher
 * validates.
 */
package com.kk.dict.utils;

public class KeyEncoder {

    public static final int LEVEL_0 = 0;
    public static final int LEVEL_1 = 1;
    public static final int LEVEL_2 = 2;
    public static final int LEVEL_3 = 3;
    public static final int LEVEL_4 = 4;

    private static final String EMPTY_A = "";
    private static final String EMPTY_B = "";
    private static final char VOWEL_V = 'v';
    private static final char VOWEL_U_UMLAUT = 0xfc;
    private static final char[][] TONE_TABLE = {};
    private static final char[][] TONE_TABLE_ALT = {};

    /**
     * The method returns at the first match, so only one character value is replaced, though
     * String.replace swaps every occurrence of it. On the first table's path, the umlaut u becomes
     * 'v' throughout the whole result; on the second, only when it is the replacement character.
     */
    public static String encodeKey(String key) {
        String encodedKey = new String(key);
        char ch;

        for (int i = 0; i < encodedKey.length(); i++) {
            ch = encodedKey.charAt(i);
            if (!isLowerLetter(ch)) {
                for (int row = 0; row < TONE_TABLE.length; ++row) {
                    // The column bound comes from row 0, so every row must be at least that long.
                    for (int col = 0; col < TONE_TABLE[0].length; ++col) {
                        if (TONE_TABLE[row][col] == ch) {
                            return (encodedKey.replace(ch, TONE_TABLE[row][4]) + col)
                                    .replace(VOWEL_U_UMLAUT, VOWEL_V);
                        }
                    }
                }
            }
        }
        for (int i = 0; i < encodedKey.length(); i++) {
            ch = encodedKey.charAt(i);
            if (!isLowerLetter(ch)) {
                for (int row = 0; row < TONE_TABLE_ALT.length; ++row) {
                    for (int col = 0; col < TONE_TABLE_ALT[0].length; ++col) {
                        if (TONE_TABLE_ALT[row][col] == ch) {
                            char replacement = TONE_TABLE_ALT[row][4];
                            if (replacement == VOWEL_U_UMLAUT) {
                                replacement = VOWEL_V;
                            }
                            return encodedKey.replace(ch, replacement) + col;
                        }
                    }
                }
            }
        }

        if (encodedKey.contains(EMPTY_A)) {
            return encodedKey.replace(EMPTY_B, EMPTY_A) + KeyEncoder.LEVEL_3;
        } else {
            return encodedKey + KeyEncoder.LEVEL_4;
        }
    }

    public static boolean isLowerLetter(char ch) {
        return ch >= 'a' && ch <= 'z';
    }

}
