/*
 * Maps an action to its type's buzz-on-refresh flag, which the manager checks across stored
 * actions.
 */
package net.quaritor.mobicontrol.pendingaction;

import net.quaritor.mobicontrol.util.functional.function.Transformer;

class BuzzOnRefreshPredicate implements Transformer<Boolean, PendingAction> {

  @Override
  public Boolean transform(final PendingAction action) {
    return action.getType().isBuzzOnRefresh();
  }
}
