/*
 * Holds fixed settings read by ApiClient and the language code: the API base URL, the app version,
 * the API and catalogue versions, and the User-Agent suffix.
 */
package je.salixmonitor360.companion;

public final class AppConfig {
    /**
     * The salix.api.base system property, when set, replaces the default base URL.
     */
    public static final String BASE_URL = System.getProperty("salix.api.base", "https://api.companion.example");
    public static final String APP_VERSION = BuildConfig.VERSION_NAME;
    public static final String COMPANION_API_VERSION = "1.13";
    public static final int TRANSLATION_CATALOGUE_VERSION = 20;
    public static final String USER_AGENT_SUFFIX = " SalixAlertDeskAndroid/" + APP_VERSION;
    public static final String PUBLIC_DOWNLOADS_URL = "https://www.companion.example/downloads";
    public static final String WILLOW_URL = "https://www.vendor.example";
    private AppConfig() { }
}
