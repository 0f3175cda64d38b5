package je.salixmonitor360.companion;

public final class BuildConfig {
    public static final String APPLICATION_ID = "je.salixmonitor360.companion";
    public static final String VERSION_NAME = "0.8.20";
    public static final int VERSION_CODE = 107;
    public static final boolean DEBUG = false;
    public static final String BUILD_TYPE = "release";
}
