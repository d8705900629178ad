/*
 * Mutable holder for a label, a level number and an enabled flag; only the label can be read back
 * through a method.
 */
package com.bellalio.videoeditor.videomaker.videoshow.entity;

public class TaskItem {
    private int level;
    private String label;
    private boolean enabled;

    public void setLevel(int level) {
        this.level = level;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

}
