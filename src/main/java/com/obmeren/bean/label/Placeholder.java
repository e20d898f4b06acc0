/*
 * Declares an empty class with only the implicit default constructor.
 */
package com.obmeren.bean.label;

public class Placeholder {
}
