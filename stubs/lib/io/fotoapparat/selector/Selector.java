// Stand-in for the Fotoapparat camera library (not served by the registry): only what this app calls; picks one of the values a camera offers.
package io.fotoapparat.selector;

import java.util.Collection;

public interface Selector<T> {

    /**
     * Null when none of the available values fits.
     */
    T select(Collection<T> available);
}
