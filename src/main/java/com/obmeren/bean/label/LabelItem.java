/*
 * Immutable pairing of an integer code with a label string; the constructor takes the code first,
 * then the label.
 */
package com.obmeren.bean.label;

/**
 * 标签条目。
 * {@link LabelItem#label}
 * {@link LabelItem#code}
 */
public class LabelItem {

    private final String label;
    private final int code;

    public LabelItem(int code, String label) {
        this.label = label;
        this.code = code;
    }

    public String getLabel() {
        return label;
    }

    public int getCode() {
        return code;
    }
}
