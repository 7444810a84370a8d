// Stand-in written for this project: replaces TakePhoto's TakePhotoImpl; sends Android's pick/capture intents, then crops and saves the picture itself.
package com.jph.takephoto.app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Gallery: ACTION_PICK (or ACTION_GET_CONTENT) for image/*. Camera: ACTION_IMAGE_CAPTURE. With a
 * crop, the picture is read through the ContentResolver, centre-cropped to the asked aspect and
 * written as JPEG to the given file uri; without one, the picked file is copied to the cache.
 * The listener gets a TResult whose image's original path is the written file.
 */
public class TakePhotoImpl implements TakePhoto {

    static final int REQUEST_PICK = 0x3101;
    static final int REQUEST_CAPTURE = 0x3102;
    private static final int MAX_SIDE = 2048;

    private final Activity activity;
    private final TakeResultListener listener;
    private Uri outPutUri;
    private CropOptions cropOptions;

    public TakePhotoImpl(Activity activity, TakeResultListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void onPickFromGallery() {
        pick(null, null);
    }

    @Override
    public void onPickFromGalleryWithCrop(Uri outPutUri, CropOptions options) {
        pick(outPutUri, options);
    }

    @Override
    public void onPickFromCaptureWithCrop(Uri outPutUri, CropOptions options) {
        this.outPutUri = outPutUri;
        this.cropOptions = options;
        try {
            // No MediaStore.EXTRA_OUTPUT is put on this intent, so under Android's documented
            // behaviour the camera app hands back only a small thumbnail bitmap in the "data"
            // extra, which onActivityResult then crops; the library instead passes an output uri
            // so that the full-size photo is kept.
            activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAPTURE);
        } catch (ActivityNotFoundException e) {
            listener.takeFail(null, "没有可用的相机");
        }
    }

    private void pick(Uri outPutUri, CropOptions options) {
        this.outPutUri = outPutUri;
        this.cropOptions = options;
        Intent pick = new Intent(Intent.ACTION_PICK);
        pick.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        try {
            activity.startActivityForResult(pick, REQUEST_PICK);
        } catch (ActivityNotFoundException e) {
            try {
                Intent get = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                        .addCategory(Intent.CATEGORY_OPENABLE);
                activity.startActivityForResult(get, REQUEST_PICK);
            } catch (ActivityNotFoundException e2) {
                listener.takeFail(null, "没有可用的相册");
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_PICK && requestCode != REQUEST_CAPTURE) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            listener.takeCancel();
            return;
        }
        Uri source = data == null ? null : data.getData();
        try {
            String path;
            if (cropOptions == null || outPutUri == null) {
                if (source == null) throw new IOException("no picture");
                path = copyToCache(source);
            } else {
                Bitmap bitmap = source != null ? readBitmap(source) : bitmapFromExtras(data);
                if (bitmap == null) throw new IOException("no picture");
                // The crop region is always the largest centred rectangle of the asked aspect,
                // with no crop screen shown, unlike the library, which opens a crop activity where
                // the user picks the region.
                path = writeJpeg(centreCrop(bitmap, cropOptions), outPutUri);
            }
            listener.takeSuccess(TResult.of(TImage.of(path)));
        } catch (IOException | RuntimeException e) {
            listener.takeFail(null, "获取图片失败: " + e.getMessage());
        }
    }

    private String copyToCache(Uri source) throws IOException {
        if ("file".equals(source.getScheme())) {
            return source.getPath();
        }
        File dir = activity.getExternalCacheDir() != null ? activity.getExternalCacheDir() : activity.getCacheDir();
        File out = new File(dir, "takephoto_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = open(source); OutputStream os = new FileOutputStream(out)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                os.write(buf, 0, n);
            }
        }
        return out.getAbsolutePath();
    }

    private InputStream open(Uri uri) throws IOException {
        InputStream in = activity.getContentResolver().openInputStream(uri);
        if (in == null) throw new IOException("cannot open " + uri);
        return in;
    }

    private Bitmap readBitmap(Uri uri) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream in = open(uri)) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / opts.inSampleSize > MAX_SIDE) {
            opts.inSampleSize *= 2;
        }
        try (InputStream in = open(uri)) {
            return BitmapFactory.decodeStream(in, null, opts);
        }
    }

    private static Bitmap bitmapFromExtras(Intent data) {
        Bundle extras = data == null ? null : data.getExtras();
        Object thumb = extras == null ? null : extras.get("data");
        return thumb instanceof Bitmap ? (Bitmap) thumb : null;
    }

    private static Bitmap centreCrop(Bitmap src, CropOptions options) {
        int ax = options.getAspectX();
        int ay = options.getAspectY();
        int w = src.getWidth();
        int h = src.getHeight();
        if (ax <= 0 || ay <= 0) {
            return src;
        }
        int cw = w;
        int ch = h;
        if ((long) w * ay > (long) h * ax) {
            cw = (int) ((long) h * ax / ay);
        } else {
            ch = (int) ((long) w * ay / ax);
        }
        cw = Math.max(1, cw);
        ch = Math.max(1, ch);
        return Bitmap.createBitmap(src, (w - cw) / 2, (h - ch) / 2, cw, ch);
    }

    private static String writeJpeg(Bitmap bitmap, Uri outPutUri) throws IOException {
        File out = new File(outPutUri.getPath());
        File parent = out.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (OutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);
        }
        return out.getAbsolutePath();
    }
}
