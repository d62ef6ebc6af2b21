/*
 * Opens a firmware image read-only and serves it in 64-byte blocks for transfer, along with its
 * size, its block count and a CRC16 over the whole file. create returns null when the path is
 * empty, is not a regular file or cannot be opened, so callers must test the result. All reads
 * share one RandomAccessFile whose position each seek moves, so block reads and the CRC pass must
 * not overlap. deleteUpgradeFile works from the stored settings path, not from the open handle.
 */
package com.caltenex.band.my.ble.upgrade;

import android.text.TextUtils;

import com.caltenex.band.my.utils.AppSettings;
import com.caltenex.band.my.utils.ByteUtils;
import com.caltenex.band.my.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class FirmwareFile {
    private static final int CRC_BUFFER_SIZE = 2048;

    private static final String READ_MODE = "r";
    private static final int TRANS_BLOCK_SIZE = 64;

    private RandomAccessFile randomAccessFile;
    private int trunkCount;

    private FirmwareFile(String firmwareFilePath) {
        File file = resolveFile(firmwareFilePath);
        if (file == null || !file.exists()) {
            return;
        }
        try {
            randomAccessFile = new RandomAccessFile(file, READ_MODE);
            // Counts whole blocks only: a 130-byte file gives 2 here, and its last 2 bytes form a
            // shorter third block.
            trunkCount = (int) (randomAccessFile.length() / TRANS_BLOCK_SIZE);
        } catch (Exception e) {
            e.printStackTrace();
            close();
        }
    }

    public static FirmwareFile create(String firmwareFilePath) {
        FirmwareFile fileStream = new FirmwareFile(firmwareFilePath);

        // A failed open leaves randomAccessFile null, which is how a bad path is reported to the
        // caller.
        return fileStream.randomAccessFile == null ? null : fileStream;
    }

    public byte[] getTransBytes(int trunkNum) {
        byte[] bytes = new byte[TRANS_BLOCK_SIZE];

        try {
            randomAccessFile.seek(trunkNum * TRANS_BLOCK_SIZE);
            int readLength = randomAccessFile.read(bytes);

            // A short read at the tail returns a trimmed array, for example 2 bytes for block 2 of
            // a 130-byte file. Reading past the end returns null, and so does an I/O error.
            if (readLength != TRANS_BLOCK_SIZE) {
                if (readLength == -1) {
                    bytes = null;
                } else {
                    byte[] realBytes = new byte[readLength];
                    System.arraycopy(bytes, 0, realBytes, 0, realBytes.length);
                    bytes = realBytes;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            bytes = null;
        }
        return bytes;
    }

    private File resolveFile(String firmwareFilePath) {
        File file = null;

        if (!TextUtils.isEmpty(firmwareFilePath)) {
            file = new File(firmwareFilePath);
            if (!file.exists() || !file.isFile()) {
                file = null;
            }
        }
        return file;
    }

    public void close() {
        try {
            if (randomAccessFile != null) {
                randomAccessFile.close();
                randomAccessFile = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取升级文件大小。
     *
     * @return 升级文件大小
     */
    public long getUpgradeFileSize() {
        long size = -1;
        try {
            size = randomAccessFile.length();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * 获取升级包数量。
     *
     * @return 升级包数量
     */
    public int getUpgradePackageCount() {
        // Adds one to the whole-block count to include a trailing partial block, so 130 bytes
        // gives 2 + 1 = 3.
        return trunkCount + 1;
    }

    /**
     * 获取升级文件CRC。
     *
     * @return 升级文件CRC
     */
    public int getUpgradeFileCRC() {
        int fileCrc = -1;
        try {
            randomAccessFile.seek(0);
            fileCrc = UpgradeCrc16.CRC_INIT_VALUE;
            int readLength;
            byte[] buffer = new byte[CRC_BUFFER_SIZE];
            byte[] crcBuffer;
            // The CRC is chained across 2048-byte reads, with each chunk starting from the
            // previous chunk's result. A short final read is copied to its exact length so that
            // stale buffer bytes never enter the sum.
            while ((readLength = randomAccessFile.read(buffer)) != -1) {
                if (readLength == buffer.length) {
                    crcBuffer = buffer;
                } else {
                    crcBuffer = new byte[readLength];
                    System.arraycopy(buffer, 0, crcBuffer, 0, readLength);
                }
                crcBuffer = UpgradeCrc16.getCRC16(crcBuffer, fileCrc);
                // The two returned bytes are turned back into an int to seed the next chunk.
                fileCrc = ByteUtils.twoBytes2int(crcBuffer[0], crcBuffer[1]);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // -1 marks a failed read, so a comparison with the device CRC then fails.
            fileCrc = -1;
        }
        return fileCrc;
    }

    public void deleteUpgradeFile() {
        final String firmwareUpgradePath = AppSettings.getFirmwareUpgradePath();
        if (TextUtils.isEmpty(firmwareUpgradePath)) {
            return;
        }

        File file = new File(firmwareUpgradePath);
        if (file != null && file.exists()) {
            // Deletes the whole parent directory of the configured upgrade path, not only the file
            // itself.
            FileUtils.deleteAllFiles(file.getParentFile());
        }
    }
}
