// Stand-in for BGAQRCode's QRCodeView: back-camera preview whose frames a subclass decodes.
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

public abstract class QRCodeView extends FrameLayout implements Camera.PreviewCallback, SurfaceHolder.Callback {
    private static final int DARK_LUMA = 60;

    private final SurfaceView mSurfaceView;
    private final ScanBoxView mScanBoxView;
    private Camera mCamera;
    private Delegate mDelegate;
    private boolean mSpotting;
    private boolean mDark;

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSurfaceView = new SurfaceView(context);
        mSurfaceView.getHolder().addCallback(this);
        addView(mSurfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mScanBoxView = new ScanBoxView(context);
        mScanBoxView.setVisibility(INVISIBLE);
        addView(mScanBoxView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Returns the decoded text of an NV21 frame, or null. */
    protected abstract String processData(byte[] data, int width, int height);

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    public ScanBoxView getScanBoxView() {
        return mScanBoxView;
    }

    public void startCamera() {
        if (mCamera != null) {
            return;
        }
        try {
            mCamera = openBackCamera();
        } catch (RuntimeException e) {
            mCamera = null;
        }
        if (mCamera == null) {
            if (mDelegate != null) {
                mDelegate.onScanQRCodeOpenCameraError();
            }
            return;
        }
        showPreview();
        if (mSpotting) {
            mCamera.setPreviewCallback(this);
        }
    }

    public void startSpot() {
        mSpotting = true;
        if (mCamera != null) {
            mCamera.setPreviewCallback(this);
        }
    }

    public void startSpotAndShowRect() {
        mScanBoxView.setVisibility(VISIBLE);
        startSpot();
    }

    public void stopSpot() {
        mSpotting = false;
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
        }
    }

    public void stopCamera() {
        stopSpot();
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
        mScanBoxView.setVisibility(INVISIBLE);
    }

    public void onDestroy() {
        stopCamera();
        mDelegate = null;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (!mSpotting || mDelegate == null) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        int pixels = size.width * size.height;
        if (data == null || data.length < pixels) {
            return;
        }
        long sum = 0;
        for (int i = 0; i < pixels; i++) {
            sum += data[i] & 0xff;
        }
        boolean dark = sum / pixels < DARK_LUMA;
        if (dark != mDark) {
            mDark = dark;
            mDelegate.onCameraAmbientBrightnessChanged(dark);
        }
        // Decoding runs inline on the preview callback's thread, which is the main thread when the
        // camera was opened there, whereas the library hands each frame to a background task.
        String text = processData(data, size.width, size.height);
        if (text != null && mSpotting && mDelegate != null) {
            mDelegate.onScanQRCodeSuccess(text);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (mCamera != null) {
            showPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    private void showPreview() {
        try {
            mCamera.setPreviewDisplay(mSurfaceView.getHolder());
        } catch (java.io.IOException e) {
            // The surface is not ready yet; surfaceCreated sets it.
        }
        mCamera.startPreview();
    }

    private static Camera openBackCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                return Camera.open(i);
            }
        }
        return null;
    }

    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onCameraAmbientBrightnessChanged(boolean isDark);

        void onScanQRCodeOpenCameraError();
    }
}
