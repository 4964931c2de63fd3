package net.quaritor.mobicontrol.ftp;

import com.google.inject.Inject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;

import net.quaritor.mobicontrol.logging.Logger;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

/**
 * Downloads "ftp://[user[:password]@]host[:port]/path" in binary passive mode; without a user the
 * login is anonymous.
 */
public class FtpDownloadManager implements FileDownloader {

    private static final String ANONYMOUS = "anonymous";
    private static final String CHARSET = "UTF-8";

    private final Logger logger;

    @Inject
    public FtpDownloadManager(final Logger logger) {
        this.logger = logger;
    }

    @Override
    public synchronized boolean download(final String url, final String localPath) {
        final FTPClient client = new FTPClient();
        OutputStream out = null;
        try {
            final URI uri = new URI(url);
            // getPort returns -1 when the URL gives no port, and the client's default port is used
            // then.
            if (uri.getPort() > 0) {
                client.connect(uri.getHost(), uri.getPort());
            } else {
                client.connect(uri.getHost());
            }
            // A refused greeting ends the call before login; the finally block still disconnects.
            if (!FTPReply.isPositiveCompletion(client.getReplyCode())) {
                logger.errorFormat("[FtpDownloadManager][download] server refused the connection: %s", client.getReplyString());
                return false;
            }
            // Without user info the login is anonymous with an empty password.
            String user = ANONYMOUS;
            String password = "";
            // Raw user info keeps percent escapes, so the split on the first colon happens before
            // decoding: "bob%3Ax:pw" gives user "bob:x" and password "pw". URLDecoder also turns
            // '+' into a space.
            final String userInfo = uri.getRawUserInfo();
            if (userInfo != null) {
                final int colon = userInfo.indexOf(':');
                user = URLDecoder.decode(colon < 0 ? userInfo : userInfo.substring(0, colon), CHARSET);
                password = colon < 0 ? "" : URLDecoder.decode(userInfo.substring(colon + 1), CHARSET);
            }
            if (!client.login(user, password)) {
                logger.errorFormat("[FtpDownloadManager][download] login failed for %s", user);
                return false;
            }
            // Passive mode and binary type are set after login and before the transfer; binary
            // keeps the bytes unchanged.
            client.enterLocalPassiveMode();
            client.setFileType(FTP.BINARY_FILE_TYPE);
            final File localFile = new File(localPath);
            final File parent = localFile.getParentFile();
            // The mkdirs result is ignored; a parent that still does not exist surfaces as an
            // IOException from FileOutputStream.
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            out = new FileOutputStream(localFile);
            // When the retrieve fails, whatever was written to localPath is left in place.
            final boolean result = client.retrieveFile(uri.getPath(), out);
            if (!result) {
                logger.errorFormat("[FtpDownloadManager][download] failed to get %s: %s", uri.getPath(), client.getReplyString());
            }
            client.logout();
            return result;
        } catch (URISyntaxException e) {
            logger.errorFormat("[FtpDownloadManager][download] invalid url %s", url, e);
            return false;
        } catch (IOException e) {
            logger.error("[FtpDownloadManager][download] transfer failed", e);
            return false;
        } finally {
            // The stream is closed before the disconnect, and both run on every path, including
            // the early returns.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    logger.error("[FtpDownloadManager][download] failed to close the file", e);
                }
            }
            if (client.isConnected()) {
                try {
                    client.disconnect();
                } catch (IOException e) {
                    logger.error("[FtpDownloadManager][download] failed to disconnect", e);
                }
            }
        }
    }
}
