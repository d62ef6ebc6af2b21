package com.caltenex.band.my.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.OutputStream;

/**
 * 保存图片到系统相册
 */
public class ImageUtils2 {

    private ImageUtils2() {
    }

    /**
     * 把图片（JPEG）加入系统相册
     *
     * @param source   要保存的图片；为 null 时写入 jpegData
     * @param jpegData 已编码的 JPEG 数据，source 不为 null 时不用
     * @return 新图片的 Uri；没有图片或写入失败时为 null
     */
    public static Uri insertImage(ContentResolver cr, long dateTaken, String filename, Bitmap source,
                                  byte[] jpegData) {
        if (source == null && jpegData == null) {
            return null;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, filename);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, filename);
        values.put(MediaStore.Images.Media.DATE_TAKEN, dateTaken);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        Uri uri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) {
            return null;
        }
        OutputStream out = null;
        try {
            out = cr.openOutputStream(uri);
            if (source != null) {
                source.compress(Bitmap.CompressFormat.JPEG, 100, out);
            } else {
                out.write(jpegData);
            }
            out.flush();
            return uri;
        } catch (IOException e) {
            e.printStackTrace();
            cr.delete(uri, null, null);
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
