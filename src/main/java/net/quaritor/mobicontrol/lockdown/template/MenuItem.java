package net.quaritor.mobicontrol.lockdown.template;

import android.net.Uri;

import org.jetbrains.annotations.NotNull;

import net.quaritor.mobicontrol.util.Preconditions2;

/**
 * Data structure for menu items. This class is immutable, once the object is build the state can not be changed any more.<br>
 * <br>
 * Do not instantiate this class use {@link #create(String, String, String, boolean)} to create an object.<br>
 * <br>
 */
public class MenuItem {

    private static final int SCHEME_SLASHES_LENGTH = 2;

    private static final String HTTPS_SCHEME = "https";

    private static final String HTTP_SCHEME = "http";

    private static final String EMPTY = "";

    private final Uri uri;

    private final String displayName;

    private final String packageName;

    private final boolean autoLaunch;

    MenuItem(@NotNull final String displayName, @NotNull final Uri uri, @NotNull final String packageName,
             final boolean autoLaunch) {
        this.uri = uri;
        this.displayName = displayName;
        this.packageName = packageName;
        this.autoLaunch = autoLaunch;
    }

    /**
     * Creates a new {@link MenuItem}.
     *
     * @param displayName
     *            User-friendly display name. If null, {@link #EMPTY} is used.
     * @param uriString
     *            fully-qualified HTML path or URI string
     * @param packageName
     *            returned by {@link #getImageName()}. If null, {@link #EMPTY} is used.
     * @param shouldAutoLaunchFlag
     *            returned by {@link #isAutoLaunch()}
     * @return the new menu item
     */
    public static MenuItem create(final String displayName, final String uriString, final String packageName, final boolean shouldAutoLaunchFlag) {
        // Only the URI is mandatory. Null display and image names are replaced by EMPTY below, so
        // hashCode never sees a null field.
        Preconditions2.checkNotNull((Object) uriString, "Parameter uriString should not be null.");

        final Uri uri = Uri.parse(uriString);

        String displayNameForCheck = displayName;
        if (displayName == null) {
            displayNameForCheck = EMPTY;
        }

        String packaNameForCheck = packageName;
        if (packageName == null) {
            packaNameForCheck = EMPTY;
        }
        return new MenuItem(displayNameForCheck, uri, packaNameForCheck, shouldAutoLaunchFlag);
    }

    public String getDisplayName() {
        return this.displayName;
    }

    public String getUriString() {
        return this.uri.toString();
    }

    public String getScheme() {
        return this.uri.getScheme();
    }

    public boolean isWebUri() {
        final String scheme = getScheme();
        return HTTP_SCHEME.equals(scheme) || HTTPS_SCHEME.equals(scheme);
    }

    /**
     * Returns the third create argument, which callers fill with an image path.
     */
    public String getImageName() {
        // the image name is kept in the packageName field; not the same as getPackageName()
        return this.packageName;
    }

    public boolean isAutoLaunch() {
        return this.autoLaunch;
    }

    public String getPackageName() {
        return this.uri.getHost();
    }

    /**
     * Cuts the two leading slashes off the scheme specific part.
     *
     * @return scheme specific part without the leading slashes. Example: for <code>//host/path</code> it is
     * <code>host/path</code>
     */
    public String getSchemeSpecificPart() {
        // Assumes the scheme specific part starts with two slashes, as in "//host/path". A part
        // shorter than two characters makes substring throw.
        return this.uri.getSchemeSpecificPart().substring(SCHEME_SLASHES_LENGTH);
    }

    @Override
    public boolean equals(final Object o) {
        if (o instanceof MenuItem) {
            final MenuItem menuItem = (MenuItem)o;

            // Compares the URI by its string form, while hashCode uses Uri.hashCode. Both derive
            // from the same parsed URI.
            return this.isAutoLaunch() == menuItem.isAutoLaunch()
                    && isEqual(this.uri.toString(), menuItem.getUriString())
                    && isEqual(this.displayName, menuItem.getDisplayName())
                    && isEqual(this.packageName, menuItem.getImageName());
        }
        return false;
    }

    @Override
    public int hashCode() {
        final int seed = 37;

        int result = 17;

        // Combines each field as result = 37 * result + fieldHash, starting from 17. This is the
        // usual scheme, so field order matters.
        result = seed * result + this.displayName.hashCode();

        result = seed * result + this.packageName.hashCode();

        result = seed * result + this.uri.hashCode();

        result = seed * result + (isAutoLaunch() ? 1 : 0);
        return result;
    }

    private boolean isEqual(final String expectedValue, final String valueToCheck) {
        // Null-tolerant equality, true when both values are null or both are equal strings.
        return expectedValue != null && expectedValue.equals(valueToCheck) || expectedValue == null && valueToCheck == null;
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append("displayName: ").append(getDisplayName())
                .append(", uri: ").append(getUriString())
                .append(", packageName: ").append(getPackageName())
                .append(", imageName: ").append(getImageName())
                .append(", shouldAutoLaunchFlag: ").append(isAutoLaunch());

        return builder.toString();
    }
}
