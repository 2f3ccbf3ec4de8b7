/*
 * Host hook: fragments report their tag plus string results, or request a switch.
 */
package io.selvonix.lnjk.fragment;

public interface FragmentCallback {
    void callback(String fragType, String... datas);

    void switchFragment(String fragType);
}
