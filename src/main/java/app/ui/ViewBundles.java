/*
 * Gives the dialogs DialogQueue shows a shared bottom sheet base. It adds helpers to close or
 * collapse the sheet, and it tells DialogQueue when its own dialog is gone so the queue can move
 * on. fromView builds the argument bundle describing where the opening view sits.
 */
package app.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import app.util.DialogQueue;
import app.util.UiUtils;

/**
 * Base of the dialogs that DialogQueue shows, one at a time, as bottom sheets; and the helper that
 * starts a dialog's arguments from the view that opened it.
 */
public class ViewBundles extends BottomSheetDialogFragment {

    /**
     * The centre of the clicked view in absolute coordinates and the screen orientation.
     */
    public static Bundle fromView(View view) {
        Bundle args = new Bundle();
        // Integer division halves the width, then the cast truncates. For example, an absolute x
        // of 100 and a width of 51 give 125.
        args.putInt("centerX", (int) (UiUtils.getAbsoluteX(view) + view.getWidth() / 2));
        args.putInt("centerY", (int) (UiUtils.getAbsoluteY(view) + view.getHeight() / 2));
        args.putInt("orientation", view.getResources().getConfiguration().orientation);
        return args;
    }

    public View getContentView() {
        return getView();
    }

    public void close() {
        // Allows closing even after the state was saved, at the cost of not restoring the
        // dismissal.
        dismissAllowingStateLoss();
    }

    public void collapse() {
        // Only a bottom sheet dialog has the sheet; otherwise, or if the sheet is not found,
        // nothing changes.
        if (getDialog() instanceof BottomSheetDialog) {
            FrameLayout sheet = getDialog().findViewById(com.google.android.material.R.id.design_bottom_sheet);
            if (sheet != null) {
                BottomSheetBehavior.from(sheet).setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Only the dialog that DialogQueue showed releases it; the others are not its own.
        if ("managed_dialog".equals(getTag())
                && (getActivity() == null || !getActivity().isChangingConfigurations())) {
            DialogQueue.getInstance().onDialogDismissed();
        }
    }
}
