/*
 * Turns a string of the digits 1 to 5 into a string of stroke characters, one per digit, in the
 * same order; an empty input gives an empty string.
 */
package com.kk.dict.utils;

public class StrokeEncoder {
    public static String encodeStrokes(String keywords){
        String strokes = "";
        for(int i = 0, len = keywords.length(); i < len; ++i){
            strokes += charToStroke(keywords.charAt(i));
        }
        return strokes;
    }

    /**
     * Digits outside 1 to 5 are passed to DebugUtils.failWithCode, and the method returns null for
     * them.
     */
    private static String charToStroke(char number){
        switch(number){
            case '1': return "\u4e00";
            case '2': return "\u4e28";
            case '3': return "\u30ce";
            case '4': return "\u4e36";
            case '5': return "\u30d5";
        }
        DebugUtils.failWithCode(number);
        return null;
    }
}
