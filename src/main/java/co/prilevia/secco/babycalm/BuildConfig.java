package co.prilevia.secco.babycalm;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "co.prilevia.secco.babycalm";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.15";
  public static final int VERSION_CODE = 15;
  public static final boolean ERROR_LOGGING = true;
}
