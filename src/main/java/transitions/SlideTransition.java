/*
 * Slide whose edge is fixed once in the constructor from the enter flag: END when entering, START
 * otherwise.
 */
package transitions;

import android.view.Gravity;

import androidx.transition.Slide;

/**
 * Page transition: an entering page slides in from the end edge, a leaving page slides out to the
 * start edge.
 */
public class SlideTransition extends Slide {
    public SlideTransition(boolean enter) {
        super(enter ? Gravity.END : Gravity.START);
    }
}
