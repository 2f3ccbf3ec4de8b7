// Stand-in for the Android-PickerView library (not served by the registry): only what this app calls.
package com.bigkoo.pickerview.listener;

import android.view.View;

/**
 * Receives the inflated custom layout, to find and wire its own views.
 */
public interface CustomListener {
    void customLayout(View v);
}
