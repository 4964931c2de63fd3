/*
 * The three actions EmailPolicyProcessor can run across the email processors.
 */
package net.quaritor.mobicontrol.email;

enum EmailOperation {
    APPLY, WIPE, ROLLBACK
}
