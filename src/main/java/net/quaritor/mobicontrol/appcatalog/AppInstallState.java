/*
 * Lists the install lifecycle states. Each state pairs a display string resource id with a sort
 * position from 1 to 7 that follows declaration order.
 */
package net.quaritor.mobicontrol.appcatalog;

import net.quaritor.mobicontrol.resources.StringIds;
import net.quaritor.mobicontrol.resources2.StringResourceIds;

public enum AppInstallState {

    DOWNLOAD_FAILED(StringResourceIds.str_cap_download_failed, 1),
    DOWNLOADED(StringResourceIds.str_cap_downloaded, 2),
    DOWNLOADING(StringResourceIds.str_cap_downloading, 3),
    INSTALL(StringResourceIds.str_cap_install, 4),
    /**
     * This state is the only one whose string id comes from StringIds rather than
     * StringResourceIds.
     */
    INSTALL_FAILED(StringIds.str_cap_install_failed, 5),
    INSTALLED(StringResourceIds.str_cap_installed, 6),
    INSTALLING(StringResourceIds.str_cap_installing, 7);

    private int msgId;
    /**
     * Always equals the ordinal plus one; for example, INSTALL has order 4 and ordinal 3.
     */
    private int order;

    AppInstallState(final int msgid, final int order) {
        this.msgId = msgid;
        this.order = order;
    }

    public int getMsgId() {
        return msgId;
    }

    public int getOrder() {
        return order;
    }
}
