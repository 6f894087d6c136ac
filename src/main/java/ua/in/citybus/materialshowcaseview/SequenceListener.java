/*
 * Callbacks RouteGraph makes right after it is added to the screen and after it is removed by
 * hide.
 */
package ua.in.citybus.materialshowcaseview;

/**
 * Hears a showcase appear and go away.
 */
public interface SequenceListener
{
    void onDisplayed(RouteGraph routeGraph);

    void onDismissed(RouteGraph routeGraph);
}
