// Stand-in for BGAQRCode's ScanBoxView: a centred scan box with a tip text under it.
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class ScanBoxView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String mTipText = "将二维码放入框内即可自动扫描";

    /**
     * The box and tip are fixed white and sized from density only; unlike the library, none of its
     * layout attributes for colours, sizes or scan-line animation are read.
     */
    public ScanBoxView(Context context) {
        super(context);
        mPaint.setColor(Color.WHITE);
        mPaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        mPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public String getTipText() {
        return mTipText;
    }

    public void setTipText(String tipText) {
        mTipText = tipText;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float side = Math.min(getWidth(), getHeight()) * 0.6f;
        float left = (getWidth() - side) / 2;
        float top = (getHeight() - side) / 2;
        mPaint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(left, top, left + side, top + side, mPaint);
        mPaint.setStyle(Paint.Style.FILL);
        float y = top + side + mPaint.getTextSize() * 2;
        for (String line : mTipText.split("\n")) {
            canvas.drawText(line, getWidth() / 2f, y, mPaint);
            y += mPaint.getTextSize() * 1.5f;
        }
    }
}
