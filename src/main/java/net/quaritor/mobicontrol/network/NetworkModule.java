/*
 * Guice module registered under the id "network" that makes FtpUploader the single shared
 * FileUploader for injection.
 */
package net.quaritor.mobicontrol.network;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import net.quaritor.mobicontrol.annotations.Id;
import net.quaritor.mobicontrol.ftp.FileUploader;
import net.quaritor.mobicontrol.ftp.FtpUploader;

@Id("network")
public class NetworkModule extends AbstractModule {

	@Override
	protected void configure() {
		bind(FileUploader.class).to(FtpUploader.class).in(Singleton.class);
	}

}
