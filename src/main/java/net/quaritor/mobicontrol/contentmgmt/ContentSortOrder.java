/*
 * Four Comparator constants for ordering content items, each carrying a numeric id from 0 to 3
 * that getID returns. Name order puts folders before files, and date and size orders are
 * ascending.
 */
package net.quaritor.mobicontrol.contentmgmt;

import java.util.Comparator;

public enum ContentSortOrder implements Comparator<ContentInfo> {
	SORT_BY_NAME(0) {
		@Override
		public int compare(final ContentInfo lhs, final ContentInfo rhs) {
			int result;
			if (lhs != null && rhs != null) {
				// Both folders or neither means the items are ordered by name only.
				final boolean bothFolders = rhs.isFolder() && lhs.isFolder();
				final boolean neitherFolder = !rhs.isFolder() && !lhs.isFolder();

				// Folders come first; two folders or two files sort by friendly name
				if (bothFolders || neitherFolder) {
					// Friendly names are lower-cased before comparing, so 'apple' and 'Apple' tie
					// at 0 and 'Zoo' sorts after 'apple'.
					result = lhs.getFriendlyName().toLowerCase().compareTo(rhs.getFriendlyName().toLowerCase());
				} else {
					result = lhs.isFolder() ? -1 : 1;
				}
			} else {
				// If either side is null, the pair counts as equal instead of throwing.
				result = 0;
			}
			return result;
		}
	},
	SORT_BY_DATE(1) {
		@Override
		public int compare(final ContentInfo lhs, final ContentInfo rhs) {
			if(lhs.getModifiedTime() < rhs.getModifiedTime())
			{
				return -1;
			}
			else if(lhs.getModifiedTime() == rhs.getModifiedTime())
			{
				return 0;
			}
			return 1;
		}
	},
	SORT_BY_TYPE(2) {
		@Override
		public int compare(final ContentInfo lhs, final ContentInfo rhs) {
			// Orders by the type name ContentFileTypes returns for each source file, lower-cased
			// on both sides.
			return ContentFileTypes.getTypeName(lhs.getSourceFile()).toLowerCase().compareTo(ContentFileTypes.getTypeName(rhs.getSourceFile()).toLowerCase());
		}
	},
	SORT_BY_SIZE(3) {
		@Override
		public int compare(final ContentInfo lhs, final ContentInfo rhs) {
			if(lhs.getFileSize() < rhs.getFileSize())
			{
				return -1;
			}
			else if(lhs.getFileSize() == rhs.getFileSize())
			{
				return 0;
			}
			return 1;
		}
	};

	private int id;
	ContentSortOrder(int id)
	{
		this.id = id;
	}

    public int getID(){
        return this.id;
    }
}
