// Stand-in written for this project: replaces BGAQRCode's QRCodeView. The camera preview is a plain stand-in (no camera here: startCamera/startSpot only record state, no frames are scanned); decodeQRCode(path) really decodes a picture file.
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A scanner view: the delegate hears about decoded texts. Decoding of a picture file runs on a
 * worker thread; the result (null when nothing was found) reaches the delegate on the main thread.
 */
public abstract class QRCodeView extends FrameLayout {

    /**
     * Only onScanQRCodeSuccess is ever called here; BGAQRCode also reports ambient brightness from
     * preview frames and failures to open the camera.
     */
    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onCameraAmbientBrightnessChanged(boolean isDark);

        void onScanQRCodeOpenCameraError();
    }

    protected Delegate mDelegate;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean cameraOpen;
    private boolean spotting;

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    /** Stand-in: records that the camera is open; no preview frames are produced. */
    public void startCamera() {
        cameraOpen = true;
    }

    public void stopCamera() {
        stopSpot();
        cameraOpen = false;
    }

    /** Stand-in: records that scanning is on. */
    public void startSpot() {
        if (!cameraOpen) {
            startCamera();
        }
        spotting = true;
    }

    public void stopSpot() {
        spotting = false;
    }

    /** Decodes the QR code in a picture file and reports the text (or null) to the delegate. */
    public void decodeQRCode(final String picturePath) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String text = picturePath == null ? null : processBitmapData(picturePath);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mDelegate != null) {
                            mDelegate.onScanQRCodeSuccess(text);
                        }
                    }
                });
            }
        }, "qrcode-decode").start();
    }

    /** Returns the decoded text of the picture at the path, or null. */
    protected abstract String processBitmapData(String picturePath);
}
