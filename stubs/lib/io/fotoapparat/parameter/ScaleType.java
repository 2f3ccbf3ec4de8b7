// Stand-in for the Fotoapparat camera library (not served by the registry): only what this app calls; how the preview fills its view.
package io.fotoapparat.parameter;

public enum ScaleType {
    CenterCrop
}
