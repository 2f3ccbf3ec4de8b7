/*
 * Holds one file path as a public field, set when constructed.
 */
package io.selvonix.lnjk.bean.evnetbus;

public class AuthFaceBean {
    public String path;

    public AuthFaceBean(String path) {
        this.path = path;
    }
}
