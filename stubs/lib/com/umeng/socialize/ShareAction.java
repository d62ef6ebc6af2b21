package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Stand-in for Umeng share's ShareAction (com.umeng.socialize, not served here). {@link #share()}
 * hands text, web page and image to Android's share chooser (Intent.createChooser over ACTION_SEND,
 * limited to the platform's app); the image goes as a PNG file in the external cache. The callback
 * hears onStart, then onResult or onCancel from the activity result (see
 * UMShareAPI.onActivityResult), or onError when the image cannot be written or nothing takes the
 * intent. {@link #open()} shows the share board: a list of the display platforms whose pick goes
 * to the board listener.
 */
public class ShareAction {

    private final Activity activity;
    private SHARE_MEDIA platform;
    private UMShareListener callback;
    private String text;
    private UMImage image;
    private UMWeb web;
    private SHARE_MEDIA[] displayList;
    private ShareBoardlistener boardListener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        this.image = image;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... displayList) {
        this.displayList = displayList;
        return this;
    }

    public ShareAction setShareboardclickCallback(ShareBoardlistener boardListener) {
        this.boardListener = boardListener;
        return this;
    }

    public void open() {
        String[] names = new String[displayList.length];
        for (int i = 0; i < displayList.length; i++) {
            // The board's items are the bare enum constant names, such as WEIXIN, with no icons,
            // unlike Umeng's share board, which shows each platform's icon and display name.
            names[i] = displayList[i].name();
        }
        new AlertDialog.Builder(activity)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        boardListener.onclick(new SnsPlatform(displayList[which]), displayList[which]);
                    }
                })
                .show();
    }

    public void share() {
        callback.onStart(platform);
        StringBuilder content = new StringBuilder();
        Intent send = new Intent(Intent.ACTION_SEND).setPackage(UMShareAPI.packageOf(platform));
        Bitmap bitmap = image != null ? image.getBitmap() : null;
        if (web != null) {
            send.putExtra(Intent.EXTRA_SUBJECT, web.getTitle());
            appendLine(content, web.getTitle());
            appendLine(content, web.getDescription());
            appendLine(content, web.getUrl());
            if (web.getThumb() != null) {
                bitmap = web.getThumb().getBitmap();
            }
        }
        appendLine(content, text);
        if (content.length() > 0) {
            send.putExtra(Intent.EXTRA_TEXT, content.toString());
        }
        try {
            if (bitmap != null) {
                send.setType("image/png");
                send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(writePng(bitmap)));
            } else {
                send.setType("text/plain");
            }
            UMShareAPI.get(activity).awaitShare(platform, callback);
            activity.startActivityForResult(Intent.createChooser(send, null), UMShareAPI.REQUEST_SHARE);
        } catch (IOException | ActivityNotFoundException e) {
            callback.onError(platform, e);
        }
    }

    private static void appendLine(StringBuilder content, String line) {
        if (!TextUtils.isEmpty(line)) {
            if (content.length() > 0) {
                content.append('\n');
            }
            content.append(line);
        }
    }

    private File writePng(Bitmap bitmap) throws IOException {
        File file = new File(activity.getExternalCacheDir(), "share_" + System.currentTimeMillis() + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
