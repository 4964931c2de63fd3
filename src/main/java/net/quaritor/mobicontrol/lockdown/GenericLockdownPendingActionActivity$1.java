/*
 * Empty package-private class with no members or behaviour.
 */
package net.quaritor.mobicontrol.lockdown;

class GenericLockdownPendingActionActivity$1 {}
