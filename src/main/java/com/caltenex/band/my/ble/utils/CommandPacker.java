package com.caltenex.band.my.ble.utils;

import com.caltenex.band.my.utils.GlobalVariable;
import com.google.protobuf.CodedOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * 命令打包
 * <p>
 * Builds the frames the app writes to the band, in the same layout BluetoothConnectService reads
 * back from it.
 * <p>
 * Version 2002: [0xFE, 0xEA, 0x10, total length (5-byte head included), command id, payload...].
 * <p>
 * Version 2001 (WeChat style): an 8-byte head [0xFE, 0x01, length (2), command id (2), sequence
 * (2)], all big-endian, then a protobuf message whose field 1 is the base response or push and
 * whose field 2 holds the band data: a 12-byte head [magic number (2), version (2), length (2),
 * command id (2), sequence (2), error code (2)] followed by the payload.
 */
public class CommandPacker {

    /**
     * 2001 固定包头长度
     */
    private static final int FIRST_HEAD_LENGTH = 8;
    private static final byte FIRST_HEAD_FIRST_BYTE = (byte) 0xfe;
    private static final byte FIRST_HEAD_VERSION = 0x01;
    /**
     * 2001 数据包头长度
     */
    private static final int FIRST_DATA_HEAD_LENGTH = 12;

    /**
     * 回复手环请求
     */
    private static final int SEND_DATA_RESPONSE = 20002;

    private CommandPacker() {
    }

    /**
     * 2002 版本数据打包
     *
     * @param cmd  命令 id（已由 cmdFormat 转换）
     * @param data 数据，可为空
     */
    public static byte[] getSecondVersionWriteData(int cmd, byte[] data) {
        int dataLength = data == null ? 0 : data.length;
        byte[] writeData = new byte[BleConstant.SECOND_HEAD_LENGTH + dataLength];
        writeData[0] = BleConstant.SECOND_HEAD_FIRST_BYTE;
        writeData[1] = BleConstant.SECOND_HEAD_SECOND_BYTE;
        writeData[2] = BleConstant.SECOND_PROTOCOL_VERSION;
        writeData[3] = (byte) writeData.length;
        writeData[4] = (byte) cmd;
        if (dataLength > 0) {
            System.arraycopy(data, 0, writeData, BleConstant.SECOND_HEAD_LENGTH, dataLength);
        }
        return writeData;
    }

    /**
     * 2002 版本命令转换：App 命令码转为手环命令码。8194/8195 的类型（负载首字节）决定设置（0x1X）/获取（0x2X）项。
     *
     * @return 手环命令码，不需要转换时返回 0
     */
    public static int cmdFormat(int version, int cmd, int type) {
        int cmdFormat = 0;
        if (version == 2002) {
            switch (cmd) {
                case 8193:
                    cmdFormat = BleConstant.NOTIFY_PUSH;
                    break;

                case 8194:
                    cmdFormat = 0x10 + type;
                    break;

                case 8195:
                    cmdFormat = 0x20 + type;
                    break;

                case 8197:
                    cmdFormat = BleConstant.SYNC_SLEEP;
                    break;

                case 8198:
                    cmdFormat = BleConstant.SEARCH_DEVICE;
                    break;

                case 8199:
                    cmdFormat = BleConstant.DFU_MODE;
                    break;

                case 8201:
                    cmdFormat = BleConstant.WEATHER_PUSH;
                    break;

                default:
                    break;
            }
        }
        return cmdFormat;
    }

    /**
     * 2001 版本数据打包
     *
     * @param type 20002 回复手环请求，30001 主动推送
     * @param cmd  数据包命令 id
     * @param data 数据，可为空
     * @param seq  序号
     */
    public static byte[] getFirstVersionWriteData(int type, int cmd, byte[] data, int seq) {
        int dataLength = data == null ? 0 : data.length;
        // 数据包：包头 + 数据
        byte[] bandData = new byte[FIRST_DATA_HEAD_LENGTH + dataLength];
        bandData[0] = GlobalVariable.BAND_MAGIC_NUMBER[0];
        bandData[1] = GlobalVariable.BAND_MAGIC_NUMBER[1];
        putTwoBytes(bandData, 2, BleConstant.FIRST_PROTOCOL_VERSION);
        putTwoBytes(bandData, 4, bandData.length);
        putTwoBytes(bandData, 6, cmd);
        putTwoBytes(bandData, 8, seq);
        putTwoBytes(bandData, 10, 0);
        if (dataLength > 0) {
            System.arraycopy(data, 0, bandData, FIRST_DATA_HEAD_LENGTH, dataLength);
        }

        // protobuf：回复带 BaseResponse（ErrCode 0），推送带空的 BasePush
        byte[] base = type == SEND_DATA_RESPONSE ? new byte[]{0x08, 0x00} : new byte[0];
        ByteArrayOutputStream protoStream = new ByteArrayOutputStream();
        CodedOutputStream output = CodedOutputStream.newInstance(protoStream);
        try {
            output.writeByteArray(1, base);
            output.writeByteArray(2, bandData);
            output.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        byte[] proto = protoStream.toByteArray();

        byte[] writeData = new byte[FIRST_HEAD_LENGTH + proto.length];
        writeData[0] = FIRST_HEAD_FIRST_BYTE;
        writeData[1] = FIRST_HEAD_VERSION;
        putTwoBytes(writeData, 2, writeData.length);
        putTwoBytes(writeData, 4, type);
        putTwoBytes(writeData, 6, seq);
        System.arraycopy(proto, 0, writeData, FIRST_HEAD_LENGTH, proto.length);
        return writeData;
    }

    /**
     * 大端写入两个字节
     */
    private static void putTwoBytes(byte[] bytes, int offset, int value) {
        bytes[offset] = (byte) (value >> 8);
        bytes[offset + 1] = (byte) value;
    }
}
