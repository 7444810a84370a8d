/*
 * Exposes one custom permission name as a compile-time string constant.
 */
package net.norlavia.newgps;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE = "net.norlavia.newgps.permission.JPUSH_MESSAGE";
  }
}
