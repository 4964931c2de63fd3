/*
 * Parses a script command's arguments into an add or remove request, a package and an optional
 * home package that falls back to a default launcher package, then hands the request to
 * HomeShortcutManager. Arguments are scanned left to right. A missing package or switch makes
 * execute post an error message on the bus, log usage and return failure. Otherwise the manager's
 * boolean becomes the command's success or failure.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.content.Context;
import android.text.TextUtils;

import com.google.inject.Inject;

import java.util.Arrays;
import java.util.Iterator;
import java.util.NoSuchElementException;

import net.quaritor.comm.EventType;
import net.quaritor.mobicontrol.script.Command;
import net.quaritor.mobicontrol.script.CommandException;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.dsmessage.DsMessage;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.resources2.StringResourceIds;

import org.jetbrains.annotations.NotNull;

/**
 * Custom command for adding/removing a shortcut icon on the home screen.
 * 
 */
public class HomeShortcutCommand implements Command{
		
	// command name
	public static final String NAME = "home_shortcut";	

	// command parameters
	private static final String PARAM_ADD = "/add";
	/**
	 * Switches and flags are matched ignoring case, so /ADD and -Pkg work too; each flag takes the
	 * next argument as its value.
	 */
	private static final String PARAM_DEL = "/del";	
	private static final String PARAM_PKG = "-pkg";
	private static final String PARAM_HOME = "-home";
	
	// operand request 
	private static final int OPERAND_UNKNOWN = 0;
	/**
	 * OPERAND_UNKNOWN marks that neither switch was seen, and execute rejects the request in that
	 * case.
	 */
	private static final int OPERAND_ADD = 1;
	private static final int OPERAND_REMOVE = 2;
	
	// default home package value (launcher)
	private static final String DEFAULT_HOME_PKG = "com.sec.android.app.launcher";

	private final HomeShortcutManager shortcutManager;
	private final Context            context;
	private final MessageBus         messageBus;
	private final Logger             logger;
	
	@Inject
	public HomeShortcutCommand(@NotNull final Context context, 
								  @NotNull final HomeShortcutManager shortcutManager,
								  @NotNull final MessageBus messageBus,
								  @NotNull final Logger logger){
		this.shortcutManager = shortcutManager;
		this.messageBus = messageBus;
		this.context = context;
		this.logger = logger;
	}
		
	/**
	 * Later switches override earlier ones: {/add, /del, -pkg, p} removes. Unknown arguments are
	 * skipped. A flag's value is whatever token follows it, so {-pkg, /add} sets pkg to /add,
	 * leaves the operand unknown and fails.
	 */
	@Override
	public CommandResult execute(final String[] args) throws CommandException {
		
		// - process arguments
		String arg = "";
		String pkg = "";
		String home = DEFAULT_HOME_PKG;
		int operand = OPERAND_UNKNOWN;		
		Iterator<String> it = Arrays.asList(args).iterator();
		
		try{
			
			while (it.hasNext()){
				
				arg = it.next();
				
				if (arg.equalsIgnoreCase(PARAM_ADD)){
					operand = OPERAND_ADD;
				}else if (arg.equalsIgnoreCase(PARAM_DEL)){
					operand = OPERAND_REMOVE;
				}else if (arg.equalsIgnoreCase(PARAM_PKG)){				
					// Values are trimmed, so " p " becomes p; an all-blank value becomes empty and
					// fails the package check.
					pkg = it.next().trim();
				}else if (arg.equalsIgnoreCase(PARAM_HOME)){				
					home = it.next().trim();
				}
			}
		}catch(NoSuchElementException e){
			// A flag at the end with no value lands here; parsing stops and earlier values stay,
			// so {/add, -pkg} leaves pkg empty and fails.
			logger.debugFormat("[HomeShortcutCommand][execute] Failed resolving param, err=%s", e);
		}

		// - package or operand missing ?
		if (TextUtils.isEmpty(pkg) || operand == OPERAND_UNKNOWN){
			printErrorAndUsage();
			return CommandResult.failure();
		}else{
			// - execute request
			return executeInternal(pkg, home, operand);
		}
	}

	/**
	 * Execute internally the request on the shortcut manager
	 */
	private CommandResult executeInternal(@NotNull final String pkg, @NotNull final String home, final int operand){
		
		boolean result = false;

		// execute never passes OPERAND_UNKNOWN, so exactly one case runs; result stays false for
		// any other value.
		switch (operand){
			case OPERAND_ADD:	    result = shortcutManager.addHomeShortcut(pkg, home);    break;
			case OPERAND_REMOVE:	result = shortcutManager.removeHomeShortcut(pkg, home); break;
		}

		return result ? CommandResult.success() : CommandResult.failure();
	}
	
	/**
	 * Print error info and usage
	 */
	private void printErrorAndUsage(){
		// The bus message is the command name, a colon and the localized invalid-parameter text,
		// such as home_shortcut:<text>.
		messageBus.postMessage(DsMessage.createInfoBusMessage(NAME + ":" + context.getString(StringResourceIds.str_error_invalid_params), 
				                                    EventType.CUSTOM_MESSAGE));
		logger.errorFormat("[HomeShortcutCommand][execute] %s!", context.getString(StringResourceIds.str_error_invalid_params));
		logger.info("[HomeShortcutCommand] Usage: \n" +
						   NAME + " " + PARAM_ADD + " " + PARAM_PKG + " {package} <" + PARAM_HOME + " {home}> \n" +
						   "package: Your package to add/remove from home launcher\n" + 
						   "home: Optional home screen package (use with the " + PARAM_HOME + " flag when employed)\n" +
						   "/add: Use this switch to add shortcut on to the home screen\n" +
						   "/del: Use this switch to delete shortcut from the home screen\n" + 
						   "NOTE: Use only one operand switch, either for add/del");
	}	
}
