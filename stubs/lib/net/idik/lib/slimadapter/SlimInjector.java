// Stand-in for the SlimAdapter library (not served by the registry): only what this app calls.
package net.idik.lib.slimadapter;

import net.idik.lib.slimadapter.viewinjector.IViewInjector;

/**
 * Binds one data item of type T into its row through the injector.
 */
public interface SlimInjector<T> {
    void onInject(T data, IViewInjector injector);
}
