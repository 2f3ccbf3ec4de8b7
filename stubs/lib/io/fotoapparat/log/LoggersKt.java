// Stand-in for the Fotoapparat camera library (not served by the registry): only what this app calls; loggers to logcat, to a file, or to several.
package io.fotoapparat.log;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class LoggersKt {

    public static Logger logcat() {
        return new Logger() {
            @Override
            public void log(String message) {
                Log.d("Fotoapparat", message);
            }
        };
    }

    /**
     * Appends each line to fotoapparat.log in the app's external files folder (internal if there
     * is none).
     */
    public static Logger fileLogger(Context context) {
        File dir = context.getExternalFilesDir(null);
        final File file = new File(dir != null ? dir : context.getFilesDir(), "fotoapparat.log");
        return new Logger() {
            @Override
            public void log(String message) {
                try (FileWriter writer = new FileWriter(file, true)) {
                    writer.write(message + "\n");
                } catch (IOException e) {
                    Log.w("Fotoapparat", "log file not written", e);
                }
            }
        };
    }

    public static Logger loggers(final Logger... loggers) {
        return new Logger() {
            @Override
            public void log(String message) {
                for (Logger logger : loggers) {
                    logger.log(message);
                }
            }
        };
    }
}
