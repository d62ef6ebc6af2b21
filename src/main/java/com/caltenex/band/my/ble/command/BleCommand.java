/*
 * Holds one band command: a numeric code, an optional payload, and content and type fields.
 * CommandQueue reads the code to merge or route commands.
 */
package com.caltenex.band.my.ble.command;

/**
 * desc   : 手环通信命令——命令实体
 */
public class BleCommand {

    private byte[] data;
    private int cmd;
    private String content;
    private int type;

    public BleCommand() {
    }

    public BleCommand(int cmd) {
        this.cmd = cmd;
    }

    public BleCommand(byte[] data, int cmd) {
        this.data = data;
        this.cmd = cmd;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public int getCmd() {
        return cmd;
    }

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int hashCode() {
        // The hash is 37 times the code plus the signed sum of the payload bytes; for example,
        // code 2 with data {1, -1} gives 74. equals is not overridden, so distinct objects never
        // compare equal.
        int result = 37 * cmd;
        if (data != null) {
            for (byte b : data) {
                result += b;
            }
        }
        return result;
    }
}
