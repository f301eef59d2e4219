package com.braridex.member.model;

/**
 * 刷卡器型号 (name and icon) and whether it is the chosen one.
 */
public class DeviceTypeObject {
    private String name;
    /**
     * icon is fixed at construction. checked is the only field that changes later.
     */
    private int icon;
    /**
     * checked starts false until setChecked is called.
     */
    private boolean checked;

    public DeviceTypeObject(String name, int icon) {
        this.name = name;
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public int getIcon() {
        return icon;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
