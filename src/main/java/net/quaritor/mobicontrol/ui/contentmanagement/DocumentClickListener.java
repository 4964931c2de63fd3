/*
 * Callback for a tap on a document's details control, giving the item and its position.
 */
package net.quaritor.mobicontrol.ui.contentmanagement;

import net.quaritor.mobicontrol.contentmgmt.ContentInfo;

public interface DocumentClickListener {
    void onDocumentDetailsClick(final ContentInfo contentInfo, final int position);
}
