/*
 * Empty class with no fields or methods, so instances carry no data.
 */
package io.selvonix.lnjk.bean;

public class GetStepBean {
}
