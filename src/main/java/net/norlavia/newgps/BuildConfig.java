package net.norlavia.newgps;

/**
 * Build constants; VERSION_NAME and VERSION_CODE match src/main/AndroidManifest.xml.
 */
public final class BuildConfig {
  public static final boolean DEBUG = true;
  public static final String APPLICATION_ID = "net.norlavia.newgps";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0.0";
}
