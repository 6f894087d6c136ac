/*
 * Builds map marker bitmaps in two ways. Static methods paint onto a copy or enlargement of a
 * given bitmap: a filled border circle, a rotated pointer triangle, and a translucent arc whose
 * span grows with an intensity value. An instance inflates a label layout, sets a three-layer ring
 * drawable as its background, measures it to at least the configured size and draws it into a
 * bitmap. Sizing settings live in static fields, so constructing an instance or calling
 * updateScaleAndColor also changes what the static methods draw, and the static methods reuse one
 * shared Paint.
 */
package app.util;

import res.ColorRes;
import res.IdRes;
import res.LayoutRes;
import res.StyleRes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.widget.TextViewCompat;

import java.util.Locale;

public class MarkerIconFactory {

    public static void setSize(int size) {
        MarkerIconFactory.size = size;
    }
    
    public static void setOffsetMultiplier(float offsetMultiplier) {
        MarkerIconFactory.offsetMultiplier = offsetMultiplier;
    }

    public static void setBaseOffset(int baseOffset) {
        MarkerIconFactory.baseOffset = baseOffset;
    }

    /**
     * Screen density is read once when the class loads; strokeWidth is 2 px at density 2 or more
     * and 1 px below, so density 1.5 gives 1.
     */
    private final static float density = UiUtils.getDensity(null);
    private final static int strokeWidth = density >= 2 ? 2 : 1;

    private static float scale = 2.5f;
    /**
     * Ring width in pixels, kept as ceil(scale * density): 2.5 at density 2 gives 5; init and
     * updateScaleAndColor recompute it whenever scale changes.
     */
    private static int padding = (int) Math.ceil(scale * density);
    /**
     * Marker size in dp; getSizePx turns 28 at density 2 into 56 px.
     */
    private static int size = 28;
    private static int baseOffset = 5;
    private static float offsetMultiplier = 2.0f;

    /**
     * Decides whether createBorderedBitmap adds the pointer triangle; being public and static, it
     * applies to all callers at once.
     */
    public static boolean shadow = false;

    /**
     * Created on first use and shared by the static drawing methods; each caller sets alpha, color
     * and style itself because the previous call's settings stay on it.
     */
    private static Paint sharedPaint;
    private ShapeDrawable outerCircle;
    private ShapeDrawable innerCircle;
    private ShapeDrawable bottomCircle;
    private LayerDrawable drawable;
    private ViewGroup container;
    private TextView label;
    private final Context context;

    /**
     * Returns a new bitmap, a copy, or the input itself when no border or pointer is requested and
     * useBitmap is true; in that last case the arc is drawn straight onto the caller's bitmap,
     * which must then be mutable for Canvas to accept it.
     */
    public static Bitmap createMarkerBitmap(Bitmap bitmap, int color, int rotation, float degrees, boolean withBorder, boolean useBitmap, boolean shadow, int padding, int stroke) {
        Bitmap result = bitmap;

        Paint paint = getPaint2();
        paint.setAlpha(255);
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);

        // With a border the output grows by ceil(density) on each side: a 40 px bitmap at density
        // 2 gives shift 22 and a 44 px square.
        int borderSize = withBorder ? (int) Math.ceil(density) : 0;
        float shift = bitmap.getWidth() / 2.0f + borderSize;
        float x = shift;
        float y = shift;
        Canvas canvas;

        if (shadow) {
            // enlarge the bitmap so the rotated pointer triangle fits
            double rot = rotation;
            float sn = (float) Math.sin(Math.toRadians(rot));
            float cs = (float) Math.cos(Math.toRadians(rot));
            float cornerDistance = shift * 1.4142135f;
            float outscale_sin = (float) Math.sin(Math.toRadians(rotation - 45));
            float outscale_cos = (float) Math.sin(Math.toRadians(rotation + 45));
            // The triangle tip sits shift * sqrt 2 from the center, so an axis grows only when its
            // component times sqrt 2 exceeds 1; at rotation 0 with shift 20, x stays 20 and y
            // grows by ceil(0.414 * 20) = 9, giving a 40 x 58 canvas with the tip at y 0.72.
            x += (float) Math.ceil(Math.max(Math.abs(sn) * 1.4142135f - 1, 0) * shift);
            y += (float) Math.ceil(Math.max(Math.abs(cs) * 1.4142135f - 1, 0) * shift);
            result = Bitmap.createBitmap((int) (x * 2), (int) (y * 2), Bitmap.Config.ARGB_8888);
            canvas = new Canvas(result);
            Path path = new Path();
            // The path runs from the tip to two base points beside the center; in the example
            // above they are about (5.9, 14.9) and (34.1, 14.9), and the triangle is painted
            // before the bitmap so the bitmap sits over its base.
            path.moveTo(x + sn * cornerDistance, y - cs * cornerDistance);
            path.lineTo(x + outscale_sin * shift, y - outscale_cos * shift);
            path.lineTo(x + outscale_cos * shift, y + outscale_sin * shift);
            path.close();
            canvas.drawPath(path, paint);
        } else {
            if (withBorder) {
                int size = (int) (shift * 2);
                result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            } else if (!useBitmap) {
                result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            }

            canvas = new Canvas(result);
        }

