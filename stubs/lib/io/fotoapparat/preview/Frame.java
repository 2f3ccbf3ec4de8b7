// Stand-in for the Fotoapparat camera library (not served by the registry): only what this app calls; a preview frame.
package io.fotoapparat.preview;

public class Frame {
}
