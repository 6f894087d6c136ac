/*
 * Pages report their index to the hosting CitiesActivity each time they resume. They also offer a
 * back hook that returns false unless a subclass overrides it. MainActivity reads getPageIndex to
 * learn which page is showing.
 */
package res;

import androidx.fragment.app.Fragment;

import ua.in.citybus.CitiesActivity;

/**
 * A page of a screen: it tells the host its page number when it shows, and may handle back first.
 */
public abstract class BaseFragment extends Fragment {

    public abstract int getPageIndex();

    /**
     * Returns true when the page handled back itself.
     */
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only a CitiesActivity host is told; under another host the index is just read when
        // asked.
        if (getActivity() instanceof CitiesActivity) {
            ((CitiesActivity) getActivity()).setCurrentPage(getPageIndex());
        }
    }
}
