// Stand-in for the Fotoapparat camera library (not served by the registry): only what this app calls; a sink for the camera's log lines.
package io.fotoapparat.log;

public interface Logger {

    void log(String message);
}
