package general;

/**
 * Which store the app came from. An app installed from Google Play is the international build,
 * whose store hides the content Google Play does not allow.
 */
public class PlatformsHelper {

    private static final String GOOGLE_PLAY = "com.android.vending";

    public static boolean isGooglePlay() {
        return GOOGLE_PLAY.equals(Setting.context.getPackageManager()
                .getInstallerPackageName(Setting.context.getPackageName()));
    }

    public static boolean isInternational() {
        return isGooglePlay();
    }

    public static boolean isPlatformSupported() {
        return !isGooglePlay();
    }
}
