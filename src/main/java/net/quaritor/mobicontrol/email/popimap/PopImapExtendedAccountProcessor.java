/*
 * Subscribes to the POP/IMAP processor and email error topics and leaves all message handling to
 * the shared listener base, configured with PopImapExtendedAccountManager. Through that manager,
 * accounts handled here are created in one call and tracked by field-based reference ids rather
 * than numeric native ids.
 */
package net.quaritor.mobicontrol.email.popimap;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.email.EmailReaderRegistry;
import net.quaritor.mobicontrol.email.popimap.processor.BasePopImapListener;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageTarget;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.pipeline.Pipeline;

import org.jetbrains.annotations.NotNull;

@Subscribe(targets = {
        @MessageTarget(topic = "net.quaritor.mobicontrol.email.popimap.Processor"),
        @MessageTarget(topic = "net.quaritor.mobicontrol.email.error.Processor")
})
public class PopImapExtendedAccountProcessor extends BasePopImapListener {
    @Inject
    public PopImapExtendedAccountProcessor(@NotNull PopImapExtendedAccountManager accountManager,
                                           @NotNull EmailReaderRegistry emailReaderRegistry,
                                           @NotNull Pipeline dispatcher,
                                           @NotNull Logger logger) {
        super(accountManager, emailReaderRegistry, dispatcher, logger);
    }
}
