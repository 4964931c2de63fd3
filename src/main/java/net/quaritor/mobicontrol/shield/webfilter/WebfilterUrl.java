package net.quaritor.mobicontrol.shield.webfilter;

import com.obdator.engine.UrlClassificationEnum;

/**
 * WebFilter URL representation.
 */
public class WebfilterUrl {
    private final String url;
    private final UrlClassificationEnum classification;
    private final boolean ignoreDomain;

    /**
     * Constructs WebFilterUrl.
     *
     * @param url            URL.
     * @param classification URL classification.
     * @param ignoreDomain   ignore domain flag.
     */
    public WebfilterUrl(final String url, final UrlClassificationEnum classification, final boolean ignoreDomain) {
        this.url = url;
        this.classification = classification;
        this.ignoreDomain = ignoreDomain;
    }

    /**
     * Get URL value.
     *
     * @return URL String.
     */
    public String getUrl() {
        return url;
    }

    /**
     * Get URL classification.
     *
     * @return instance of {@link UrlClassificationEnum}.
     */
    public UrlClassificationEnum getClassification() {
        return classification;
    }

    /**
     * Check the ignore domain flag of this URL
     *
     * @return flag value
     */
    public boolean isIgnoreDomain() {
        return ignoreDomain;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("WebfilterUrl");
        sb.append("{url='").append(url).append('\'');
        sb.append(", classification=").append(classification);
        sb.append(", ignoreDomain=").append(ignoreDomain);
        sb.append('}');
        return sb.toString();
    }
}
