package net.quaritor.mobicontrol.ui;

/**
 * Implementing this interface let you to display a new items counter.
 */
public interface NewItemCounter {

	/**
	 * Call this method to get count of new items than you want to count.
	 * 
	 * @return count of new items that you want to display.
	 */
	int getNewItemCount();
}
