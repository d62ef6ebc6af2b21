/*
 * Holds one band function's switch state; name and index are fixed at construction and only the
 * open flag can change afterwards.
 */
package com.caltenex.band.my.ui.adapter.model;

/**
 * 手环功能列表的一项：显示名、是否打开、功能编号（发给手环的字节）。列表以 JSON 保存。
 */
public class DeviceFunctionItem {

    private String name;
    private boolean open;
    /**
     * Being a byte, an index above 127 reads back negative unless masked with 0xFF.
     */
    private byte index;

    public DeviceFunctionItem(String name, boolean open, byte index) {
        this.name = name;
        this.open = open;
        this.index = index;
    }

    public String getName() {
        return name;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public byte getIndex() {
        return index;
    }
}