        // Top-left corner for the source bitmap: the border width with a border, or the growth
        // margin with the pointer, such as (0, 9) in the example above.
        float fx = x - shift + borderSize;
        float fy = y - shift + borderSize;

        if (withBorder) {
            canvas.drawCircle(x, y, shift, paint);
        }

        if (withBorder || shadow) {
            // Without border or pointer the result already holds the source pixels, so nothing is
            // redrawn.
            canvas.drawBitmap(bitmap, fx, fy, null);
        }

        if (degrees > 0) {
            // The arc is inset by half the ring width plus the stroke so the thick stroke stays
            // inside the canvas; padding 5 and stroke 2 give 4.5.
            float offset = (float) padding / 2 + stroke;
            RectF rectF = new RectF(fx + offset, fy + offset, canvas.getWidth() - fx - offset, canvas.getHeight() - fy - offset);
            // Canvas angles start at three o'clock and run clockwise, so subtracting 90 centers
            // the arc on the rotation measured from the top; rotation 0 with 25 degrees starts at
            // -102.5.
            float startAngle = rotation - 90 - degrees / 2;

            paint.setColor(color);
            // An alpha of 204 out of 255 leaves the arc about 80 percent opaque.
            paint.setAlpha(204);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(padding + 1);

            canvas.drawArc(rectF, startAngle, degrees, false, paint);
        }

