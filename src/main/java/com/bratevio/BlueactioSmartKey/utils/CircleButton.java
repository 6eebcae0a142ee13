package com.bratevio.BlueactioSmartKey.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.bratevio.BlueactioSmartKey.R;

/**
 * Round button with its label in the middle, drawn in its colour; an open door adds a white ring.
 */
public class CircleButton extends TextView {
    private final Paint circle = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean doorOpen;

    public CircleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setClickable(true);
        circle.setColor(getResources().getColor(R.color.blueactio_blue));
        ring.setColor(getResources().getColor(R.color.accent_color_foreground));
        ring.setStyle(Paint.Style.STROKE);
        ring.setStrokeWidth(8);
    }

    public void setColor(int color) {
        circle.setColor(color);
        invalidate();
    }

    public int getColor() {
        return circle.getColor();
    }

    public void setDoorOpen(boolean doorOpen) {
        this.doorOpen = doorOpen;
        invalidate();
    }

    public boolean isDoorOpen() {
        return doorOpen;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, circle);
        if (doorOpen) {
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius - 12, ring);
        }
        super.onDraw(canvas);
    }
}
