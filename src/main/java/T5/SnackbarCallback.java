/*
 * Callback for the nearest-city snackbar. It adds a 60 dp bottom margin to the fragment's list
 * while the snackbar shows and removes it, animated, on dismissal. Any dismissal also stops
 * further nearest-city suggestions.
 */
package T5;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.material.snackbar.Snackbar;

import app.util.UiUtils;

import androidx.transition.TransitionManager;

class SnackbarCallback extends Snackbar.Callback {
    final CitiesFragment fragment;
    final View anchorView;

    SnackbarCallback(final CitiesFragment fragment, final View anchorView) {
        this.fragment = fragment;
        this.anchorView = anchorView;
    }

    @Override
    public void onDismissed(final Snackbar transientBottomBar, final int event) {
        final CitiesViewModel viewModel = CitiesFragment.getViewModel(fragment);
        // Set on every dismissal, whether by the action, a timeout, a swipe or onDestroyView.
        viewModel.canRequest = false;
        // Animates the margin change below; the anchor view must be a ViewGroup for this cast.
        TransitionManager.beginDelayedTransition((ViewGroup) anchorView);

        // The cast requires the list's parent to be a FrameLayout.
        final FrameLayout.LayoutParams lp =
                (FrameLayout.LayoutParams) CitiesFragment.getRecyclerView(fragment).getLayoutParams();
        lp.bottomMargin = 0;
        CitiesFragment.getRecyclerView(fragment).setLayoutParams(lp);
        super.onDismissed(transientBottomBar, event);
    }

    @Override
    public void onShown(final Snackbar sb) {
        final FrameLayout.LayoutParams lp =
                (FrameLayout.LayoutParams) CitiesFragment.getRecyclerView(fragment).getLayoutParams();
        // Converts 60 dp to pixels; at a density of 3.0 this gives 180 px.
        lp.bottomMargin = (int) (60 * UiUtils.getDensity(CitiesFragment.getRecyclerView(fragment).getContext()));
        CitiesFragment.getRecyclerView(fragment).setLayoutParams(lp);
        super.onShown(sb);
    }
}
