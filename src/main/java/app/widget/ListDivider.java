/*
 * Draws thin horizontal dividers between RecyclerView rows. getItemOffsets reserves height pixels
 * below every row, and onDraw paints a bar into that gap under each attached child except the
 * lowest. Each bar spans the list's width minus its padding and the two insets.
 */
package app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A one-dp line under every row but the last, inset from the left and right by the given pixels.
 */
public class ListDivider extends RecyclerView.ItemDecoration {
    private final Paint paint = new Paint();
    private final int insetLeft;
    private final int insetRight;
    private final int height;

    public ListDivider(Context context, int insetLeft, int insetRight) {
        this.insetLeft = insetLeft;
        this.insetRight = insetRight;
        // One dp rounded to whole pixels and never below 1, e.g. density 2.75 gives 3 px and 0.75
        // gives 1.
        height = Math.max(1, Math.round(context.getResources().getDisplayMetrics().density));
        paint.setColor(0x1F000000);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        outRect.set(0, 0, 0, height);
    }

    @Override
    public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Stops one short of getChildCount, so the last laid-out child gets the reserved space but
        // no line.
        for (int i = 0; i < parent.getChildCount() - 1; i++) {
            View child = parent.getChildAt(i);
            // Adding translationY keeps the line attached to its row while the row is animating.
            float top = child.getBottom() + child.getTranslationY();
            canvas.drawRect(parent.getPaddingLeft() + insetLeft, top,
                    parent.getWidth() - parent.getPaddingRight() - insetRight, top + height, paint);
        }
    }
}
