/*
 * Adds two ways of closing to the ViewBundles base: this dialog alone, or every DialogFragment in
 * the same parent fragment manager.
 */
package fragments;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import app.ui.ViewBundles;

/**
 * Base of the app's own message dialogs; DialogQueue can show them as its other dialogs.
 */
public class BaseDialogFragment extends ViewBundles {

    public void closeDialog() {
        // The state-loss variant lets the dismissal proceed even after the activity has saved its
        // state, where plain dismiss would throw.
        dismissAllowingStateLoss();
    }

    /**
     * Closes this and every other dialog, so that a dialog opened next is the only one shown.
     */
    public void clearDialogs() {
        for (Fragment fragment : getParentFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment) {
                ((DialogFragment) fragment).dismissAllowingStateLoss();
            }
        }
    }
}
