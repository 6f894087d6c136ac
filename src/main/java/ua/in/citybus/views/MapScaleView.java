/*
 * Draws a map scale bar whose length is a round number of metres that fits in 100 dp at the
 * current zoom and latitude, with that length written above the line. update takes a camera
 * position, works out metres per screen pixel, picks the round length and stores its pixel width
 * and label in fields, then invalidates; onDraw only reads those two fields. Until the first
 * update call, the width is 0 and the label is empty, so nothing visible is drawn.
 */
package ua.in.citybus.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;

/**
 * Map scale bar: a line of a round length (1, 2 or 5 times a power of ten metres) that fits in
 * 100 dp at the camera's zoom and latitude, with its length written above it.
 */
public class MapScaleView extends View {
    /**
     * One paint serves both the line and the label, so both share the dark grey colour.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private float barWidth;
    private String label = "";

    public MapScaleView(Context context) {
        this(context, null);
    }

    public MapScaleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Density turns dp into physical pixels: the 2 dp stroke, the 12 dp text and the 100 dp
        // limit all scale with it.
        density = getResources().getDisplayMetrics().density;
        paint.setColor(Color.DKGRAY);
        paint.setStrokeWidth(2 * density);
        paint.setTextSize(12 * density);
    }

    public void update(CameraPosition camera) {
        // A 256 dp world tile spans the equator at zoom 0; the span shrinks with cos(latitude).
        double metersPerPixel = 156543.03392 * Math.cos(Math.toRadians(camera.target.latitude))
                / Math.pow(2, camera.zoom) / density;
        // The pixel scale times 100 dp in pixels gives the metres the bar may show. At zoom 15,
        // latitude 0 and density 2 this is about 2.389 m/px, so about 477.7 m.
        double maxMeters = metersPerPixel * 100 * density;
        // Rounds down to a power of ten. For 477.7, log10 is 2.68, floor 2, so 100 m.
        double meters = Math.pow(10, Math.floor(Math.log10(maxMeters)));
        // Tries 5x, then 2x, keeping the largest that still fits. For 477.7, 500 is too long, so
        // 200 is kept.
        if (meters * 5 <= maxMeters) {
            meters *= 5;
        } else if (meters * 2 <= maxMeters) {
            meters *= 2;
        }
        // 200 m / 2.389 m/px is about 83.7 px, always at most 100 dp.
        barWidth = (float) (meters / metersPerPixel);
        // From 1000 m up, the label is whole kilometres, so 2000 gives "2 km".
        label = meters >= 1000 ? Math.round(meters / 1000) + " km" : Math.round(meters) + " m";
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 104 dp of width leaves room beyond the widest 100 dp bar.
        setMeasuredDimension(resolveSize((int) (104 * density), widthMeasureSpec),
                resolveSize((int) (24 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The line sits one stroke width above the bottom edge, so the stroke is not clipped.
        float y = getHeight() - paint.getStrokeWidth();
        canvas.drawLine(0, y, barWidth, y, paint);
        // The text baseline is 4 dp above the line.
        canvas.drawText(label, 0, y - 4 * density, paint);
    }
}
