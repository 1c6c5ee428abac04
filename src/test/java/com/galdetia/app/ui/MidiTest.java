/*
 * Exercises MIDI input end to end. Settings are made on the MIDI preferences tab and confirmed
 * with OK. Raw status and data bytes are then handed straight to the receivers of the chosen input
 * device, as the device would do, and the test reads back the synth pitches, sliders and UI flags
 * they drive. The static fields are filled once, before all tests, from the shared running
 * program, and each test first selects the device it relies on.
 */
package com.galdetia.app.ui;

import static com.galdetia.app.Running.*;
import static org.junit.jupiter.api.Assertions.*;

import com.alletro.util.Resources;
import com.galdetia.app.Galdetia;
import com.galdetia.app.Preferences;
import com.galdetia.jsyn.JSyn;

import de.humatic.mmj.MidiInput;
import de.humatic.mmj.MidiSystem;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;

import javax.sound.midi.MidiDevice;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.Transmitter;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** J24, J25: the MIDI input chosen in Preferences > MIDI plays and drives the program; the MIDI tab. */
class MidiTest {

	static Galdetia app;
	static UI ui;
	static JSyn jsyn;
	static PreferenceFrame prefs;
	static MidiPreferencePanel pane;

	@BeforeAll
	static void start() throws Exception {
		app = app();
		ui = app.getUI();
		jsyn = app.getJSyn();
		prefs = app.getPrefFrame();
		pane = prefs.getMidiPreferencePanel();
		onEdt(() -> { app.getMessageFrame().setVisible(false); return null; });
	}

	/** Sets the MIDI tab as a user does, then OK. */
	static void ok(Runnable change) throws Exception {
		onEdt(() -> { change.run(); prefs._okB.doClick(); return null; });
	}

	/** What the chosen input device does with a message: hands it to the receivers of its transmitters. */
	static void send(int... bytes) throws Exception {
		byte[] data = new byte[bytes.length];
		for (int i = 0; i < data.length; i++) data[i] = (byte) bytes[i];
		// A MidiMessage over the raw bytes; clone returns the instance itself, so a receiver that
		// clones passes on the same bytes.
		MidiMessage message = new MidiMessage(data) { public Object clone() { return this; } };
		// The device sits in a private field of the library's input wrapper and is read by
		// reflection.
		Field f = MidiInput.class.getDeclaredField("_device");
		f.setAccessible(true);
		MidiDevice device = (MidiDevice) f.get(app.getMidiSetup().getInput());
		// Delivered on the event thread with timestamp -1, which javax.sound.midi uses for "no
		// timestamp".
		onEdt(() -> { for (Transmitter t : device.getTransmitters()) t.getReceiver().send(message, -1); return null; });
	}

