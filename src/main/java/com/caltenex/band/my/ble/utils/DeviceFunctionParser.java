package com.caltenex.band.my.ble.utils;

import com.caltenex.band.my.R;
import com.caltenex.band.my.app.CrpApplication;
import com.caltenex.band.my.ui.adapter.model.DeviceFunctionItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 手环功能列表转换
 * <p>
 * The band's list (reply to 37, payload of 21) holds one byte per shown function: its one-based
 * number, in display order. A 0 byte is padding. Numbers follow R.array.function_array the way
 * DeviceFunctionActivity numbers its defaults: with 11 or fewer names, entries from the ninth on
 * are numbered 4 higher.
 */
public class DeviceFunctionParser {

    private DeviceFunctionParser() {
    }

    /**
     * 解析手环返回的功能列表，返回的功能均为打开状态
     */
    public static List<DeviceFunctionItem> parserDeviceFunction(byte[] data) {
        List<DeviceFunctionItem> functionList = new ArrayList<>();
        if (data == null) {
            return functionList;
        }
        String[] functionNames = CrpApplication.getContext().getResources()
                .getStringArray(R.array.function_array);
        int functionCount = functionNames.length;
        for (byte functionNumber : data) {
            int functionIndex = functionNumber - 1;
            if (functionIndex < 0) {
                continue;
            }
            // 功能较少时，后面的功能编号向后偏移
            int nameIndex = functionIndex;
            if (functionCount <= 11 && functionIndex >= 8) {
                nameIndex = functionIndex - 4;
                if (nameIndex < 8) {
                    continue;
                }
            }
            if (nameIndex >= functionCount) {
                continue;
            }
            functionList.add(new DeviceFunctionItem(functionNames[nameIndex], true, functionNumber));
        }
        return functionList;
    }

    /**
     * 打开的功能编号，按列表顺序
     */
    public static byte[] formatDeviceFunction(List<DeviceFunctionItem> functions) {
        List<DeviceFunctionItem> openFunctions = new ArrayList<>();
        for (DeviceFunctionItem function : functions) {
            if (function.isOpen()) {
                openFunctions.add(function);
            }
        }
        byte[] functionArray = new byte[openFunctions.size()];
        for (int i = 0; i < functionArray.length; i++) {
            functionArray[i] = (byte) openFunctions.get(i).getIndex();
        }
        return functionArray;
    }
}
