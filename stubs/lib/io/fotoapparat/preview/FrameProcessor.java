// Stand-in for the Fotoapparat camera library (not served by the registry): only what this app calls; receives preview frames.
package io.fotoapparat.preview;

public interface FrameProcessor {

    void process(Frame frame);
}