	@Test
	void chosenInputPlaysNotesAndDrivesItsTargets() throws Exception {
		ok(() -> { pane.setSelectedDeviceIndex(0); pane.setTouchSensitive(true); pane.setSelectedNoteIndex(0); pane.setControlNumValue(0, "7"); });
		assertNotNull(app.getMidiSetup().getInput());

		// note on plays the X pitch, velocity sets the synth volume; note off stops
		onEdt(() -> { ui._midiXYTB.doClick(); return null; });
		// Note on (0x90) for note 69 at full velocity 127 makes the mixer volume 127·100/127 =
		// 100, and the pad's X moves to width/128 per note.
		send(0x90, 69, 127);
		assertTrue(ui._oscPlayTB.isSelected());
		assertTrue(ui._noteOn);
		assertEquals(69, jsyn.getMidiPitch(0));
		assertEquals(100, ui._mixerS[0].getValue());
		assertEquals((int) (ui._xyP.getSize().width / 128.0 * 69), ui._mouseX);
		send(0x80, 69, 0);
		assertFalse(ui._noteOn);

		// the learned controller drives its control
		send(0xB3, 7, 64);
		// Controller 7 was learned for row 0, and 0xB3 sends it on channel 4. Value 64 gives
		// 64·100/127 = 50.39, truncated to 50.
		assertEquals(50, ui._mixerS[0].getValue());

		// note on sets the Y pitch
		ok(() -> pane.setSelectedNoteIndex(1));
		send(0x90, 40, 90);
		assertEquals(40, jsyn.getMidiPitch(1));

		// pitch bend and channel pressure, each action
		for (int action = 0; action < 4; action++) {
			int a = action;
			ok(() -> { pane.setSelectedPitchBendIndex(a); pane.setSelectedChannelPressureIndex(a); });
			send(0xE0, 0, 100);
			// Pitch bend sends 0 and then 100, and the expected values follow the second byte. The
			// pitch targets take 100 as it is, mod depth gets 100·100/127 → 78, and the cutoff
			// gets 79.8 per unit, which is 7980.
			assertEquals(new int[] { 100, 100, 78, 7980 }[a], target(a));
			send(0xD0, 30);
			// Channel pressure carries one data byte, 30, which maps the same ways: 30, 30,
			// 30·100/127 → 23, and 30·79.8 = 2394.
			assertEquals(new int[] { 30, 30, 23, 2394 }[a], target(a));
		}

		// program change and note on (preset action) select a preset
		app.setLicenseState(true);
		ui.getPresetsHandler().saveCurrentUIToFile("MIDI one");
		ui.getPresetsHandler().saveCurrentUIToFile("MIDI two");
		// Each saved preset joins the combo model, and its index there is the program number that
		// selects it.
		int one = onEdt(() -> ((javax.swing.DefaultComboBoxModel<?>) ui._presetsCB.getModel()).getIndexOf("MIDI one.sf"));
		int two = onEdt(() -> ((javax.swing.DefaultComboBoxModel<?>) ui._presetsCB.getModel()).getIndexOf("MIDI two.sf"));
		send(0xC0, one);
		assertEquals("MIDI one.sf", onEdt(() -> ui._presetsCB.getSelectedItem()));
		ok(() -> pane.setSelectedNoteIndex(2));
		// With note action 2, the note number picks the preset at that index.
		send(0x90, two, 100);
		assertEquals("MIDI two.sf", onEdt(() -> ui._presetsCB.getSelectedItem()));

		// note on starts that list file, velocity sets the file volume
		File wav = new File(System.getProperty("user.home"), "midi-trigger.wav");
		AudioFormat format = new AudioFormat(44100, 16, 1, true, false);
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(new byte[88200]), format, 44100), AudioFileFormat.Type.WAVE, wav);
		onEdt(() -> { ui.getListHandler().addItem(wav); return null; });
		int dry = ui._delayP._delayS[0].getValue();
		ok(() -> pane.setSelectedNoteIndex(3));
		// With note action 3, note 0 starts list entry 0, and velocity 64 sets the file volume
		// slider to 50 while the delay dry level stays as it was.
		send(0x90, 0, 64);
		assertEquals(50, ui._mixerS[2].getValue());
		assertEquals(dry, ui._delayP._delayS[0].getValue());
		String playing = Resources.getString("GUI.ListFileIsPlayingToken");
		// Playback starts asynchronously; the list entry gains the playing token once it runs.
		waitFor(() -> ui._list.getListDisplayData().get(0).toString().startsWith(playing), 5000);
	}

	@Test
	void midiTabLearnsAControllerAndKeepsItsSettings() throws Exception {
		ok(() -> pane.setSelectedDeviceIndex(0));
		assertEquals(MidiSystem.getInputs()[0], pane._inputDeviceComboB.getItemAt(0));
		assertEquals(MidiSystem.getNumberOfInputs(), pane._inputDeviceComboB.getItemCount());
		assertTrue(pane._inputDeviceComboB.isEnabled());

		// the tab listens while the dialog shows: the light flashes, an armed row learns the controller
		onEdt(() -> { prefs.setVisible(true); return null; });
		// Any incoming note toggles the activity light while the dialog shows.
		boolean light = pane._activityTB.isSelected();
		send(0x90, 60, 100);
		assertNotEquals(light, pane._activityTB.isSelected());
		// Row 30 is armed, so the next control change, number 21, is written into its field.
		onEdt(() -> { pane._listenTB[30].doClick(); return null; });
		send(0xB0, 21, 5);
		assertEquals("21", pane._controllerNumTF[30].getText());
		onEdt(() -> { pane._touchSensitiveCheckB.setSelected(true); pane._noteComboB.setSelectedIndex(3);
			pane._pitchBendComboB.setSelectedIndex(2); pane._channelPressureComboB.setSelectedIndex(3); return null; });
		onEdt(() -> { prefs._okB.doClick(); return null; });
		assertFalse(prefs.isVisible());

		// Each setting is matched as a whole "key = value" line, ending in a newline, in the saved
		// preferences file.
		String saved = new String(java.nio.file.Files.readAllBytes(Preferences.getPrefsFile().toPath()));
		for (String line : new String[] { "PKEY_MIDICTRL_COMPONENT_30 = 21", "PKEY_MIDICTRL_INPUT_DEVICE = " + MidiSystem.getInputs()[0],
				"PKEY_MIDICTRL_TOUCH_SENSITIVE = true", "PKEY_MIDICTRL_NOTE_ON_ACTION = 3", "PKEY_MIDICTRL_PITCH_BEND_ACTION = 2",
				"PKEY_MIDICTRL_CHANNEL_PRESSURE_ACTION = 3" }) {
			assertTrue(saved.contains(line + "\n"), line);
		}

		// the next start reads them back from the file
		onEdt(() -> { ui._midiHandler.initUIItems(); ui._midiHandler.setNoteOnAction(0); pane.setControlNumValue(30, "");
			new Preferences(Preferences.getPrefsFile()); ui.initPreferences(); prefs.setVisible(true); return null; });
		// The reset above cleared row 30 and the note action, so these values can only come from
		// the reloaded file.
		assertEquals("21", pane._controllerNumTF[30].getText());
		assertEquals(3, pane.getSelectedNoteIndex());
		assertEquals(3, ui._midiHandler._noteOnAction);
		assertEquals(2, ui._midiHandler._pitchBendAction);
		assertEquals(3, ui._midiHandler._channelPressureAction);
		assertTrue(ui._midiHandler._useTouchSensitive);
		onEdt(() -> { prefs._cancelB.doClick(); return null; });
		send(0xB0, 21, 38);
		// After Cancel, row 30 still maps controller 21 to the file volume: 38·100/127 = 29.9,
		// truncated to 29.
		assertEquals(29, ui._mixerS[2].getValue());
	}

	@Test
	void aNoteOnWithoutItsVelocityStopsTheNoteAndAMissingStoredInputFallsBackToTheFirst() throws Exception {
		ok(() -> { pane.setSelectedDeviceIndex(0); pane.setSelectedNoteIndex(0); });
		onEdt(() -> { ui._midiXYTB.doClick(); return null; });
		send(0x90, 64, 100);
		assertTrue(ui._noteOn);
		// A note on with no velocity byte ends the note but keeps pitch 64.
		send(0x90, 62);
		assertFalse(ui._noteOn);
		assertEquals(64, jsyn.getMidiPitch(0));
		// An input name that matches no device yields index 0, the first input.
		assertEquals(0, app.getMidiSetup().getIndexOfInputID("Unplugged keyboard"));
	}

	/** What each pitch bend / pressure action drives: Y pitch, X pitch, mod depth, filter cutoff. */
	static int target(int action) {
		switch (action) {
			case 0: return jsyn.getMidiPitch(1);
			case 1: return jsyn.getMidiPitch(0);
			case 2: return ui._oscS[2].getValue();
			default: return ui._filterP._filterS[0].getValue();
		}
	}

	@Test
	void closingTheDialogDisarmsTheLearningRow() throws Exception {
		ok(() -> pane.setSelectedDeviceIndex(0));
		onEdt(() -> { prefs.setVisible(true); pane._listenTB[5].doClick(); prefs.setVisible(false);
			prefs.setVisible(true); pane.setControlNumValue(5, ""); return null; });
		// Hiding the dialog disarmed row 5, so this control change writes nothing into its field.
		send(0xB0, 23, 5);
		assertEquals("", pane._controllerNumTF[5].getText());
		onEdt(() -> { prefs._cancelB.doClick(); return null; });
	}
}
