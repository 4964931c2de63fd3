/*
 * Single no-argument callback that NitrodeskCommandClient.executeCommand invokes once per
 * execution.
 */
package net.quaritor.mobicontrol.email.exchange.processor;

interface CompletionCallback {

    void onComplete();

}
