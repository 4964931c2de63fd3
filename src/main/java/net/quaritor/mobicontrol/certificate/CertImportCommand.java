/*
 * Parses the arguments of a certificate import command, fills in defaults, waits briefly, then
 * reads the certificate file and hands its bytes to the certificate manager. execute scans flag
 * and value pairs and resolves the -cert value to a full path through the device environment. When
 * -ctype is absent it infers the type from the file extension, and it defaults the install type to
 * silent and the password to the DEFAULT_PASSWORD constant. installCertificate turns the manager's
 * boolean, or any exception it throws, into a CommandResult.
 */
package net.quaritor.mobicontrol.certificate;

import android.text.TextUtils;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.storage.DeviceEnvironment;
import net.quaritor.mobicontrol.storage.FileSystem;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.script.Command;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.script.CommandMarker;
import net.quaritor.mobicontrol.util.StringUtils;

@CommandMarker
public class CertImportCommand implements Command {
    public static final String PARAM_CERT_IMPORT = "certimport";

    private static final String DEFAULT_PASSWORD = "SOTI";

    /**
     * Pause taken in execute before every install attempt.
     */
    private static final long INSTALL_DELAY_MS = 2000L;

    private static final String CERT_PARAM = "-cert";

    private static final String CERT_TYPE_PARAM = "-ctype";

    private static final String PASSWORD_PARAM = "-pwd";

    private static final String INSTALL_TYPE_PARAM = "-itype";

    /**
     * Resolves the normalized -cert value into the full path that is later read and installed.
     */
    private final DeviceEnvironment certificateStorage;

    /**
     * Supplies the certificate file's bytes through readBytes.
     */
    private final FileSystem certificateInstaller;

    /**
     * Performs the actual install and reports success as a boolean.
     */
    private final CertificateManager certificateSettings;

    private final Logger logger;

    @Inject
    CertImportCommand(final DeviceEnvironment certificateStorage, final FileSystem certificateInstaller, final CertificateManager certificateSettings, final Logger logger) {
        this.certificateStorage = certificateStorage;
        this.certificateInstaller = certificateInstaller;
        this.certificateSettings = certificateSettings;
        this.logger = logger;
    }

    @Override
    public CommandResult execute(final String[] args) {
        String certFullPath = null;
        String certType = null;
        String pwd = null;
        String installType = null;
        CommandResult result;

        // A flag and its value count as two elements, so {"-cert", "a.p12"} passes this check
        // while a lone flag fails before any parsing.
        if (args.length < 2) {
            logger.errorFormat("[cert]%s command expects at least two parameters: -cert <filepath>  -ctype <p12|cert> [-pwd <pkcs password>] [-itype <silent|ui>]");
            result = CommandResult.FAILURE;
        } else {
            int count = args.length;

            // Each recognised flag consumes the next element as its value, so the last argument
            // is never read as a flag.
            for (int i = 0; i < count - 1; i++) {
                final String arg = args[i];

                if (CERT_PARAM.equalsIgnoreCase(arg)) {
                    i++;
                    // The raw value is normalized before the device environment turns it into a
                    // full path.
                    final String value = StringUtils.normalizeArgument(args[i]);

                    certFullPath = certificateStorage.getFullPath(value);
                } else if (CERT_TYPE_PARAM.equalsIgnoreCase(arg)) {
                    i++;
                    certType = args[i];
                } else if (PASSWORD_PARAM.equalsIgnoreCase(arg)) {
                    i++;
                    pwd = args[i];
                } else if (INSTALL_TYPE_PARAM.equalsIgnoreCase(arg)) {
                    i++;
                    final String type = args[i];

                    // Only a value equal to silent, ignoring case, selects silent install; any
                    // other value such as "foo" selects UI.
                    if (PendingCertificateStore.SILENT.equalsIgnoreCase(type)) {
                        installType = PendingCertificateStore.SILENT;
                    } else {
                        installType = PendingCertificateStore.UI;
                    }
                }
            }

            // isEmpty covers the null left when no -itype flag was seen.
            if (TextUtils.isEmpty(installType)) {
                // silent installation by default
                installType = PendingCertificateStore.SILENT;
            }

            // Inference runs only without -ctype and tests the lower-cased path's ending:
            // /sdcard/User.CRT gives CERT, x.pfx gives PKCS12, and any other ending leaves the
            // type null so the command fails below.
            if (certType == null && certFullPath != null) {
                final String lcCertFullPath = certFullPath.toLowerCase();
                if (lcCertFullPath.endsWith("cer") || lcCertFullPath.endsWith("crt")) {
                    certType = "CERT";
                } else if (lcCertFullPath.endsWith("pfx") || lcCertFullPath.endsWith("p12")) {
                    certType = "PKCS12";
                }
            }

            // A missing path or a type that could not be inferred ends in FAILURE without reading
            // the file.
            if (certFullPath != null && certType != null) {
                // Without -pwd the fixed default password is passed on, for CERT type as well as
                // PKCS12.
                if (pwd == null) {
                    pwd = DEFAULT_PASSWORD;
                }

                // The sleep blocks the calling thread; if interrupted, a warning is logged and
                // installation still proceeds.
                try {
                    Thread.sleep(INSTALL_DELAY_MS);
                } catch (final InterruptedException e) {
                    logger.warning("[ImportCertificateCommand][execute] Failed to wait before cert installation");
                }

                result = installCertificate(certFullPath, certType, pwd, installType);
            } else {
                logger.errorFormat("[cert]Certificate filename or path are not set");
                result = CommandResult.FAILURE;
            }
        }

        return result;
    }

    /**
     * Reads the whole file and passes the resolved path as the certificate name together with the
     * bytes, type, password and install type. A false return is logged and mapped to FAILURE, and
     * any exception from reading or installing is caught and also becomes FAILURE.
     */
    private CommandResult installCertificate(final String certFileName, final String certType, final String pwd, final String installType) {
        CommandResult result;
        try {
            final byte[] certKey = certificateInstaller.readBytes(certFileName);
            logger.debugFormat("[cert]Importing CERT %s start", certFileName);
            final boolean success = certificateSettings.installCertificate(certFileName, certKey, certType, pwd, installType);
            if (!success) {
                logger.errorFormat("[cert][ImportCertificateCommand][execute] Failed to import certificate %s", certFileName);
            }

            logger.debugFormat("[cert]Importing CERT %s end", certFileName);
            result = success ? CommandResult.SUCCESS : CommandResult.FAILURE;
        } catch (final Exception e) {
            logger.error("[cert]Failed installing certificate", e);
            result = CommandResult.FAILURE;
        }

        return result;
    }
}
