/*
 * Keeps showcases in a FIFO queue and shows them one at a time over the host. showNext polls one
 * and links it to this sequence so that hiding it calls showNext again. It recurses past any
 * showcase whose show returns false.
 */
package ua.in.citybus.materialshowcaseview;

import android.app.Activity;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Shows its showcases one after another: the next one appears when the previous one is hidden.
 * Showcases already used up (singleUse) are passed over.
 */
public class ShowcaseSequence
{
    private final Activity host;
    private final Queue<RouteGraph> queue = new LinkedList<>();

    public ShowcaseSequence(Activity host)
    {
        this.host = host;
    }

    public void addView(RouteGraph view)
    {
        queue.add(view);
    }

    public void start()
    {
        showNext();
    }

    /** Drops the showcases not yet shown; the one on screen stays until hidden. */
    public void cancel()
    {
        queue.clear();
    }

    void showNext()
    {
        RouteGraph next = queue.poll();
        // An empty queue ends the sequence.
        if(next == null) return;
        next.sequence = this;
        if(!next.show(host)) showNext();
    }
}
