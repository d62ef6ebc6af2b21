/*
 * Converts gallery or camera image URIs to file paths, rounds bitmap corners and saves JPEG images
 * into the shared image collection of MediaStore. The path lookup picks a query by URI type, then
 * reads the image data column through a shared cursor helper. Saving first inserts a MediaStore
 * row to get a URI and then writes the image bytes into it.
 */
package com.caltenex.band.my.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.OutputStream;

/**
 * 图片
 * <p>
 * 保存图片到系统相册
 */
public class ImageUtils {

    private ImageUtils() {
    }

    /**
     * 相册或相机返回的图片 Uri 转为文件路径
     *
     * @return 文件路径，找不到时为 null
     */
    public static String getImageAbsolutePath(Context context, Uri uri) {
        // A file URI already holds the path, so nothing needs to be queried.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Document URIs also use the content scheme, so this test must come before the generic
        // content case; otherwise the document URI itself would be queried instead of the media
        // table.
        if (DocumentsContract.isDocumentUri(context, uri)
                && "com.android.providers.media.documents".equals(uri.getAuthority())) {
            // 文档 id 形如 "image:42"
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            // The last part after the colon is the row id, so "image:42" looks up _ID 42. An id
            // without a colon is used whole.
            return getDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.Images.Media._ID + "=?", new String[]{split[split.length - 1]});
        }
        // Other content URIs, such as ones returned by the camera or gallery, are queried directly
        // for their data column.
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return getDataColumn(context, uri, null, null);
        }
        return null;
    }

    /**
     * Returns the data column of the first matching row, or null when the query gives no cursor or
     * no rows.
     */
    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        String column = MediaStore.Images.Media.DATA;
        Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, selection,
                selectionArgs, null);
        if (cursor == null) {
            return null;
        }
        try {
            if (cursor.moveToFirst()) {
                // If the provider has no data column, getColumnIndexOrThrow throws and the
                // exception reaches the caller; the finally block still closes the cursor.
                return cursor.getString(cursor.getColumnIndexOrThrow(column));
            }
            return null;
        } finally {
            cursor.close();
        }
    }

    /**
     * 圆角图片
     *
     * @param radius 圆角半径（像素）
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int radius) {
        // ARGB_8888 keeps an alpha channel, so the cut-off corners stay transparent. The source
        // bitmap is left unchanged.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // The rounded rectangle is drawn first as a mask. Its colour does not matter, only its
        // alpha.
        canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
        // SRC_IN keeps source pixels only where the mask is opaque, so the mask must already be on
        // the canvas before the bitmap is drawn.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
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
        // With neither a bitmap nor bytes there is nothing to write, so no MediaStore row is
        // created.
        if (source == null && jpegData == null) {
            return null;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, filename);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, filename);
        values.put(MediaStore.Images.Media.DATE_TAKEN, dateTaken);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // The row is inserted before any data is written, because the stream can only be opened on
        // the URI that this insert returns.
        Uri uri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) {
            return null;
        }
        OutputStream out = null;
        try {
            out = cr.openOutputStream(uri);
            if (source != null) {
                // Quality 100 re-encodes the bitmap as JPEG at the highest quality setting.
                source.compress(Bitmap.CompressFormat.JPEG, 100, out);
            } else {
                out.write(jpegData);
            }
            out.flush();
            return uri;
        } catch (IOException e) {
            e.printStackTrace();
            // The row inserted above is removed so that a failed write leaves no empty image entry
            // behind.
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
