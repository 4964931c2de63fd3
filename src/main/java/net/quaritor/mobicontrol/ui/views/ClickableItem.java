/*
 * Defines a titled item whose subclasses supply a Fragment on demand through getFragment.
 */
package net.quaritor.mobicontrol.ui.views;

import android.support.v4.app.Fragment;

public abstract class ClickableItem extends Item {

    protected ClickableItem(String title) {
        super(title);
    }

    public abstract Fragment getFragment();
}
