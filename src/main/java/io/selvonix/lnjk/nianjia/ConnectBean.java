/*
 * Empty event that NianjiaManager posts on EventBus after a successful connect.
 */
package io.selvonix.lnjk.nianjia;

public class ConnectBean {
}
