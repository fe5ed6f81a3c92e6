package com.norvidor.remotecontrol.db.dao;

/**
 * One entry of the icon picker: a drawable name and whether it is the marked one.
 */
public class DeviceIcon {
    private String iconName;
    private boolean selected;

    public String getIconName() {
        return iconName;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
