/*
 * Works through the preferences dialog tab by tab on the shared running program. Each test opens
 * the dialog with the Prefs button, changes controls on the event thread and presses OK or Cancel.
 * It then checks both the preferences file reloaded from disk and the state applied to the engine,
 * UI and app. Update checks run against a local HTTP server on port 8808. They are observed
 * through the debug trace and a background thread that answers the yes/no question. Other tests
 * change the device lists or the preferences folder and restore them in finally blocks.
 */
package com.galdetia.app.ui;

import static com.galdetia.app.Running.*;
import static org.junit.jupiter.api.Assertions.*;

import com.alletro.util.Debug;
import com.alletro.util.Resources;
import com.galdetia.app.Galdetia;
import com.galdetia.app.Preferences;
import com.galdetia.audio.AudioDeviceInfo;
import com.galdetia.jsyn.JSyn;
import com.galdetia.jsyn.JSynAudioDevice;
import com.softsynth.jsyn.ChannelOut;
import com.sun.net.httpserver.HttpServer;

import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.jupiter.api.Test;

/** J27 the preferences dialog, tab by tab, and J28 the tooltips in the info line. */
class PreferencesTest {

	@Test
	void audioTabSavesAndAppliesToTheEngineRestartingOnlyOnAChange() throws Exception {
		Galdetia app = app();
		PreferenceFrame pf = open(app);
		// These are the audio tab defaults of a fresh home.
		assertEquals("stereo", pf._recordChannelsComboB.getSelectedItem());
		assertEquals("1-2", pf._inputDeviceChannelsComboB.getSelectedItem());
		assertEquals("2", pf._sampleChannelsComboB.getSelectedItem());
		assertTrue(pf._addCapturedAudioCheckB.isSelected());
		// The record channels label sits directly on the audio pane.
		assertSame(pf._audioPrefPane, pf._recordChannelsL.getParent());
		JSyn jsyn = app.getJSyn();
		ChannelOut before = jsyn.getDevice().getChannelOut(0);
		onEdt(() -> {
			pf._recordChannelsComboB.setSelectedItem("mono");
			pf._inputDeviceChannelsComboB.setSelectedItem("2");
			pf._sampleChannelsComboB.setSelectedItem("3");
			pf._normalizeCheckB.setSelected(true);
			pf._addCapturedAudioCheckB.setSelected(false);
			pf._okB.doClick();
			return null;
		});
		assertFalse(pf.isVisible());
		assertTrue(app.getMessageFrame().isVisible());
		JTextArea message = find(app.getMessageFrame().getContentPane(), JTextArea.class, null);
		// A channel change makes OK show the restart message in the message frame.
		assertEquals(Resources.getString("APP.PreferenceFrameRestartMessage"), message.getText());
		Properties saved = saved(app);
		assertEquals("mono", saved.get("PKEY_RECORD_CHANNELS"));
		assertEquals("2", saved.get("PKEY_INPUT_DEVICE_CHANNELS"));
		assertEquals("3", saved.get("PKEY_SAMPLE_CHANNELS"));
		assertEquals("true", saved.get("PKEY_NORMALIZE_AUDIO"));
		assertEquals("false", saved.get("PKEY_ADD_CAPTURED_AUDIO_TO_PLAYLIST"));
		assertEquals(jsyn.getDevice().getDefaultOutputDeviceInfo().getName(), saved.get("PKEY_OUTPUT_DEVICE"));
		// Input channel "2" alone gives the zero-based left index 1 and no right channel, which is
		// -1.
		assertEquals(1, jsyn.getDevice().getDefaultInputDeviceInfo().getLeftChannelIndex());
		assertEquals(-1, jsyn.getDevice().getDefaultInputDeviceInfo().getRightChannelIndex());
		// The engine reports 6 sample channels for the stored choice "3".
		assertEquals(6, jsyn.getSampleChannelCount());
		assertFalse(jsyn.getAddCapturedAudioToPlaylist());
		ChannelOut restarted = jsyn.getDevice().getChannelOut(0);
		// A restart builds new channel outputs, so object identity shows whether one happened.
		assertNotSame(before, restarted, "channels changed: audio restarted");
		open(app);
		// OK with nothing changed keeps the same ChannelOut.
		onEdt(() -> { pf._okB.doClick(); return null; });
		assertSame(restarted, jsyn.getDevice().getChannelOut(0), "nothing changed: no restart");
	}

