// Stand-in for the Fotoapparat camera library (not served by the registry): only what this app calls; receives a result, or null on failure.
package io.fotoapparat.result;

public interface WhenDoneListener<T> {

    void whenDone(T result);
}
