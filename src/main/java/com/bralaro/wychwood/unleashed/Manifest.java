/*
 * Holds the name of the app's custom MAPS_RECEIVE permission as a string constant.
 */
package com.bralaro.wychwood.unleashed;

public final class Manifest {
  public static final class permission {
    public static final String MAPS_RECEIVE="com.bralaro.wychwood.unleashed.permission.MAPS_RECEIVE";
  }
}