	@Test
	void generalTabSavesAndAppliesShowsTheFoldersAndCancelDiscards() throws Exception {
		Galdetia app = app();
		UI ui = app.getUI();
		PreferenceFrame pf = open(app);
		onEdt(() -> { pf._tab.setSelectedComponent(pf._generalPrefPane); return null; });
		// Both folder labels show existing directories, named Presets and Playlists.
		assertTrue(pf._presetsLocationL.getText().endsWith("Presets"));
		assertTrue(new File(pf._presetsLocationL.getText()).isDirectory());
		assertTrue(pf._playlistsLocationL.getText().endsWith("Playlists"));
		assertTrue(new File(pf._playlistsLocationL.getText()).isDirectory());
		onEdt(() -> {
			pf._toolTipsCheckB.setSelected(false);
			pf._confirmQuitCheckB.setSelected(true);
			pf._autoSaveDefaultPresetCheckB.setSelected(true);
			pf._okB.doClick();
			return null;
		});
		Properties saved = saved(app);
		assertEquals("false", saved.get("PKEY_SHOW_TOOLTIPS"));
		assertEquals("true", saved.get("PKEY_CONFIRM_QUIT"));
		assertEquals("true", saved.get("PKEY_SAVE_STATE_ON_QUIT"));
		assertFalse(ui._toolTipHandler._active);
		assertTrue(ui._saveStateOnQuit);
		// The confirm-quit flag is private to the app, so it is read by reflection.
		Field confirm = Galdetia.class.getDeclaredField("_confirmOnQuit");
		confirm.setAccessible(true);
		assertTrue(confirm.getBoolean(app));

		open(app);
		// Cancel leaves the file and the tooltip handler as they were, and reopening shows the
		// saved, unticked state.
		onEdt(() -> { pf._toolTipsCheckB.setSelected(true); pf._cancelB.doClick(); return null; });
		assertFalse(pf.isVisible());
		assertEquals("false", saved(app).get("PKEY_SHOW_TOOLTIPS"));
		assertFalse(ui._toolTipHandler._active);
		open(app);
		assertFalse(pf._toolTipsCheckB.isSelected(), "the cancelled tick is gone");
		onEdt(() -> { pf._cancelB.doClick(); return null; });
	}

	@Test
	void registrationTabShowsTheRegistrationAndEnterOpensTheRegistrationFrame() throws Exception {
		Galdetia app = app();
		// The tab shows a stored registration, together with the version from the resources.
		app.getLicenseHandler().save("Ada Tester", "TEST-00000-00000-00000-0000");
		PreferenceFrame pf = open(app);
		assertEquals("Ada Tester", pf._regNameL.getText());
		assertEquals("TEST-00000-00000-00000-0000", pf._regNumberL.getText());
		assertEquals(Resources.getString("APP.VERSION"), pf._regVersionL.getText());
		onEdt(() -> { pf._regEnterB.doClick(); return null; });
		assertTrue(app.getRegFrame().isVisible());
		onEdt(() -> { pf._cancelB.doClick(); return null; });
		// Cancel closes the registration frame opened from the tab, as well as the dialog.
		assertFalse(app.getRegFrame().isVisible(), "cancel closes the registration frame too");
		assertFalse(pf.isVisible());
	}

