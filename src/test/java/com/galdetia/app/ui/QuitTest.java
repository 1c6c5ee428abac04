package com.galdetia.app.ui;

import static com.galdetia.app.Running.*;
import static org.junit.jupiter.api.Assertions.*;

import com.apple.eawt.ApplicationEvent;
import com.galdetia.app.Galdetia;
import com.galdetia.app.Preferences;
import com.galdetia.util.SFUtilities;

import java.awt.Window;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.UIManager;

import org.junit.jupiter.api.Test;

/**
 * J5: the Mac Quit event asks when confirm on quit is set; a fatal message quits from its OK button
 * without asking, saving the preferences and the state.
 */
class QuitTest {

	@Test
	void quitAsksAndAFatalMessageQuitsSavingPreferencesAndState() throws Exception {
		Galdetia app = app();
		com.apple.eawt.ApplicationAdapter mac = macEvents();
		app.setConfirmOnQuit(true);
		AtomicReference<Throwable> declined = new AtomicReference<>();
		Thread quit = new Thread(() -> {
			try {
				mac.handleQuit(new ApplicationEvent(null));
			} catch (Throwable err) {
				declined.set(err);
			}
		});
		quit.start();
		waitFor(() -> dialog() != null, 10000);
		// The option pane clears its value when the dialog's shown event is handled, and show posts
		// that event under the tree lock: answer only after it has been handled.
		synchronized (dialog().getTreeLock()) {}
		onEdt(() -> null);
		onEdt(() -> { find(dialog().getContentPane(), JButton.class, UIManager.getString("OptionPane.noButtonText")).doClick(); return null; });
		quit.join(10000);
		assertTrue(declined.get() instanceof IllegalStateException, "declining keeps the program");
		assertTrue(app.isDisplayable());
		onEdt(() -> { app.getMessageFrame().setVisible(false); app.systemChanged(); return null; });
		assertTrue(app.getMessageFrame().isVisible(), "a MIDI device change is still shown after a declined quit");

		// as initJSyn does when the engine fails to start
		app.setConfirmOnQuit(false);
		app.getMessageFrame().setFatal(true);
		app.getUI().setSaveStateOnQuit(true);
		app.getUI().getUsagePanel().setState(false);
		JButton ok = find(app.getMessageFrame().getContentPane(), JButton.class, null);
		trapExit();
		InvocationTargetException exit;
		try {
			exit = assertThrows(InvocationTargetException.class, () -> javax.swing.SwingUtilities.invokeAndWait(ok::doClick));
		} finally {
			System.setSecurityManager(null);
		}
		assertEquals(0, ((Exit) exit.getCause()).status);
		Map prefs = SFUtilities.getMapFromResourceFile(Preferences.getPrefsFile());
		assertEquals("false", prefs.get("PKEY_PALLETTE_USAGE_STATE"));
		assertEquals("preferences", prefs.get("DKEY_DOCTYPE"));
		File state = new File(System.getProperty("user.home"), "Library/Application Support/Galdetia/Presets/default.sf");
		assertTrue(state.exists());
		assertFalse(app.isDisplayable());
	}

	private static JDialog dialog() {
		for (Window w : Window.getWindows()) {
			if (w instanceof JDialog && w.isVisible() && ((JDialog) w).getContentPane().getComponentCount() > 0
					&& find(((JDialog) w).getContentPane(), javax.swing.JOptionPane.class, null) != null) {
				return (JDialog) w;
			}
		}
		return null;
	}
}
