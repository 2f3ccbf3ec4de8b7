// Stand-in for the FastBle library's error type (not served by the registry): only what this app calls.
package com.clj.fastble.exception;

public class BleException {

    private final String description;

    public BleException(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return "BleException{description='" + description + "'}";
    }
}
