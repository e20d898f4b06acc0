/*
 * Holds a named option with selected and enabled flags. The name is fixed once built, while both
 * flags can change. The no-argument constructor leaves the name null and both flags false.
 */
package com.obmeren.bean;

public class ToggleBean {
    private String name;
    private boolean selected;
    private boolean enabled;

    public ToggleBean() {

    }

    public ToggleBean(String name, boolean selected, boolean enabled) {
        this.name = name;
        this.selected = selected;
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
