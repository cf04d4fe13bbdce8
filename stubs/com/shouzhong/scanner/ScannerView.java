// Stand-in for the ID-card scanner library's ScannerView: reads the card's data from a QR code
// (JSON with cardNumber and name) in back-camera frames, decoded with the served zxing core.
package com.shouzhong.scanner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ScannerView extends RelativeLayout implements Camera.PreviewCallback, SurfaceHolder.Callback {
    private final SurfaceView mSurfaceView;
    private final QRCodeReader mReader = new QRCodeReader();
    private IViewFinder mViewFinder;
    private boolean mSaveBmp;
    private boolean mEnableIdCard;
    private Callback mCallback;
    private Camera mCamera;
    private boolean mDone;

    public ScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSurfaceView = new SurfaceView(context);
        mSurfaceView.getHolder().addCallback(this);
        addView(mSurfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewFinder(IViewFinder viewFinder) {
        if (mViewFinder instanceof View) {
            removeView((View) mViewFinder);
        }
        mViewFinder = viewFinder;
        if (viewFinder instanceof View) {
            addView((View) viewFinder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public void setSaveBmp(boolean saveBmp) {
        mSaveBmp = saveBmp;
    }

    public void setEnableIdCard(boolean enableIdCard) {
        mEnableIdCard = enableIdCard;
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    public void onResume() {
        if (mCamera != null) {
            return;
        }
        mDone = false;
        try {
            mCamera = openBackCamera();
        } catch (RuntimeException e) {
            mCamera = null;
        }
        if (mCamera == null) {
            return;
        }
        showPreview();
        mCamera.setPreviewCallback(this);
    }

    public void onPause() {
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (mDone || !mEnableIdCard || mCallback == null) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        if (data == null || data.length < size.width * size.height) {
            return;
        }
        Rect area = scanArea(size.width, size.height);
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                area.left, area.top, area.width(), area.height(), false);
        String text;
        try {
            text = mReader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (ReaderException e) {
            return;
        } finally {
            mReader.reset();
        }
        try {
            // A frame counts only when its QR payload parses as a JSON object holding cardNumber
            // and name, unlike the library, which recognizes the printed card itself.
            JSONObject card = new JSONObject(text);
            if (!card.has("cardNumber") || !card.has("name")) {
                return;
            }
        } catch (JSONException e) {
            return;
        }
        mDone = true;
        camera.setPreviewCallback(null);
        Result result = new Result();
        result.data = text;
        result.path = mSaveBmp ? saveFrame(data, size.width, size.height) : "";
        mCallback.result(result);
    }

    /** The finder's framing rect, scaled from this view's size to the frame's; the whole frame without one. */
    private Rect scanArea(int frameWidth, int frameHeight) {
        Rect frame = new Rect(0, 0, frameWidth, frameHeight);
        Rect rect = mViewFinder == null ? null : mViewFinder.getFramingRect();
        if (rect == null || rect.isEmpty() || getWidth() == 0 || getHeight() == 0) {
            return frame;
        }
        Rect area = new Rect(rect.left * frameWidth / getWidth(), rect.top * frameHeight / getHeight(),
                rect.right * frameWidth / getWidth(), rect.bottom * frameHeight / getHeight());
        return area.intersect(frame) ? area : frame;
    }

    /** Saves the frame's luma as a grey JPEG in the cache dir (YuvImage's encoder is native-only). */
    private String saveFrame(byte[] data, int width, int height) {
        int[] colors = new int[width * height];
        for (int i = 0; i < colors.length; i++) {
            int y = data[i] & 0xff;
            colors[i] = Color.rgb(y, y, y);
        }
        Bitmap bitmap = Bitmap.createBitmap(colors, width, height, Bitmap.Config.ARGB_8888);
        File file = new File(getContext().getCacheDir(), "idcard_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return "";
        } finally {
            bitmap.recycle();
        }
        return file.getAbsolutePath();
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
        } catch (IOException e) {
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
}
