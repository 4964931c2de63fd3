/*
 * Lists the stages of a catalog download-and-install task, each tied to a fixed integer from 1 to
 * 10 for conversion with toInt() and fromInt().
 */
package net.quaritor.mobicontrol.ui;

public enum CatalogTaskState {
    INIT(1),
    DOWNLOAD_CANCELED(2),
    DOWNLOAD_ERROR(3),
    DOWNLOAD_END(4),
    DOWNLOAD_PROGRESS(5),
    DOWNLOAD_START(6),
    INSTALLING(7),
    INSTALLED(8),
    INSTALL_FAILED(9),
    END(10);

    private final int val;

    CatalogTaskState(int val) {
        this.val = val;
    }

    public int toInt() {
        return val;
    }

    public static CatalogTaskState fromInt(int val) {
        // Linear scan of all constants; any value outside 1 to 10, such as 0 or 11, gets no match
        // and throws IndexOutOfBoundsException.
        for (CatalogTaskState state : CatalogTaskState.values()) {
            if (val == state.toInt())
                return state;
        }

        throw new IndexOutOfBoundsException(String.format("CatalogTask cannot convert value [%d] to enum", val));
    }
}
