package hr.fenmera.adeokds;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "hr.fenmera.adeokds.hr";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "AdeoKDShrCloudProd";
  public static final int VERSION_CODE = 6;
  public static final String VERSION_NAME = "6.00";
  // Fields from product flavor: AdeoKDShr
  public static final String FLAVOR_style = "AdeoKDShr";
  // Fields from product flavor: cloudProd
  public static final String FLAVOR_cloudType = "cloudProd";
}
