/*
 * Describes a web shortcut by its name, URL and icon path, with a one-line text form for storage.
 * serialize joins the three fields with "|", and parse splits them back; parse needs at least a
 * name and a URL. Equality and hashing cover all three fields, so two clips that differ only in
 * icon path count as different.
 */
package net.quaritor.mobicontrol.webclip;

import com.google.common.base.Optional;

import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

public class WebClip {
    private static final String SEPARATOR = "|";
    /**
     * The pipe is escaped because a bare "|" in a regex is an alternation of two empty patterns
     * and would match at every position.
     */
    private static final Pattern SEPARATOR_PATTERN = Pattern.compile("\\" + SEPARATOR);

    private final String name;
    private final String url;
    private final String iconPath;

    WebClip(@NotNull String name, @NotNull String url, @NotNull String iconPath) {
        this.name = name;
        this.url = url;
        this.iconPath = iconPath;
    }

    public static Optional<WebClip> parse(@NotNull String serialized) {
        final Optional<WebClip> result;

        // Pattern.split drops trailing empty strings, so "n|u|" yields two parts and the icon
        // becomes "". An empty input yields one part and gives absent.
        final String[] components = SEPARATOR_PATTERN.split(serialized);
        if (components.length < 2) {
            result = Optional.<WebClip>absent();
        } else {
            final String name = components[0];
            final String url = components[1];
            // Parts beyond the third are ignored.
            final String icon = components.length > 2 ? components[2] : "";

            result = Optional.of(new WebClip(name, url, icon));
        }

        return result;
    }

    public String serialize() {
        // An empty icon path leaves a trailing "|", which parse reads back as "", so the round
        // trip keeps equality.
        return name + SEPARATOR + url + SEPARATOR + iconPath;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getIconPath() {
        return iconPath;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        WebClip webClip = (WebClip) o;

        if (iconPath != null ? !iconPath.equals(webClip.iconPath) : webClip.iconPath != null) {
            return false;
        }
        if (name != null ? !name.equals(webClip.name) : webClip.name != null) {
            return false;
        }
        //noinspection SimplifiableIfStatement
        if (url != null ? !url.equals(webClip.url) : webClip.url != null) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (url != null ? url.hashCode() : 0);
        result = 31 * result + (iconPath != null ? iconPath.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("WebClip{");
        sb.append("name='").append(name).append('\'');
        sb.append(", url='").append(url).append('\'');
        sb.append(", iconPath='").append(iconPath).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
