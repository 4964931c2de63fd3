/*
 * Tests whether an action's type is immediate; any match makes a reminder open the pending action
 * screen.
 */
package net.quaritor.mobicontrol.pendingaction;

import net.quaritor.mobicontrol.util.functional.function.Predicate2;

final class ImmediatePredicate extends Predicate2<PendingAction> {
  @Override
  public Boolean test(final PendingAction action) {
    return action.getType().isImmediate();
  }
}
