/*
 * Holds one permission name string constant under a nested class.
 */
package com.dortavex.poker;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.dortavex.poker.permission.C2D_MESSAGE";
  }
}
