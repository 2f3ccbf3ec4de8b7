// Stand-in for the Android-PickerView library's wheel view (not served by the registry): only what this app calls.
package com.contrarywind.interfaces;

/**
 * An option whose wheel text is getPickerViewText() (other options show their toString()).
 */
public interface IPickerViewData {
    String getPickerViewText();
}
