/*
 * Adds nothing to BaseBean; it is BaseBean under another type name.
 */
package io.selvonix.lnjk.bean;

public class DeviceBean extends BaseBean {
}
