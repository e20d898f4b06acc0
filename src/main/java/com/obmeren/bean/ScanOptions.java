/*
 * Mutable holder of display settings for one item: three strings, two flags and a counter, each
 * reached through a plain getter and setter with no validation.
 */
package com.obmeren.bean;

public class ScanOptions {
    /**
     * Nothing initialises the fields, so a fresh instance has null strings, false flags and a zero
     * count.
     */
    private String label;
    private String hint;
    private boolean enabled;
    private int count;
    private boolean visible;
    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
