/*
 * Maps the seek bar's integer progress linearly onto a float range read from the valueFrom and
 * valueTo attributes. getNormalizedValue reads through that mapping, and setValue writes through
 * it.
 */
package ua.in.citybus.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * A seek bar whose progress 0..max stands for a value from android:valueFrom to android:valueTo
 * (the walk radius in metres, the search-history size).
 */
public class CustomSeekBar extends AppCompatSeekBar {

    private final float valueFrom;
    private final float valueTo;

    public CustomSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray values = context.obtainStyledAttributes(attrs,
                new int[]{android.R.attr.valueFrom, android.R.attr.valueTo});
        valueFrom = values.getFloat(0, 0);
        // When the attributes are absent, the range defaults to 0..max, so the value then equals
        // the progress.
        valueTo = values.getFloat(1, getMax());
        values.recycle();
    }

    public float getNormalizedValue() {
        // Example: range 100 to 1000, max 90 and progress 45 give 100 + 900 * 45 / 90 = 550;
        // setValue(550) rounds back to progress 45.
        return valueFrom + (valueTo - valueFrom) * getProgress() / getMax();
    }

    public void setValue(int value) {
        setProgress(Math.round((value - valueFrom) * getMax() / (valueTo - valueFrom)));
    }
}
