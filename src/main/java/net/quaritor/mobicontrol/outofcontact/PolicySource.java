/*
 * Supplies an out-of-contact policy and clears whatever store backs it.
 */
package net.quaritor.mobicontrol.outofcontact;

public interface PolicySource {
    OutOfContactPolicy getPolicy();

    void clear();
}
