package app.text;

/**
 * Key codes of the left and right soft keys, learnt on the soft-key screen and stored with the
 * other settings.
 */
public final class LayoutSpacing {
    public static int leftSoftKey;
    public static int rightSoftKey;
}
