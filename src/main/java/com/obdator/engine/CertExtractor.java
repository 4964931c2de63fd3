package com.obdator.engine;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Reads the signing certificates of an APK from its META-INF signature blocks. Each Cert carries
 * the block's entry name, the DER bytes of the certificate and their MD5 as hex.
 */
class CertExtractor {

	private CertExtractor() {
	}

	/**
	 * Certificates of an installed package, read from its APK; empty when it can't be read.
	 */
	static ArrayList<Cert> getCerts(Context context, String packageName) {
		try {
			// sourceDir is the installed APK path. A missing package or source gives an empty
			// list.
			String apk = context.getPackageManager().getApplicationInfo(packageName, 0).sourceDir;
			return getCerts(apk);
		} catch (PackageManager.NameNotFoundException e) {
			Logging.d("CertExtractor: package not found " + packageName);
		} catch (NullPointerException e) {
			Logging.d("CertExtractor: no source for " + packageName);
		}
		return new ArrayList<Cert>();
	}

	/**
	 * Certificates of the APK at the path; empty when it can't be read or is not signed.
	 */
	static ArrayList<Cert> getCerts(String apkPath) {
		ArrayList<Cert> certs = new ArrayList<Cert>();
		if (apkPath == null) {
			return certs;
		}
		ZipFile zip = null;
		try {
			zip = new ZipFile(apkPath);
			CertificateFactory factory = CertificateFactory.getInstance("X.509");
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				// Upper-cased only for matching. The Cert keeps the entry name as stored in the
				// APK.
				String name = entry.getName().toUpperCase();
				// Only JAR-style signature blocks in META-INF are read, so an APK without such a
				// block gives an empty list.
				if (!name.startsWith("META-INF/") || !(name.endsWith(".RSA") || name.endsWith(".DSA") || name.endsWith(".EC"))) {
					continue;
				}
				InputStream in = zip.getInputStream(entry);
				try {
					// A block may hold several certificates, and each one becomes its own Cert.
					Collection<? extends Certificate> found = factory.generateCertificates(in);
					for (Certificate certificate : found) {
						byte[] der = certificate.getEncoded();
						certs.add(new Cert(entry.getName(), der, md5Hex(der)));
					}
				} catch (CertificateException e) {
					// Only this block is skipped; the remaining blocks are still read.
					Logging.d("CertExtractor: unreadable signature block " + entry.getName() + " in " + apkPath);
				} finally {
					in.close();
				}
			}
		} catch (IOException e) {
			Logging.d("CertExtractor: unable to read " + apkPath);
		} catch (CertificateException e) {
			// This comes only from CertificateFactory.getInstance, and the list is then empty.
			Logging.e("CertExtractor: no X.509 support", e);
		} finally {
			if (zip != null) {
				try { zip.close(); } catch (IOException e) { /* nothing to do */ }
			}
		}
		return certs;
	}

	private static String md5Hex(byte[] data) {
		try {
			return HashUtils.toHex(MessageDigest.getInstance("MD5").digest(data));
		} catch (NoSuchAlgorithmException e) {
			Logging.e("No such algorithm MD5", e);
			// The Cert then carries a null MD5.
			return null;
		}
	}
}
