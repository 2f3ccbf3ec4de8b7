// Stand-in for the SlimAdapter library (not served by the registry): only what this app calls.
package net.idik.lib.slimadapter.viewinjector;

import android.view.View;

/**
 * Chained setters on the child views of one row, found by id.
 */
public interface IViewInjector {
    IViewInjector text(int id, CharSequence text);

    IViewInjector image(int id, int res);

    IViewInjector background(int id, int res);

    IViewInjector clicked(int id, View.OnClickListener listener);
}
