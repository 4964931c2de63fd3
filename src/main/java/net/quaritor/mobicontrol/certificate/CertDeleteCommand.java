/*
 * Takes script arguments holding an issuer name and a serial number, each after a flag matched
 * without regard to case, and asks the certificate manager to delete that certificate. If too few
 * arguments are given, or either value ends up empty, it logs an error and returns a failure
 * result without calling the manager.
 */
package net.quaritor.mobicontrol.certificate;

import android.text.TextUtils;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.script.Command;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.util.StringUtils;

public class CertDeleteCommand implements Command {
    public static final String COMMAND_NAME = "certdelete";

    private static final String ISSUER_FLAG = "-issuer";
    private static final String SERIAL_FLAG = "-sn";

    private final CertificateManager certificateManager;
    private final Logger logger;

    @Inject
    CertDeleteCommand(final CertificateManager certificateManager, final Logger logger) {
        this.certificateManager = certificateManager;
        this.logger = logger;
    }

    @Override
    public CommandResult execute(final String[] args) {
        final CommandResult result;

        final int argsLength = args.length;
        // Two arguments are enough to pass this check, for example "-issuer X". The empty-value
        // test below then fails because the serial number is still null.
        if (argsLength < 2) {
            logger.errorFormat("%s command expects two parameters: -issuer <issuer CN> -sn <serial number>", COMMAND_NAME);
            result = CommandResult.failure();
        } else {
            String issuerCn = null;
            String sn = null;

            for (int i = 0; i < argsLength; i++) {
                // a flag given as the last argument has no value and is skipped
                if (ISSUER_FLAG.equalsIgnoreCase(args[i]) && i + 1 < argsLength) {
                    // The pre-increment consumes the value, so it is not read again as a flag. A
                    // repeated flag overwrites the earlier value, so "-sn 01 -sn 02" gives "02".
                    issuerCn = StringUtils.normalize(args[++i]);
                } else if (SERIAL_FLAG.equalsIgnoreCase(args[i]) && i + 1 < argsLength) {
                    sn = args[++i];
                }
            }

            // The manager's boolean result is not used, so success is reported whenever both
            // values are non-empty.
            if (!TextUtils.isEmpty(issuerCn) && !TextUtils.isEmpty(sn))  {
                certificateManager.deleteCertificate(issuerCn, sn);
                result = CommandResult.SUCCESS;
            } else {
                logger.errorFormat("Certificate issuer CN or serial number are not set");
                result = CommandResult.failure();
            }
        }
        return result;
    }
}
