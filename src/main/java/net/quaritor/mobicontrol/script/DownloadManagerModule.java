/*
 * Adds the "ftp" script command to the shared command map and binds FileDownloader to one
 * FtpDownloadManager per injector.
 */
package net.quaritor.mobicontrol.script;

import com.google.inject.Singleton;
import com.google.inject.multibindings.MapBinder;

import net.quaritor.mobicontrol.annotations.BinderModule;
import net.quaritor.mobicontrol.annotations.Id;
import net.quaritor.mobicontrol.ftp.FileDownloader;
import net.quaritor.mobicontrol.ftp.FtpCommand;
import net.quaritor.mobicontrol.ftp.FtpDownloadManager;

@Id(value = "download_manager")
public class DownloadManagerModule extends BinderModule {
    @Override
    public void configure() {
        bindCommands(getScriptCommandBinder());
        bind(FileDownloader.class).to(FtpDownloadManager.class).in(Singleton.class);
    }

    /**
     * Overridable by subclasses; configure passes it the binder from getScriptCommandBinder().
     */
    protected void bindCommands(MapBinder<String, Command> commands) {
        commands.addBinding("ftp").to(FtpCommand.class).in(Singleton.class);
    }
}
