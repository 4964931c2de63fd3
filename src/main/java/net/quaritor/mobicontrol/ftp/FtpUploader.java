package net.quaritor.mobicontrol.ftp;

import com.google.inject.Inject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import net.quaritor.comm.AgentConstants;
import net.quaritor.mobicontrol.logging.Logger;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

/**
 * Sends a file to the support FTP host, anonymously, in binary passive mode.
 */
public class FtpUploader implements FileUploader {

    private static final String ANONYMOUS = "anonymous";

    private final Logger logger;

    @Inject
    public FtpUploader(final Logger logger) {
        this.logger = logger;
    }

    @Override
    public synchronized boolean upload(final String localPath, final String remoteName) {
        final FTPClient client = new FTPClient();
        InputStream in = null;
        try {
            // Always uses the fixed support host on the default port; this uploader takes no URL.
            client.connect(AgentConstants.SUPPORT_FTP_HOST);
            // Login is tried only after a positive greeting; either failure logs the last server
            // reply.
            if (!FTPReply.isPositiveCompletion(client.getReplyCode()) || !client.login(ANONYMOUS, "")) {
                logger.errorFormat("[FtpUploader][upload] server refused: %s", client.getReplyString());
                return false;
            }
            client.enterLocalPassiveMode();
            client.setFileType(FTP.BINARY_FILE_TYPE);
            in = new FileInputStream(localPath);
            // A false result is returned without logging the server reply, unlike a refused
            // connection.
            final boolean result = client.storeFile(remoteName, in);
            client.logout();
            return result;
        } catch (IOException e) {
            logger.error("[FtpUploader][upload] transfer failed", e);
            return false;
        } finally {
            // Close and disconnect errors are swallowed so that they never change the returned
            // result.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                    // nothing left to do
                }
            }
            if (client.isConnected()) {
                try {
                    client.disconnect();
                } catch (IOException ignored) {
                    // nothing left to do
                }
            }
        }
    }
}
