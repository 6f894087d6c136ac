/*
 * Callback for a click or long click on a view at a list position.
 */
package app.util;

import android.view.View;

public interface ViewEventListener {

    void onItemClick(View v, int pos);

    void onItemLongClick(View v, int pos);
}
