/*
 * Guice configuration for script execution. It binds the parser, the single shared command
 * executor, the file runner and the fallback for unknown commands, and fills the name-to-Command
 * map that DefaultCommandExecutor looks commands up in. A script file flows through
 * ScriptFileRunner, then the bound ScriptParser, then the executor, which resolves each parsed
 * name in this map. A name that does not equal a key goes to the fallback executor instead.
 */
package net.quaritor.mobicontrol.script;

import com.google.inject.Singleton;
import com.google.inject.multibindings.MapBinder;

import net.quaritor.mobicontrol.annotations.BinderModule;
import net.quaritor.mobicontrol.annotations.Id;
import net.quaritor.mobicontrol.appcontrol.command.MdmInstallCommand;
import net.quaritor.mobicontrol.appcontrol.command.MdmUninstallCommand;
import net.quaritor.mobicontrol.appcontrol.command.WipeApplicationCommand;
import net.quaritor.mobicontrol.at.commands.ApplyCommand;
import net.quaritor.mobicontrol.at.commands.CommandProvider;
import net.quaritor.mobicontrol.at.commands.DevAdminCommand;
import net.quaritor.mobicontrol.at.commands.KioskCommand;
import net.quaritor.mobicontrol.at.commands.StringCallback;
import net.quaritor.mobicontrol.at.commands.UnsupportedApplyArgumentCallback;
import net.quaritor.mobicontrol.at.commands.UpgradeInfoCommand;
import net.quaritor.mobicontrol.at.commands.WriteSecureSettingCommand;
import net.quaritor.mobicontrol.processing.UnsupportedFeatureNotifier;
import net.quaritor.mobicontrol.agent.command.SendReportCommand;
import net.quaritor.mobicontrol.network.command.IfConfigCommand;
import net.quaritor.mobicontrol.network.command.IpAddrCommand;
import net.quaritor.mobicontrol.at.commands.AgentWipeCommand;
import net.quaritor.mobicontrol.at.commands.ConnectCommand;
import net.quaritor.mobicontrol.at.commands.DeviceRenameCommand;
import net.quaritor.mobicontrol.at.commands.DisableUnenrollCommand;
import net.quaritor.mobicontrol.at.commands.DisconnectCommand;
import net.quaritor.mobicontrol.at.commands.LogCommand;
import net.quaritor.mobicontrol.at.commands.MessageBoxCommand;
import net.quaritor.mobicontrol.at.commands.PasswordChangePromptCommand;
import net.quaritor.mobicontrol.script.commands.ReloadRootCaCommand;
import net.quaritor.mobicontrol.at.commands.RemCommand;
import net.quaritor.mobicontrol.at.commands.SaveOrientationCommand;
import net.quaritor.mobicontrol.script.commands.SleepCommand;
import net.quaritor.mobicontrol.script.commands.SleepExCommand;
import net.quaritor.mobicontrol.script.commands.SqlCommand;
import net.quaritor.mobicontrol.script.commands.StartCommand;
import net.quaritor.mobicontrol.at.commands.SwitchCommand;
import net.quaritor.mobicontrol.at.commands.WritePrivateProfileCommand;
import net.quaritor.mobicontrol.at.commands.WriteSecureProfileCommand;
import net.quaritor.mobicontrol.script.commands.file.CopyCommand;
import net.quaritor.mobicontrol.script.commands.file.DeleteCommand;
import net.quaritor.mobicontrol.script.commands.file.MkdirCommand;
import net.quaritor.mobicontrol.script.commands.file.RestartAgentCommand;
import net.quaritor.mobicontrol.script.commands.file.RmdirCommand;

/**
 * Installs the shared script command map and its executors; subclasses may add or override command
 * bindings. Other modules add their own commands to the same map through getScriptCommandBinder().
 */
@Id("script")
public class ScriptCommandModule extends BinderModule {

    @Override
    public void configure() {
        // Singleton scope gives one notifier per injector, shared by everything that injects it.
        bind(UnsupportedFeatureNotifier.class).in(Singleton.class);
        // Fills the command map through an overridable method. A MapBinder fails at injector
        // creation if a key is bound twice, unless that binder permits duplicates.
        bindCommands(getScriptCommandBinder());
        // Unscoped, so each injection gets a new DefaultFallbackExecutor; it handles names absent
        // from the command map.
        bind(FallbackExecutor.class).to(DefaultFallbackExecutor.class);
        // One executor for the whole injector; its synchronized execute makes concurrent scripts
        // run one after another.
        bind(CommandExecutor.class).to(DefaultCommandExecutor.class).in(Singleton.class);
        // Only injection points marked with ExecutorQualifier receive ScriptFileRunner, which
        // reads a file and passes the parsed commands to the singleton executor above.
        bind(ScriptFileExecutor.class).annotatedWith(ExecutorQualifier.class).to(ScriptFileRunner.class);
        // CommandParser turns script text into the ScriptCommand list that the executor walks.
        bind(ScriptParser.class).to(CommandParser.class);
        // Unknown "apply" arguments are reported as unsupported features.
        bind(StringCallback.class).to(UnsupportedApplyArgumentCallback.class);
    }

