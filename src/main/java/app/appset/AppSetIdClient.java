/*
 * Declares access to an app set ID as a Task, plus its scope and listener registration.
 */
package app.appset;

import com.google.android.gms.tasks.Task;

public interface AppSetIdClient {
    Task<String> getAppSetIdTask();

    String getScope();

    void addListener(AppSetIdListener listener);

    interface AppSetIdListener {
    }
}
