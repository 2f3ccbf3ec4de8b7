// Stand-in for the Fotoapparat camera library (not served by the registry): only what this app calls; a result that arrives later.
package io.fotoapparat.result;

public abstract class PendingResult<T> {

    /**
     * The listener runs on the main thread.
     */
    public abstract void whenDone(WhenDoneListener<T> listener);
}
