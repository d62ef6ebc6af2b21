/*
 * Renders laid-out views into ARGB_8888 bitmaps and combines bitmaps for sharing. One method draws
 * one bitmap over another's top-left corner, and another stacks two bitmaps vertically on a white
 * canvas. Each method returns a new bitmap.
 */
package com.caltenex.band.my.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

/**
 * 截图与图片拼接（分享用）
 */
public class BitmapUtils {

    private BitmapUtils() {
    }

    /**
     * 把已布局的 View 画成图片
     */
    public static Bitmap getViewBitmap(View view) {
        // Math.max(1, ...) keeps the size at least 1x1, because createBitmap rejects a zero width
        // or height, as on a view not yet laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * 把 top 叠加在 background 的顶部，结果与 background 同尺寸
     */
    public static Bitmap addBitmap(Bitmap background, Bitmap top) {
        // A mutable copy is needed because a Canvas draws only onto a mutable bitmap; parts of top
        // beyond the background's size are clipped.
        Bitmap result = background.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(top, 0, 0, null);
        return result;
    }

    /**
     * 把 bottom 拼接在 top 的下方，宽度取两者较大值
     */
    public static Bitmap connectBitmap(Bitmap top, Bitmap bottom) {
        int width = Math.max(top.getWidth(), bottom.getWidth());
        int height = top.getHeight() + bottom.getHeight();
        // A 100x50 top and an 80x30 bottom give 100x80, with white to the right of the narrower
        // one.
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(top, 0, 0, null);
        canvas.drawBitmap(bottom, 0, top.getHeight(), null);
        return result;
    }
}
