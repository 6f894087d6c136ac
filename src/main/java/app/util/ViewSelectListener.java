/*
 * Callback reporting which view, at which position, was selected.
 */
package app.util;

import android.view.View;

public interface ViewSelectListener {

    void onViewSelected(View v, int pos);
}
