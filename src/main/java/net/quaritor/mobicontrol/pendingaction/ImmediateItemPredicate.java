/*
 * Tests whether an action's type is an immediate item; the manager returns the first such action.
 */
package net.quaritor.mobicontrol.pendingaction;

import net.quaritor.mobicontrol.util.functional.function.Predicate2;

final class ImmediateItemPredicate extends Predicate2<PendingAction> {
  @Override
  public Boolean test(final PendingAction action) {
    return action.getType().isImmediateItem();
  }
}
