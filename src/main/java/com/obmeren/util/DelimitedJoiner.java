/*
 * Joins strings with a one-character delimiter, and returns an empty string for a null or empty
 * array.
 */
package com.obmeren.util;

public class DelimitedJoiner {

	public static String joinWithDelimiter(String[] strings, char delimiter) {
		if (strings == null || strings.length <= 0) {
			return "";
		} else {
			final StringBuilder sb = new StringBuilder();
			for (String str : strings) {
				sb.append(str + delimiter);
			}
			final String composed = sb.toString();
			// Drops the trailing delimiter added after the last element, so {"a","b"} with ','
			// becomes "a,b," and then "a,b".
			return composed.substring(0, composed.length() - 1);
		}
	}

}