	@Test
	void updateTabReadsTheSiteAsksForANewerVersionAndRemembersADecline() throws Exception {
		Galdetia app = app();
		PreferenceFrame pf = app.getPrefFrame();
		// Removes any remembered declined version, so the first check asks again.
		Preferences.getMap().remove("PKEY_NO_REMINDER_ONLINE_VERSION");
		String page = "no browser to open " + Resources.getString("APP.UpdateURL");
		HttpServer site = null;
		// Binding retries every 200 ms for up to 20 seconds while the port is still held, then
		// gives up with the bind error.
		for (long end = System.currentTimeMillis() + 20000; site == null; Thread.sleep(200)) {
			try {
				site = HttpServer.create(new InetSocketAddress("127.0.0.1", 8808), 0);
			} catch (BindException busy) {
				if (System.currentTimeMillis() > end) throw busy;
			}
		}
		// Any path answers 200 with a one-line body naming version 9.9.
		site.createContext("/", ex -> {
			byte[] body = "Galdetia 9.9\n".getBytes();
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		site.start();
		try {
			// Opening the update page here writes a trace line with "no browser to open" and the
			// page's address, so the captured trace shows that Check now tried to open it.
			assertTrue(traced(() -> onEdt(() -> { pf._updateB.doClick(); return null; })).contains(page), "Check now opens the update page");
			assertEquals("Galdetia 9.9", pf._updateAvailableL.getText());
			assertTrue(Arrays.stream(pf._updatePrefPane.getComponents()).anyMatch(c -> c instanceof JLabel && Resources.getString("APP.VERSION").equals(((JLabel) c).getText())), "this version shown");
			String yes = UIManager.getString("OptionPane.yesButtonText"), no = UIManager.getString("OptionPane.noButtonText");
			// Answering yes opens the page and remembers nothing. Answering no stores the offered
			// version, and a later start offering that same version asks nothing.
			assertTrue(traced(() -> { assertTrue(startAnswering(app, yes)); return null; }).contains(page), "yes opens the update page");
			assertNull(Preferences.getMap().get("PKEY_NO_REMINDER_ONLINE_VERSION"));
			assertTrue(startAnswering(app, no));
			assertEquals("Galdetia 9.9", Preferences.getMap().get("PKEY_NO_REMINDER_ONLINE_VERSION"));
			assertFalse(startAnswering(app, no), "not asked again for a declined version");
		} finally {
			// Stopping the server in finally frees the port even when an assert fails.
			site.stop(0);
		}
		Preferences.getMap().remove("PKEY_NO_REMINDER_ONLINE_VERSION");
		onEdt(() -> { pf._updateB.doClick(); return null; });
		// Without the server, the label reports no connection and no question is asked.
		assertEquals("No network connection available...", pf._updateAvailableL.getText());
		assertFalse(startAnswering(app, UIManager.getString("OptionPane.noButtonText")), "no answer from the site: nothing asked");
		assertNull(Preferences.getMap().get("PKEY_NO_REMINDER_ONLINE_VERSION"));
	}

	@Test
	void tooltipsShowInTheInfoLineOnlyWhenTheyAreOn() throws Exception {
		Galdetia app = app();
		UI ui = app.getUI();
		// The same steps run with tooltips on and then off, and the info line is cleared before
		// each hover.
		for (boolean on : new boolean[] { true, false }) {
			PreferenceFrame pf = open(app);
			onEdt(() -> { pf._toolTipsCheckB.setSelected(on); pf._okB.doClick(); ui.setInfo(""); return null; });
			onEdt(() -> { hover(ui._prefsB, MouseEvent.MOUSE_ENTERED); return null; });
			assertEquals(on ? Resources.getString("GUI.PrefsButtonTip") : "", ui._infoL.getText());
			onEdt(() -> { hover(ui._prefsB, MouseEvent.MOUSE_EXITED); return null; });
			assertEquals("", ui._infoL.getText());
		}
	}

	@Test
	void aStoredMidiActionThatIsNoNumberIsIgnored() throws Exception {
		Galdetia app = app();
		PreferenceFrame pf = open(app);
		onEdt(() -> { pf.getMidiPreferencePanel().setSelectedNoteIndex(2); pf._okB.doClick(); return null; });
		// A value that is not a number replaces the stored 2. Reopening ignores it and keeps index
		// 2, and the next OK writes "2" back.
		Preferences.getMap().put("PKEY_MIDICTRL_NOTE_ON_ACTION", "two");
		open(app);
		assertTrue(pf.isVisible());
		assertEquals(2, pf.getMidiPreferencePanel().getSelectedNoteIndex());
		onEdt(() -> { pf._okB.doClick(); return null; });
		assertEquals("2", saved(app).get("PKEY_MIDICTRL_NOTE_ON_ACTION"));
		assertEquals(2, app.getUI()._midiHandler._noteOnAction);
	}

	/** The Prefs button, through the Mac preferences path. */
	private static PreferenceFrame open(Galdetia app) throws Exception {
		// Hiding the message frame first means that its visibility later comes from this dialog.
		onEdt(() -> { app.getMessageFrame().setVisible(false); app.getUI()._prefsB.doClick(); return null; });
		assertTrue(app.getPrefFrame().isVisible());
		return app.getPrefFrame();
	}

	private static Properties saved(Galdetia app) throws Exception {
		Properties p = new Properties();
		// Reloaded from disk on each call, so the asserts see what was written rather than the
		// in-memory map.
		try (FileInputStream in = new FileInputStream(app.getPreferences().getFile())) {
			p.load(in);
		}
		return p;
	}

	/**
	 * Routes the debug trace into a buffer for the duration of the call, and switches tracing off
	 * afterwards even when the call throws.
	 */
	private static String traced(Callable<?> call) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Debug.setTraceSink(new PrintStream(out, true));
		Debug.setEnabled(true);
		try {
			call.call();
		} finally {
			Debug.setEnabled(false);
		}
		return out.toString();
	}

	private static void hover(javax.swing.JComponent c, int id) {
		// A synthetic event at (5, 5) with no modifiers, dispatched directly, so the tooltip
		// handler sees an enter or exit without a real pointer.
		c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), 0, 5, 5, 0, false));
	}

	/**
	 * Builds a preference frame as init does (it checks the update site) while pressing the button
	 * of any yes/no question it asks; returns whether it asked.
	 */
	private static boolean startAnswering(Galdetia app, String button) throws Exception {
		AtomicBoolean done = new AtomicBoolean(), asked = new AtomicBoolean();
		// Polls every 20 ms for a showing dialog that holds an option pane. It presses the named
		// button, or closes the dialog when no button has that text, and then stops.
		Thread answerer = new Thread(() -> {
			while (!done.get()) {
				for (Window w : Window.getWindows()) {
					if (w instanceof JDialog && w.isShowing() && find(((JDialog) w).getContentPane(), JOptionPane.class, null) != null) {
						asked.set(true);
						JButton b = find(((JDialog) w).getContentPane(), JButton.class, button);
						// after the dialog's shown event, which resets the option pane's value (see QuitTest)
						synchronized (w.getTreeLock()) {}
						SwingUtilities.invokeLater(() -> { if (b != null) b.doClick(); else w.dispose(); });
						done.set(true);
					}
				}
				try { Thread.sleep(20); } catch (InterruptedException e) { return; }
			}
		});
		answerer.start();
		try {
			// The frame is built and disposed on the event thread. The finally stops and joins the
			// poller whether or not a question came.
			onEdt(() -> new PreferenceFrame(app, "", app.getPreferences())).dispose();
		} finally {
			done.set(true);
			answerer.join();
		}
		return asked.get();
	}

	@Test
	void aDialogBuiltWithoutAnInputOrForAnotherOutputAppliesAndShowsTheStoredChoices() throws Exception {
		Galdetia app = app();
		JSyn jsyn = app.getJSyn();
		JSynAudioDevice dev = jsyn.getDevice();
		AudioDeviceInfo in = dev.getDefaultInputDeviceInfo();
		boolean captured = jsyn.getAddCapturedAudioToPlaylist();
		// The default input is removed from the device and from its list. It is restored in
		// finally, along with the stored captured-audio choice.
		dev.getInputs().remove(in);
		dev.setDefaultInputDeviceInfo(null);
		try {
			// the UI disables the input menus where there is no input
			onEdt(() -> { PreferenceFrame pf = new PreferenceFrame(app, "", app.getPreferences()); pf.disableAudioInputItems();
				pf._addCapturedAudioCheckB.setSelected(!captured); pf._okB.doClick(); pf.dispose(); return null; });
			assertEquals(!captured, jsyn.getAddCapturedAudioToPlaylist(), "applied without an input device");
		} finally {
			dev.getInputs().add(in);
			dev.setDefaultInputDeviceInfo(in);
			Preferences.getMap().put("PKEY_ADD_CAPTURED_AUDIO_TO_PLAYLIST", String.valueOf(captured));
			jsyn.initPreferences();
		}
		Map prefs = Preferences.getMap();
		Object device = prefs.get("PKEY_OUTPUT_DEVICE"), pair = prefs.get("PKEY_OUTPUT_DEVICE_CHANNELS");
		AudioDeviceInfo four = new AudioDeviceInfo(1, AudioDeviceInfo.OUTPUT_DEVICE, 4, "Four outputs");
		dev.getOutputs().add(four);
		prefs.put("PKEY_OUTPUT_DEVICE", four.getName());
		// The stored output is a 4-channel device with pair 3-4, and a new dialog must select that
		// pair on this non-default output.
		prefs.put("PKEY_OUTPUT_DEVICE_CHANNELS", "3-4");
		try {
			assertEquals("3-4", onEdt(() -> { PreferenceFrame pf = new PreferenceFrame(app, "", app.getPreferences()); pf.dispose();
				return pf._outputDeviceChannelsComboB.getSelectedItem(); }));
		} finally {
			dev.getOutputs().remove(four);
			prefs.put("PKEY_OUTPUT_DEVICE", device);
			prefs.put("PKEY_OUTPUT_DEVICE_CHANNELS", pair);
		}
	}

	@Test
	void aPreferencesFileThatCannotBeReadOrWrittenIsReportedAsFailed() throws Exception {
		Galdetia app = app();
		File file = app.getPreferences().getFile();
		byte[] kept = Files.readAllBytes(file.toPath());
		// The value holds backslashes, which makes the file fail to load, so createPrefs returns
		// null. The original bytes are written back in finally.
		Files.write(file.toPath(), "PKEY_SAMPLE_FOLDER = C:\\users\\me\n".getBytes());
		try {
			assertNull(app.createPrefs(), "a damaged file gives no preferences");
		} finally {
			Files.write(file.toPath(), kept);
		}
		File folder = file.getParentFile(), moved = new File(folder.getPath() + "-moved");
		PreferenceFrame pf = open(app);
		// Renaming the folder away makes the write during OK fail; the folder is renamed back
		// before any assert.
		assertTrue(folder.renameTo(moved));
		try {
			onEdt(() -> { pf._okB.doClick(); return null; });
		} finally {
			assertTrue(moved.renameTo(folder));
		}
		// A failed write leaves the dialog open, with the apply error in the message frame. A
		// second OK, with the folder back, closes it.
		assertTrue(pf.isVisible(), "left open when the file cannot be written");
		JTextArea message = find(app.getMessageFrame().getContentPane(), JTextArea.class, null);
		assertTrue(message.getText().startsWith(Resources.getString("APP.PreferenceFrameApplyError")), message.getText());
		onEdt(() -> { pf._okB.doClick(); return null; });
		assertFalse(pf.isVisible());
	}
}
