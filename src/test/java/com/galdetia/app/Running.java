package com.galdetia.app;

import com.apple.eawt.Application;
import com.apple.eawt.ApplicationAdapter;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.lang.reflect.Field;
import java.security.Permission;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Starts the program once per test JVM (surefire forks one for each test class) as a user does:
 * Galdetia as main builds it, the splash shows its trial panel, and Try runs init(). The user's
 * home is target/home, emptied first.
 */
public final class Running {

	private static Galdetia app;

	private Running() {}

	public static synchronized Galdetia app() throws Exception {
		if (app == null) {
			deleteTree(new File(System.getProperty("user.home")));
			app = new Galdetia();
			if (!app.getSplashFrame().getTryButton().isShowing()) {
				throw new IllegalStateException("no trial panel on the splash");
			}
			onEdt(() -> { app.getSplashFrame().getTryButton().doClick(); return null; });
			waitFor(() -> app.getUI() != null && app.getMessageFrame().isVisible(), 60000);
			onEdt(() -> null);
		}
		return app;
	}

	/** Runs the call on the event thread and returns its result. */
	public static <T> T onEdt(Callable<T> call) throws Exception {
		AtomicReference<T> result = new AtomicReference<>();
		AtomicReference<Exception> error = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				result.set(call.call());
			} catch (Exception err) {
				error.set(err);
			}
		});
		if (error.get() != null) throw error.get();
		return result.get();
	}

	public static void waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			Thread.sleep(20);
		}
	}

	/** System.exit throws this once trapExit has run. */
	public static class Exit extends SecurityException {
		public final int status;
		Exit(int status) { super("exit " + status); this.status = status; }
	}

	@SuppressWarnings("removal")
	public static void trapExit() {
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission perm) {}
			public void checkExit(int status) { throw new Exit(status); }
		});
	}

	/** The first component of the type under the container, and with the text when one is given. */
	public static <T extends Component> T find(Container in, Class<T> type, String text) {
		for (Component c : in.getComponents()) {
			if (type.isInstance(c) && (text == null || text.equals(textOf(c)))) return type.cast(c);
			if (c instanceof Container) {
				T found = find((Container) c, type, text);
				if (found != null) return found;
			}
		}
		return null;
	}

	private static String textOf(Component c) {
		if (c instanceof AbstractButton) return ((AbstractButton) c).getText();
		if (c instanceof JTextComponent) return ((JTextComponent) c).getText();
		return null;
	}

	/** The listener that SFMacAppHandler registered with Apple's runtime, to send it the Mac events. */
	public static ApplicationAdapter macEvents() throws Exception {
		Field listeners = Application.class.getDeclaredField("_listeners");
		listeners.setAccessible(true);
		return ((java.util.List<ApplicationAdapter>) listeners.get(Application.getApplication())).get(0);
	}

	/** The value of the named field of the object or of a class it extends, private ones too. */
	public static Object field(Object o, String name) throws Exception {
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException err) {}
		}
		throw new NoSuchFieldException(name);
	}

	public static void deleteTree(File f) {
		File[] children = f.listFiles();
		if (children != null) for (File c : children) deleteTree(c);
		f.delete();
	}
}
