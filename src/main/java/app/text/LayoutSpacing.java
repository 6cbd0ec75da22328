package app.text;

/**
 * Shared line and char gaps, stored with the other settings.
 */
public final class LayoutSpacing {
    public static int lineSpacing;
    public static int charSpacing;
}
