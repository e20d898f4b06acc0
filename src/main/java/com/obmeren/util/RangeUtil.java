/*
 * True for an index outside 0 to size - 1; with size 0 every index is out of range.
 */
package com.obmeren.util;

public class RangeUtil {
    public static boolean isOutOfRange(int index, int size) {
        return index < 0 || index >= size;
    }
}
