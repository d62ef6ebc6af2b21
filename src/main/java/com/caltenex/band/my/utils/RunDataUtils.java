/*
 * Records and reads a run's GPS track as a plain text file with one point per line, and formats
 * speed as pace per kilometre. A file is created or emptied first, points are then appended during
 * the run, and the whole list is read back later.
 */
package com.caltenex.band.my.utils;

import com.amap.api.maps.model.LatLng;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 跑步轨迹文件：GlobalVariable.RUN_DATA_PATH 下以开始时间命名，每行一个点 "纬度,经度"；
 * 暂停处写入 "0.0,0.0"，RunPathActivity 在此断开轨迹。
 */
public class RunDataUtils {

    private RunDataUtils() {
    }

    /**
     * 新建（或清空）轨迹文件
     *
     * @return 轨迹文件，创建失败时为 null
     */
    public static File creatRunDataFile(String fileName) {
        // The mkdirs result is not checked. If the directory cannot be made, the FileWriter below
        // throws and the method returns null.
        File dir = new File(GlobalVariable.RUN_DATA_PATH);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, fileName);
        try {
            // Opening with append set to false truncates a file of the same name, so reusing a
            // name starts an empty track.
            new FileWriter(file, false).close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return file;
    }

    public static void deleteRunDataFile(String fileName) {
        File file = new File(GlobalVariable.RUN_DATA_PATH, fileName);
        // A name that does not exist is ignored, and the delete result is not checked.
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * 追加一个点
     */
    public static void writeLocationLatlng(File file, double latitude, double longitude) {
        // A null file, such as one whose creation failed, makes every append a no-op.
        if (file == null) {
            return;
        }
        FileWriter writer = null;
        try {
            // The file is opened in append mode and closed again for each point, so points already
            // written are kept if the app stops mid-run.
            writer = new FileWriter(file, true);
            writer.write(latitude + "," + longitude + "\n");
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 读出文件中的全部点（含暂停点 0,0）
     */
    public static List<LatLng> getRunLocationLatlng(File file) {
        List<LatLng> latLngs = new ArrayList<>();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            String line;
            while ((line = reader.readLine()) != null) {
                String[] values = line.split(",");
                // Lines that do not split into exactly two parts are skipped.
                if (values.length == 2) {
                    latLngs.add(new LatLng(Double.parseDouble(values[0]), Double.parseDouble(values[1])));
                }
            }
        } catch (IOException | NumberFormatException e) {
            // A number that cannot be parsed stops the reading, and only the points read before
            // that line are returned. A missing file gives an empty list.
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return latLngs;
    }

    /**
     * 配速（每公里用时），格式同 RunPathActivity：分'秒''，如 3 米/秒为 5'33''；速度为 0 时为 0'0''
     *
     * @param speed 米/秒
     */
    public static String formatSpeed(float speed) {
        // Truncating to whole seconds: 4.1 m/s is 243.9 s per km, which becomes 243.
        int secondsPerKm = speed > 0 ? (int) (1000 / speed) : 0;
        // Seconds are not zero-padded, so 243 s shows as 4'3''.
        return secondsPerKm / 60 + "'" + secondsPerKm % 60 + "''";
    }
}
