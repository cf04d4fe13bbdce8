// Stand-in for the ornolfr RatingView widget: five solid stars, the first round(rating) filled, the rest in the empty colour.
package com.github.ornolfr.ratingview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class RatingView extends View {
    private static final int STARS = 5;
    private final Paint filled = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint empty = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path star = new Path();
    private float rating;

    public RatingView(Context context) {
        this(context, null);
    }

    /**
     * The attributes reach only View here, so a rating or star styling set in the layout is not
     * applied, unlike the library, which reads its star setup from those attributes.
     */
    public RatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        filled.setColor(0xFFFFB400);
        empty.setColor(0xFFDDDDDD);
    }

    public float getRating() {
        return rating;
    }

    public void setRating(float rating) {
        this.rating = rating;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = Math.round(16 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size * STARS, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getHeight(), getWidth() / (float) STARS);
        int full = Math.round(rating);
        for (int i = 0; i < STARS; i++) {
            starPath(i * size + size / 2, size / 2, size / 2);
            canvas.drawPath(star, i < full ? filled : empty);
        }
    }

    private void starPath(float cx, float cy, float outer) {
        star.reset();
        for (int k = 0; k < 10; k++) {
            double angle = Math.PI * k / 5 - Math.PI / 2;
            float r = k % 2 == 0 ? outer : outer * 0.4f;
            float x = cx + (float) (r * Math.cos(angle));
            float y = cy + (float) (r * Math.sin(angle));
            if (k == 0) star.moveTo(x, y); else star.lineTo(x, y);
        }
        star.close();
    }
}
