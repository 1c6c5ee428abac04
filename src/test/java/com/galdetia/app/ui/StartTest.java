/*
 * Starts the shared application and checks the demo-mode launch, refused registrations, the
 * purchase link, the about and help boxes, the jar's manifest, and preference setup without a MIDI
 * handler. Each test takes the app from app() and changes Swing state only inside onEdt tasks.
 * Tests that change shared state put it back, so later tests see the launch state.
 */
package com.galdetia.app.ui;

import static com.galdetia.app.Running.*;
import static org.junit.jupiter.api.Assertions.*;

import com.alletro.util.Debug;
import com.alletro.util.Resources;
import com.apple.eawt.ApplicationEvent;
import com.galdetia.app.Galdetia;
import com.galdetia.app.Preferences;
import com.galdetia.util.SFUtilities;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.JarURLConnection;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

/** J1 to J4: start behind the trial panel, registration, purchase, the about box. */
class StartTest {

	@Test
	void tryStartsTheProgramInDemoMode() throws Exception {
		// The splash frame must be hidden and the sound engine, MIDI setup and preference frame
		// built by the time the main window shows.
		Galdetia app = app();
		assertTrue(app.isVisible());
		assertFalse(app.getSplashFrame().isVisible());
		assertNotNull(app.getJSyn());
		assertNotNull(app.getMidiSetup());
		assertNotNull(app.getPrefFrame());
		// A null label makes find return the first text area in the message frame, which holds the
		// trial notice.
		JTextArea notice = find(app.getMessageFrame().getContentPane(), JTextArea.class, null);
		assertEquals(Resources.getString("TRIAL.DemoMessageText"), notice.getText());
		UI ui = app.getUI();
		// In demo mode recording and both save buttons stay disabled until a license is accepted.
		assertFalse(ui._recordTB.isEnabled());
		assertFalse(ui._presetsSaveB.isEnabled());
		assertFalse(ui._listSaveB.isEnabled());
	}

	@Test
	void registrationRefusesBadAndEmptyNumbers() throws Exception {
		Galdetia app = app();
		RegistrationFrame reg = app.getRegFrame();
		// The license file is only checked afterwards: a refused number must never create it.
		File license = new File(Preferences.getPrefsFolder(), ".sf30");
		JButton ok = find(reg.getContentPane(), JButton.class, Resources.getString("APP.RegOKButtonText"));
		for (String number : new String[] { "ABCD-12345-12345-12345-1234", "" }) {
			onEdt(() -> { reg.setVisible(true); reg.setNumber(number); return null; });
			AtomicBoolean sawError = new AtomicBoolean();
			// The click runs on the event thread, so a second thread polls the frame title
			// meanwhile and catches an error title even if it shows only briefly. It stops as soon
			// as it sees the error or after 5000 ms.
			Thread watcher = new Thread(() -> {
				long end = System.currentTimeMillis() + 5000;
				while (System.currentTimeMillis() < end && !sawError.get()) {
					sawError.set(Resources.getString("APP.RegErrorMessage").equals(reg.getTitle()));
				}
			});
			watcher.start();
			onEdt(() -> { ok.doClick(); return null; });
			// Joining first means sawError holds the watcher's final result before it is asserted.
			watcher.join();
			assertTrue(sawError.get(), "error shown for '" + number + "'");
			assertTrue(reg.isVisible(), "left open to retry");
		}
		assertFalse(license.exists());
		assertFalse(app.getLicenseHandler().getLicensed());
		assertFalse(app.getUI()._recordTB.isEnabled());
	}

	@Test
	void purchaseOpensTheLicensePage() throws Exception {
		Galdetia app = app();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Debug traces go to the buffer only while enabled; the finally block turns them off even
		// if the click throws.
		Debug.setTraceSink(new PrintStream(out, true));
		Debug.setEnabled(true);
		try {
			JButton purchase = app.getPrefFrame()._regPurchaseB;
			onEdt(() -> { purchase.doClick(); return null; });
		} finally {
			Debug.setEnabled(false);
		}
		// Apple's runtime hands the address to the desktop's browser, which this machine lacks.
		assertTrue(out.toString().contains("getURL: java.io.IOException: no browser to open " + Resources.getString("APP.LicenseURL")), out.toString());
	}

	@Test
	void aboutEventAndHelpButtonOpenTheAboutBox() throws Exception {
		Galdetia app = app();
		AboutFrame about = app.getAboutFrame();
		// The about event carries a null source, which is enough for handleAbout.
		onEdt(() -> { macEvents().handleAbout(new ApplicationEvent(null)); return null; });
		assertTrue(about.isVisible());
		assertSame(about._aboutPanel, about._tab.getSelectedComponent());
		// Hiding the box first shows that the help button reopens it on its own, now on the help
		// tab.
		onEdt(() -> { about.setVisible(false); app.getUI()._helpB.doClick(); return null; });
		assertTrue(about.isVisible());
		assertSame(about._helpScrollPane, about._tab.getSelectedComponent());
		String help = about._helpEP.getDocument().getText(0, about._helpEP.getDocument().getLength());
		assertTrue(help.contains("XY"), help);
	}

	@Test
	void theJarUrlWithoutAFileNamesTheJar() throws Exception {
		JarURLConnection jar = (JarURLConnection) SFUtilities.getAppJarURL("Galdetia").openConnection();
		assertEquals(Galdetia.class.getName(), jar.getMainAttributes().getValue("Main-Class"));
	}

	@Test
	void theWindowsBuildWithoutAMidiSetup() throws Exception {
		UI ui = app().getUI();
		UIMidiInputHandler handler = ui._midiHandler;
		try {
			// The test passes if none of these calls throws while the MIDI handler is null. The
			// finally block restores the real handler for later tests.
			onEdt(() -> { ui._midiHandler = null; ui.initPreferences(); new MidiPreferencePanel(null).setListenState(true); return null; });
		} finally {
			ui._midiHandler = handler;
		}
	}
}
