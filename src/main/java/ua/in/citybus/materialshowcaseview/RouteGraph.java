/*
 * Builds a full-screen tutorial overlay added to the activity's decor view. It dims everything in
 * one layer and then clears a circle or rectangle over the target. Builder sets the fields before
 * showing. show and hide add and remove the view, and hide also records single-use showcases,
 * calls the listener and asks the owning ShowcaseSequence for its next showcase. A global layout
 * listener, registered only while attached, redraws the hole whenever the window lays out, so the
 * hole follows a moving target.
 */
package ua.in.citybus.materialshowcaseview;

import res.IdRes;
import res.LayoutRes;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * One showcase: an overlay on the activity's decor view that dims the screen except around its
 * target (if any) and shows a title, a text, a dismiss button and an optional skip button. With
 * singleUse, hiding it stores status_&lt;id&gt; in the tutorial preferences, and while that value
 * is set it is not shown again.
 */
public class RouteGraph extends FrameLayout
{
    private View target;
    /**
     * padX and padY come from setTargetPadding, and shapePadding from setShapePadding; targetRect
     * widens the hole by both on each side.
     */
    private int padX, padY, shapePadding;
    private boolean rectangle;
    private String singleUseId;
    private SequenceListener listener;
    /**
     * Package-private so ShowcaseSequence can set it just before showing; hide uses it to advance.
     */
    ShowcaseSequence sequence;

    private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Invalidating on every global layout redraws the hole whenever the target moves or resizes.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener relayout = this::invalidate;

    private RouteGraph(Activity activity)
    {
        super(activity);
        // CLEAR mode makes shapes drawn with this paint erase the dimming instead of painting over
        // it.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // Clickable, so touches on the overlay are consumed rather than passed to the views
        // beneath.
        setClickable(true);
        inflate(activity, LayoutRes.tutorial_overlay, this);
        findViewById(IdRes.tutorial_dismiss).setOnClickListener(v -> hide());
    }

    /** Shows it over the activity; false if it is a used-up singleUse showcase. */
    public boolean show(Activity activity)
    {
        // A stored non-zero status marks the showcase as used; hide writes -1, so once an id has
        // been hidden, this returns false from then on.
        if(singleUseId != null && ShowcaseTutorial.getPrefs().getInt("status_" + singleUseId, 0) != 0) return false;
        ((ViewGroup) activity.getWindow().getDecorView()).addView(this);
        // onDisplayed fires only after the view has really been added.
        if(listener != null) listener.onDisplayed(this);
        return true;
    }

    /** Removes it, records a singleUse showcase and tells the listener and the sequence. */
    public void hide()
    {
        // Hiding an overlay that is not attached does nothing, so repeated calls cannot save,
        // notify or advance the sequence twice.
        if(getParent() == null) return;
        detach();
        if(singleUseId != null) ShowcaseTutorial.getPrefs().edit().putInt("status_" + singleUseId, -1).apply();
        if(listener != null) listener.onDismissed(this);
        // The next showcase of a sequence appears only from here, after this one is hidden.
        if(sequence != null) sequence.showNext();
    }

    /** Removes it from the screen without telling anyone. */
    public void detach()
    {
        // Unlike hide, it touches neither the single-use status nor the listener or sequence, so
        // the sequence does not advance.
        if(getParent() != null) ((ViewGroup) getParent()).removeView(this);
    }

    public void setSkipListener(View.OnClickListener skipListener)
    {
        findViewById(IdRes.tutorial_skip).setOnClickListener(skipListener);
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // Added on attach and removed on detach, so a removed overlay leaves no listener on the
        // view tree.
        getViewTreeObserver().addOnGlobalLayoutListener(relayout);
    }

    @Override
    protected void onDetachedFromWindow()
    {
        getViewTreeObserver().removeOnGlobalLayoutListener(relayout);
        super.onDetachedFromWindow();
    }

