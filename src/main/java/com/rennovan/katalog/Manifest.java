/*
 * Holds the app's MAPS_RECEIVE permission name as a constant.
 */
package com.rennovan.katalog;

public final class Manifest {
  public static final class permission {
    public static final String MAPS_RECEIVE="com.rennovan.katalog.permission.MAPS_RECEIVE";
  }
}
