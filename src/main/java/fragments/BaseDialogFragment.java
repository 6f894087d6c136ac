package fragments;

import androidx.fragment.app.DialogFragment;

/**
 * Base of the app's own dialogs.
 */
public class BaseDialogFragment extends DialogFragment {

    public void closeDialog() {
        dismissAllowingStateLoss();
    }
}