    /** The texts go to the half of the screen away from the target, or to the middle without one. */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        // Example: a target centred at y 300 on an overlay 1800 px high lies in the top half, so
        // the text block gets BOTTOM gravity.
        RectF hole = targetRect();
        ((LayoutParams) getChildAt(0).getLayoutParams()).gravity = hole == null ? Gravity.CENTER
                : hole.centerY() < getHeight() / 2f ? Gravity.BOTTOM : Gravity.TOP;
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void dispatchDraw(Canvas canvas)
    {
        // The dim colour and the cleared hole share an offscreen layer, so CLEAR erases only the
        // dimming and not the activity beneath. Restoring the layer composites it before the
        // children draw on top.
        int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        canvas.drawColor(0xD9000000);
        RectF hole = targetRect();
        if(hole != null && rectangle) {
            canvas.drawRect(hole, clearPaint);
        } else if(hole != null) {
            // The circle's diameter is the longer side of the padded rect, e.g. a 200 by 80 rect
            // gets radius 100 around its centre.
            canvas.drawCircle(hole.centerX(), hole.centerY(), Math.max(hole.width(), hole.height()) / 2, clearPaint);
        }
        canvas.restoreToCount(layer);
        super.dispatchDraw(canvas);
    }

    /** The target's bounds in this overlay, grown by the target and shape paddings. */
    private RectF targetRect()
    {
        if(target == null) return null;
        int[] at = new int[2], own = new int[2];
        // Both positions are in window coordinates, and their difference places the target inside
        // this overlay. Example: a 50 by 50 target at (100, 400) with the overlay at (0, 0) gives
        // (100, 400, 150, 450); padX 8, padY 4 and shapePadding 10 widen it to (82, 386, 168,
        // 464).
        target.getLocationInWindow(at);
        getLocationInWindow(own);
        RectF rect = new RectF(at[0] - own[0], at[1] - own[1],
                at[0] - own[0] + target.getWidth(), at[1] - own[1] + target.getHeight());
        rect.inset(-padX - shapePadding, -padY - shapePadding);
        return rect;
    }

    /**
     * Builder writes straight into the one RouteGraph made in its constructor, and the text
     * setters apply to its inflated views at once; build returns that same instance.
     */
    public static class Builder
    {
        private final RouteGraph view;

        public Builder(Activity activity)
        {
            view = new RouteGraph(activity);
        }

        public Builder setTarget(View target)
        {
            view.target = target;
            return this;
        }

        public Builder withoutTarget()
        {
            view.target = null;
            return this;
        }

        public Builder setTargetPadding(int x, int y)
        {
            view.padX = x;
            view.padY = y;
            return this;
        }

        public Builder setShapePadding(int padding)
        {
            view.shapePadding = padding;
            return this;
        }

        public Builder withCircleShape()
        {
            view.rectangle = false;
            return this;
        }

        public Builder withRectangleShape()
        {
            view.rectangle = true;
            return this;
        }

        public Builder setTitleText(int resId)
        {
            return setText(IdRes.tutorial_title, resId);
        }

        public Builder setContentText(int resId)
        {
            return setText(IdRes.tutorial_content, resId);
        }

        public Builder setDismissText(int resId)
        {
            return setText(IdRes.tutorial_dismiss, resId);
        }

        public Builder setSkipText(int resId)
        {
            // The skip button becomes visible only when skip text is given.
            view.findViewById(IdRes.tutorial_skip).setVisibility(VISIBLE);
            return setText(IdRes.tutorial_skip, resId);
        }

        public Builder singleUse(String id)
        {
            view.singleUseId = id;
            return this;
        }

        public Builder setListener(SequenceListener listener)
        {
            view.listener = listener;
            return this;
        }

        public RouteGraph build()
        {
            return view;
        }

        private Builder setText(int viewId, int resId)
        {
            ((TextView) view.findViewById(viewId)).setText(resId);
            return this;
        }
    }
}
