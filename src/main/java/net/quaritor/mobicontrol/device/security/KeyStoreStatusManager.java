/*
 * Translates the platform credential store into a KeyStoreState for the managers and the unlock
 * screen. getState first checks whether the hidden key store class exists; without it the answer
 * comes from KeyguardManager, with a secure device counting as USABLE. With it, each call fetches
 * the singleton reflectively and reads its test() code, falling back to state() only when test()
 * is missing. Failures are logged and leave UNKNOWN.
 */
package net.quaritor.mobicontrol.device.security;


import android.app.KeyguardManager;
import android.content.Context;

import com.google.inject.Inject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.quaritor.mobicontrol.logging.Logger;

import org.jetbrains.annotations.NotNull;

/**
 * Reads the state of the android.security.KeyStore by reflection, using KeyStore.test() or, where that method
 * does not exist, KeyStore.state(). Returns UNKNOWN if the state cannot be determined.
 */
public class KeyStoreStatusManager {
	private static final String TAG = "KeyStoreStatusManager";
	private final Logger logger;
	private final Context context;

	@Inject
	public KeyStoreStatusManager(@NotNull Context context, @NotNull Logger logger) {
		this.context = context;
		this.logger = logger;
	}

	public KeyStoreState getState() {
		KeyStoreState output = KeyStoreState.UNKNOWN;
		if (!hasLegacyKeyStore()) {
			// Newer platforms have no such key store: the credential store opens with the screen lock.
			KeyguardManager keyguard = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
			// A null keyguard service counts as REQUIRE_DEVICE_PASSWORD, never UNKNOWN.
			return keyguard != null && keyguard.isDeviceSecure() ? KeyStoreState.USABLE : KeyStoreState.REQUIRE_DEVICE_PASSWORD;
		}

		try {
			output = readTestState();
		} catch (InvocationTargetException err) {
			// A failure inside test() itself gets no state() fallback, so the result stays
			// UNKNOWN.
			logger.errorFormat("[%s][test] err=%s", TAG, err);
		} catch (NoSuchMethodException err) {
			// Only a missing test() method reaches this fallback; any exception here, including a
			// null result, is logged and leaves UNKNOWN.
			try {
				output = readStateString();
			} catch (Exception ex) {
				logger.errorFormat("[%s][state] err=%s", TAG, ex);
			}
		} catch (IllegalAccessException e) {
			logger.errorFormat("[%s] err=%s", TAG, e);
		}
		return output;
	}

	private KeyStoreState readTestState() throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
		KeyStoreState output = KeyStoreState.UNKNOWN;
		// Any code other than 1, 2 or 3 falls to default and stays UNKNOWN.
		switch ((Integer) invokeKeyStoreMethod("test")) {
		case 1:
			output = KeyStoreState.USABLE;
			break;
		case 2:
			output = KeyStoreState.REQUIRE_STORAGE_PASSWORD;
			break;
		case 3:
			output = KeyStoreState.REQUIRE_DEVICE_PASSWORD;
			break;
		default:
			break;
		}
		return output;
	}

	private KeyStoreState readStateString() throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
		final KeyStoreState output;
		// The returned value is compared by its toString text, so an enum result matches on its
		// constant name; unmatched text gives UNKNOWN.
		String state = invokeKeyStoreMethod("state").toString();
		if ("UNLOCKED".equals(state))
			output = KeyStoreState.USABLE;
		else if ("LOCKED".equals(state))
			output = KeyStoreState.REQUIRE_STORAGE_PASSWORD;
		else if ("UNINITIALIZED".equals(state))
			output = KeyStoreState.REQUIRE_DEVICE_PASSWORD;
		else
			output = KeyStoreState.UNKNOWN;
		return output;
	}

	private Object invokeKeyStoreMethod(String methodName) throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
		final Object keyStore = getKeyStore();
		Class<?> cls = keyStore.getClass();
		// getMethod finds only public methods, so a missing or non-public name throws
		// NoSuchMethodException, which getState uses to pick the fallback.
		Method method = cls.getMethod(methodName);
		method.setAccessible(true);
		return method.invoke(keyStore);
	}

	private static boolean hasLegacyKeyStore() {
		try {
			Class.forName("android.security.KeyStore");
			return true;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}

	private static Object getKeyStore() throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
		// The platform key store is a hidden class, so it is looked up by name.
		try {
			return Class.forName("android.security.KeyStore").getMethod("getInstance").invoke(null);
		} catch (ClassNotFoundException e) {
			// A missing class is rethrown as NoSuchMethodException so callers handle both cases
			// through one path.
			throw new NoSuchMethodException(e.getMessage());
		}
	}
}