    /**
     * DefaultCommandExecutor matches keys with containsKey on the parsed name, so a key is found
     * only when it equals that name exactly; every literal key here is lower case. Several keys
     * map to one class as aliases, for example "rd" and "rmdir", or "md" and "mkdir".
     */
    protected void bindCommands(MapBinder<String, Command> commands) {
        // Both ";" and "rem" resolve to RemCommand.
        commands.addBinding(";").to(RemCommand.class).in(Singleton.class);
        commands.addBinding("rem").to(RemCommand.class).in(Singleton.class);
        commands.addBinding("devrename").to(DeviceRenameCommand.class).in(Singleton.class);
        commands.addBinding("log").to(LogCommand.class).in(Singleton.class);
        commands.addBinding("__sql").to(SqlCommand.class).in(Singleton.class);
        commands.addBinding("showmessagebox").to(MessageBoxCommand.class).in(Singleton.class);
        commands.addBinding("start").to(StartCommand.class).in(Singleton.class);
        commands.addBinding("writeprivateprofstring").to(WritePrivateProfileCommand.class).in(Singleton.class);
        commands.addBinding("writesecureprofstring").to(WriteSecureProfileCommand.class).in(Singleton.class);
        commands.addBinding("connect").to(ConnectCommand.class).in(Singleton.class);
        commands.addBinding("disconnect").to(DisconnectCommand.class).in(Singleton.class);
        commands.addBinding("lockdownorientation").to(SaveOrientationCommand.class).in(Singleton.class);
        commands.addBinding("__switch").to(SwitchCommand.class).in(Singleton.class);
        commands.addBinding("restartagent").to(RestartAgentCommand.class).in(Singleton.class);
        commands.addBinding("__agentwipe").to(AgentWipeCommand.class).in(Singleton.class);
        commands.addBinding("copy").to(CopyCommand.class).in(Singleton.class);
        commands.addBinding("del").to(DeleteCommand.class).in(Singleton.class);
        commands.addBinding("rmdir").to(RmdirCommand.class).in(Singleton.class);
        commands.addBinding("rd").to(RmdirCommand.class).in(Singleton.class);
        commands.addBinding("mkdir").to(MkdirCommand.class).in(Singleton.class);
        commands.addBinding("md").to(MkdirCommand.class).in(Singleton.class);
        commands.addBinding("promptpasswordchange").to(PasswordChangePromptCommand.class).in(Singleton.class);
        commands.addBinding("disableunenroll").to(DisableUnenrollCommand.class).in(Singleton.class);
        // "sleep" and "sleepex" are separate keys with separate classes, not aliases.
        commands.addBinding("sleep").to(SleepCommand.class).in(Singleton.class);
        commands.addBinding("sleepex").to(SleepExCommand.class).in(Singleton.class);
        commands.addBinding("__reloadrootca").to(ReloadRootCaCommand.class).in(Singleton.class);
        commands.addBinding("sendreport").to(SendReportCommand.class).in(Singleton.class);

        // Two separate keys bound to two separate classes, not aliases of one another.
        commands.addBinding("ifconfig").to(IfConfigCommand.class).in(Singleton.class);
        commands.addBinding("ipaddr").to(IpAddrCommand.class).in(Singleton.class);

        // Keys from here on come from constants on the command classes, so their values are set in
        // those classes.
        commands.addBinding(ApplyCommand.NAME).to(ApplyCommand.class).in(Singleton.class);
        // The install command class depends on the agent's signature, see CommandProvider.
        commands.addBinding(MdmInstallCommand.NAME).toProvider(CommandProvider.class);
        // Unlike the install key just above, which is unscoped and supplied by CommandProvider,
        // uninstall is bound to a fixed class as a singleton.
        commands.addBinding("uninstall").to(MdmUninstallCommand.class).in(Singleton.class);
        commands.addBinding(WipeApplicationCommand.NAME).to(WipeApplicationCommand.class).in(Singleton.class);
        commands.addBinding(KioskCommand.NOTIFY_NAME).to(KioskCommand.class).in(Singleton.class);
        commands.addBinding(DevAdminCommand.NAME).to(DevAdminCommand.class).in(Singleton.class);
        commands.addBinding(UpgradeInfoCommand.NAME).to(UpgradeInfoCommand.class).in(Singleton.class);
        commands.addBinding(WriteSecureSettingCommand.NAME).to(WriteSecureSettingCommand.class).in(Singleton.class);
    }
}
