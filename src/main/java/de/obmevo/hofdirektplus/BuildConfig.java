package de.obmevo.hofdirektplus;

/**
 * Automatisch generierte Klasse mit Build-Konstanten
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "de.obmevo.hofdirektplus";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 337;
  public static final String VERSION_NAME = "3.37";
}
