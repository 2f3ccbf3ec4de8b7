/*
 * Holds the app's custom push-receive permission name as a constant.
 */
package io.selvonix.lnjk;

public final class Manifest {

  public static final class permission {
    public static final String MIPUSH_RECEIVE = "com.zenvonia.jkln.permission.MIPUSH_RECEIVE";
  }
}
