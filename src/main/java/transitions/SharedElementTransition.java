/*
 * Combines ChangeBounds and ChangeTransform so a shared view's position, size, scale and rotation
 * animate together.
 */
package transitions;

import androidx.transition.ChangeBounds;
import androidx.transition.ChangeTransform;
import androidx.transition.TransitionSet;

/**
 * Moves and resizes a shared view from its place on the old page to its place on the new one.
 */
public class SharedElementTransition extends TransitionSet {
    public SharedElementTransition() {
        // Together ordering runs both child transitions in parallel rather than one after the
        // other.
        setOrdering(ORDERING_TOGETHER);
        addTransition(new ChangeBounds());
        addTransition(new ChangeTransform());
    }
}
