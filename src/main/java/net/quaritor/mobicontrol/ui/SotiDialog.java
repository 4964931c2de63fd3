/*
 * Holds the two integer dialog result codes; the class is never instantiated.
 */
package net.quaritor.mobicontrol.ui;

/**
 * Dialog result.
 * 
 */
public final class SotiDialog {
    public static final int RESULT_CANCEL = -1;

    public static final int RESULT_OK     = 0;

    private SotiDialog() {
    }
}
