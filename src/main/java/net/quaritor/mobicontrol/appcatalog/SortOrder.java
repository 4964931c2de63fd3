package net.quaritor.mobicontrol.appcatalog;

import java.util.Comparator;

/**
 * Identifier for sorted column, and a comparator that is used for sorting items
 */
public enum SortOrder implements Comparator<AppEntry> {
	SORT_BY_NAME(0) {
		@Override
		public int compare(final AppEntry lhs, final AppEntry rhs) {
			// Names are compared case-insensitively, so "alpha" sorts before "Beta".
			return lhs.getName().toLowerCase().compareTo(rhs.getName().toLowerCase());
		}
	},
	SORT_BY_COST(1) {
		@Override
		public int compare(final AppEntry lhs, final AppEntry rhs) {
			// Orders by ascending price.
			return lhs.getPrice() < rhs.getPrice() ? -1 : lhs.getPrice() == rhs.getPrice() ? 0 : 1;
		}
	},
	SORT_BY_INSTALLED(2) {
		@Override
		public int compare(final AppEntry lhs, final AppEntry rhs) {
			// Apps that are not installed sort before installed ones.
			return !lhs.isInstalled() && rhs.isInstalled() ? -1 : lhs.isInstalled() && !rhs.isInstalled() ? 1 : 0;
		}
	},
	SORT_BY_DEVELOPER(3) {
		@Override
		public int compare(final AppEntry lhs, final AppEntry rhs) {
			return lhs.getVendor().toLowerCase().compareTo(rhs.getVendor().toLowerCase());
		}
	};

	/**
	 * This is the value persisted as SortFlag; SORT_BY_NAME's id is the default.
	 */
	private int id;

	SortOrder(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}
}
