/*
 * Holds the four edges of a rectangle as boxed Integers, set once in the constructor with no
 * setters. Any edge may be null, so unboxing a getter's result can throw.
 */
package com.obmeren.bean;

public class RectBean {
    private Integer left;
    private Integer top;
    private Integer right;
    private Integer bottom;

    public RectBean(Integer left, Integer top, Integer right, Integer bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public Integer getLeft() {
        return left;
    }

    public Integer getTop() {
        return top;
    }

    public Integer getRight() {
        return right;
    }

    public Integer getBottom() {
        return bottom;
    }
}
