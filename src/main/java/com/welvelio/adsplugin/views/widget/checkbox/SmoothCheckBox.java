/*
 * Draws a round checkbox whose state flips on each performClick, which then redraws it. onDraw
 * sizes everything from the view's smaller side. Example: a 100×60 view gives size 60, stroke 6
 * and circle radius 24, centred at (50, 30).
 */
package com.welvelio.adsplugin.views.widget.checkbox;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round checkbox that toggles on each tap. Checked, it is a disc in the "on" colour with a
 * white tick; unchecked, a ring in the "off" colour.
 */
public class SmoothCheckBox extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path tick = new Path();
    private boolean checked;
    private int colorOn = Color.DKGRAY;
    private int colorOff = Color.LTGRAY;

    public SmoothCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Clickable so that a tap reaches performClick, which does the toggling.
        setClickable(true);
    }

    public boolean isChecked() {
        return checked;
    }

    public void setColorOn(int color) {
        colorOn = color;
        invalidate();
    }

    public void setColorOff(int color) {
        colorOff = color;
        invalidate();
    }

    @Override
    public boolean performClick() {
        // Toggled before super.performClick, so an OnClickListener already sees the new state
        // through isChecked.
        checked = !checked;
        invalidate();
        return super.performClick();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 10f;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        paint.setStrokeWidth(stroke);
        paint.setColor(checked ? colorOn : colorOff);
        paint.setStyle(checked ? Paint.Style.FILL : Paint.Style.STROKE);
        // Radius size/2 − stroke, with the stroke centred on it, keeps the ring half a stroke's
        // width inside the view's edge.
        canvas.drawCircle(cx, cy, size / 2f - stroke, paint);
        if (checked) {
            // The tick is rebuilt on each draw from the current size and drawn with the ring's
            // stroke width, so a resize needs no extra step.
            tick.reset();
            tick.moveTo(cx - size * 0.22f, cy);
            tick.lineTo(cx - size * 0.05f, cy + size * 0.17f);
            tick.lineTo(cx + size * 0.24f, cy - size * 0.15f);
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawPath(tick, paint);
        }
    }
}
