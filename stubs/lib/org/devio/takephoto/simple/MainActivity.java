// Stand-in for the TakePhoto library (not served by the registry): only what this app calls; the library's sample screen, which the app names only as a destination; it shows an empty screen.
package org.devio.takephoto.simple;

import android.app.Activity;

public class MainActivity extends Activity {
}
