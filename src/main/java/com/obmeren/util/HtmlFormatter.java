/*
 * Wraps the first string in a coloured HTML font tag and appends the second string unchanged.
 */
package com.obmeren.util;

public class HtmlFormatter {
    
    public static String wrapWithHighlight(String start, String end){
        return "<font color='#4e79ff'>" + start + "</font>" + end;
    }
    
}