        return result;
    }

    public static Bitmap createBorderedBitmap(
            Bitmap bitmap,
            int color,
            int rotation,
            int vehicleIntensity,
            boolean withBorder,
            boolean useBitmap) {
        // The arc span grows linearly with intensity: baseOffset 5, multiplier 2 and intensity 10
        // give 25 degrees.
        float degrees = baseOffset + vehicleIntensity * offsetMultiplier;
        return createMarkerBitmap(bitmap, color, rotation, degrees, withBorder, useBitmap, shadow, padding, strokeWidth);
    }

    /**
     * Draws the bitmap on a colored disc reaching ceil(density) beyond it on every side, so a 40
     * px bitmap at density 2 gives 44 px; only the width sets the size, so the result is square.
     */
    public static Bitmap createCircleBitmap(Bitmap bitmap, int color) {
    	int p = (int) Math.ceil(density);
        int size = bitmap.getWidth() + p * 2;
        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);

        Paint paint = getPaint2();
        paint.setAlpha(255);
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);

        float shift = size / 2.0f;
        canvas.drawCircle(shift, shift, shift, paint);
    	canvas.drawBitmap(bitmap, p, p, paint);

        return result;
    }

    public static Bitmap createPointerBitmap(Bitmap bitmap, int color, int rotation) {
        // Pointer only: degrees 0 skips the arc, and no border is drawn.
        return createMarkerBitmap(bitmap, color, rotation, 0, false, false, true, 0, 1);
    }

    /**
     * Measures the label layout unconstrained; if it is narrower than getSizePx it is measured
     * again at exactly that size, so 40 px of content with a 56 px minimum becomes 56, and it is
     * laid out as a square sized by the width.
     */
    private int measureSize() {
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        container.measure(spec, spec);
        int size = container.getMeasuredWidth();

        int sizePx = getSizePx();
        if (size < sizePx) {
            size = sizePx;
            container.measure(
                    View.MeasureSpec.makeMeasureSpec(sizePx, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(sizePx, View.MeasureSpec.EXACTLY)
            );
        }

        container.layout(0, 0, size, size);
        return size;
    }

    private static Paint getPaint2() {
        if (sharedPaint == null) {
            sharedPaint = new Paint();
            sharedPaint.setAntiAlias(true);
        }

        return sharedPaint;
    }

    /**
     * Three stacked ovals: a colored outer disc, a white disc inset by strokeWidth, and a colored
     * disc inset by padding + strokeWidth, so a white ring of width padding shows between colored
     * edges; strokeWidth 2 and padding 5 give insets 2 and 7. It reads the static padding, so that
     * must be set first.
     */
    private LayerDrawable createLayerDrawable(int colorIndex) {
        int color = getColor(colorIndex);

        OvalShape ovalShape = new OvalShape();
        outerCircle = new ShapeDrawable(ovalShape);
        outerCircle.getPaint().setColor(color);

        ovalShape = new OvalShape();
        innerCircle = new ShapeDrawable(ovalShape);
        innerCircle.getPaint().setColor(Color.WHITE);


        ovalShape = new OvalShape();
        bottomCircle = new ShapeDrawable(ovalShape);
        bottomCircle.getPaint().setColor(color);

        int borderWidth = padding + strokeWidth;

        Drawable[] drawables = new Drawable[3];
        drawables[0] = outerCircle;
        drawables[1] = innerCircle;
        drawables[2] = bottomCircle;

        LayerDrawable layerDrawable = new LayerDrawable(drawables);
        layerDrawable.setLayerInset(1, strokeWidth, strokeWidth, strokeWidth, strokeWidth);
        layerDrawable.setLayerInset(2, borderWidth, borderWidth, borderWidth, borderWidth);

        return layerDrawable;
    }

    /**
     * Needs the container from init; draws it into a transparent bitmap of the measured square
     * size.
     */
    private Bitmap renderBitmap() {
        int size = measureSize();

        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.TRANSPARENT);

        Canvas canvas = new Canvas(bitmap);
        container.draw(canvas);

        return bitmap;
    }

    /**
     * Order matters: the statics come first because createLayerDrawable and the label padding read
     * padding, and the drawable and label must exist before applyMarkerStyle sets the background
     * and text style. The statics are shared, so a new instance changes every other one.
     */
    private void init(int size, float scale, float offsetMultiplier, int baseOffset, boolean shadow) {
        MarkerIconFactory.scale = scale;
        MarkerIconFactory.padding = (int) Math.ceil(scale * density);
        MarkerIconFactory.size = size;
        MarkerIconFactory.offsetMultiplier = offsetMultiplier;
        MarkerIconFactory.baseOffset = baseOffset;
        MarkerIconFactory.shadow = shadow;

        drawable = createLayerDrawable(0);

        container = (ViewGroup) LayoutInflater.from(context).inflate(LayoutRes.marker_view, null);
        label = container.findViewById(IdRes.marker_text);
        // Keeps the text inside the inner colored disc: 5 + 2 + 1 = 8 px.
        int p = padding + strokeWidth + 1;
        label.setPadding(p, p, p, p);

        applyMarkerStyle(0);

        measureSize();
    }

    public MarkerIconFactory(Context context) {
        this.context = context;
        init(
                AppPreferences.getMarkerSize(),
                AppPreferences.getMarkerRingWidth(),
                AppPreferences.getMarkerSpeedMultiplier(),
                AppPreferences.getMarkerZeroSpeedAngle(),
                AppPreferences.isMarkerPointerEnabled()
        );
    }

    public MarkerIconFactory(Context context, int size, float scale, float offsetMultiplier, int baseOffset, boolean shadow) {
        this.context = context;
        init(size, scale, offsetMultiplier, baseOffset, shadow);
    }

    public int getSizePx() {
        return (int) (size * density);
    }

    /**
     * Negative indices fall back to markerColor0; others resolve by resource name, so 3 looks up
     * the color markerColor3.
     */
    public int getColor(int colorIndex) {
        int colorId = colorIndex < 0 ? ColorRes.markerColor0 : UiUtils.getResourceId(
                context,
                String.format(Locale.US, "markerColor%d", colorIndex),
                "color"
        );

        return ContextCompat.getColor(context, colorId);
    }

    public Bitmap createIcon(CharSequence text) {
        return createIconWithColor(text, Color.WHITE);
    }

    public Bitmap createIconWithColor(CharSequence text, int appearanceColor) {
        // The appearance color tints both the white ring layer and the text.
        innerCircle.getPaint().setColor(appearanceColor);

        if (label != null) {
            label.setText(text);
            label.setTextColor(appearanceColor);

            // Auto-size upper bound in dp (unit 1): size 28 and scale 2.5 give (28 - 5) * 0.6 =
            // 13.8, truncated to 13, with 6 as the floor; text shrinks down to 5 in steps of 1.
            int maxTextSize = Math.max(6, (int) ((size - scale * 2) * 0.6f));
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(label, 5, maxTextSize, 1, 1);
        }

        return renderBitmap();
    }

    /**
     * Recolors the two colored layers and sets the drawable as the background again so the
     * container shows it.
     */
    public void setColor2(int color) {
        bottomCircle.getPaint().setColor(color);
        outerCircle.getPaint().setColor(color);

        ViewCompat.setBackground(container, drawable);
    }

    /**
     * Rebuilds the drawable, so the inner ring turns white again until the next
     * createIconWithColor; the new scale is static and also reaches createBorderedBitmap.
     */
    public void updateScaleAndColor(float scale, int colorIndex) {
        MarkerIconFactory.scale = scale;
        MarkerIconFactory.padding = (int) Math.ceil(scale * density);
        int p = padding + strokeWidth + 1;
        label.setPadding(p, p, p, p);

        drawable = createLayerDrawable(colorIndex);
        ViewCompat.setBackground(container, drawable);
    }

    public void applyMarkerStyle(int directionId) {
        // Colors cycle every 12 directions, so 14 gives markerColor2; a negative id keeps a
        // negative remainder and therefore uses markerColor0.
        int color = getColor(directionId % 12);

        setColor2(color);
        TextViewCompat.setTextAppearance(label, StyleRes.AppTheme_MarkerLabel);
    }
}
