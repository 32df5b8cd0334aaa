package general;

/**
 * Class names of the result text views the result bar can build. The app has one, so both
 * styles name it.
 */
public class ResultViewHelper {

    private static final String DEFAULT = "com.talsavia.piping.results.horizontal.DefaultResultTextView";

    public static String getDefaultClassName() {
        return DEFAULT;
    }

    public static String getSecondaryClassName() {
        return DEFAULT;
    }
}
