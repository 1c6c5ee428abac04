/*
 * Tests the pitch follower on the shared running program. Panel buttons switch its source between
 * the audio input, a playing list file and the mouse. Readings are injected by calling the
 * detector's private listener update through reflection. The test then compares the oscillator
 * frequencies, the XY pad and the progress label. Helpers from other tests supply key events, test
 * sound files and a thread count.
 */
package com.galdetia.app.ui;

import static com.galdetia.app.Running.*;
import static org.junit.jupiter.api.Assertions.*;

import com.alletro.util.Resources;
import com.galdetia.audio.NoteUtils;
import com.galdetia.jsyn.InputPitchDetector;

import java.awt.event.KeyEvent;
import java.io.File;
import java.lang.reflect.Method;

import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

/** J22: the pitch follower. */
class PitchFollowerTest {

	/** Hands a reading to the detector's listeners as its monitor does (period 100 frames: 441 Hz). */
	static void detect(InputPitchDetector d, double f, double confidence) throws Exception {
		Method m = InputPitchDetector.class.getDeclaredMethod("updatePitchListeners", double.class, double.class, double.class);
		m.setAccessible(true);
		m.invoke(d, f, confidence, 0.5);
	}

	@Test
	void followedPitchSetsTheOscillatorsAndThePad() throws Exception {
		UI ui = app().getUI();
		PitchFollowerPanel pf = ui.getPitchFollowerPanel();
		InputPitchDetector detector = ui._jsyn.getPitchFollower();
		onEdt(() -> { pf._pitchFollowInputTB.doClick(); return null; });
		// Turning on input following starts the detector, takes the pad from the mouse and selects
		// the X axis.
		assertTrue(detector.getState());
		assertFalse(ui._mouseXYTB.isSelected());
		assertTrue(pf._pitchFollowXTB.isSelected());
		assertEquals("pitch follow " + Resources.getString("PROGRESS.InputLevelMessage"), ui.getProgressPanel().getLabel().getText());

		double y = ui._jsyn.getFrequency(1);
		onEdt(() -> { detect(detector, 44100.0 / 100, 0.9); return null; });
		// With only X following, oscillator 0 gets 441 Hz times its fraction multiplier and
		// oscillator 1 keeps its frequency. The pad's X moves by width/2000 per hertz.
		assertEquals(441.0 * ui._jsyn.getFractMult(0), ui._jsyn.getFrequency(0), 1e-9);
		assertEquals(y, ui._jsyn.getFrequency(1));
		assertEquals((int) (ui._xyP.getWidth() / 2000.0 * 441.0), ui._mouseX);
		assertEquals(NoteUtils.getPitchFromFrequency(441.0), field(ui._xyP, "_cx"));

		// Y too; then no confidence changes nothing.
		onEdt(() -> { pf._pitchFollowYTB.doClick(); detect(detector, 220.5, 0.7); return null; });
		assertEquals(220.5 * ui._jsyn.getFractMult(0), ui._jsyn.getFrequency(0), 1e-9);
		assertEquals(220.5 * ui._jsyn.getFractMult(1), ui._jsyn.getFrequency(1), 1e-9);
		// A reading at confidence 0 is ignored, so both oscillators keep their 220.5 Hz values.
		onEdt(() -> { detect(detector, 1000.0, 0.0); return null; });
		assertEquals(220.5 * ui._jsyn.getFractMult(0), ui._jsyn.getFrequency(0), 1e-9);
		assertEquals(220.5 * ui._jsyn.getFractMult(1), ui._jsyn.getFrequency(1), 1e-9);

		// The file source follows the library file that plays.
		File file = SamplerTest.wav("follow-source.wav", new short[44100 * 2]);
		onEdt(() -> { pf._pitchFollowFileTB.doClick(); ui._listHandler.addItem(file); ui._listPlayB.doClick(); return null; });
		assertFalse(pf._pitchFollowInputTB.isSelected());
		// Playing a file switches the detector to its alternate input. The flag is polled because
		// playback starts asynchronously.
		waitFor(() -> { try { return (Boolean) field(detector, "_alternateInput"); } catch (Exception e) { return false; } }, 3000);
		assertTrue(detector.getState());
		onEdt(() -> { ui._listStopB.doClick(); pf._pitchFollowInputTB.doClick(); return null; });
		assertFalse((Boolean) field(detector, "_alternateInput"));

		// Back to the mouse: the follower hands the pad back.
		onEdt(() -> { ui._mouseXYTB.doClick(); return null; });
		// Handing the pad back to the mouse stops the detector and restores the progress label's
		// initial text.
		assertFalse(detector.getState());
		assertEquals(ui.getProgressPanel().getLabelInitText(), ui.getProgressPanel().getLabel().getText());
	}

	@Test
	void intervalInMillisecondsAndBeatsPerMinute() throws Exception {
		UI ui = app().getUI();
		PitchFollowerPanel pf = ui.getPitchFollowerPanel();
		InputPitchDetector detector = ui._jsyn.getPitchFollower();
		onEdt(() -> { pf._pitchFollowerIntervalS.setValue(700); return null; });
		// 700 ms shows as 60000/700 = 85.7 beats per minute, truncated to 85. Typing 60 then gives
		// 60000/60 = 1000 ms.
		assertEquals("85", pf._field.getText());
		assertEquals(700, detector.getInterval());
		onEdt(() -> { pf._field.setText("60"); pf._field.postActionEvent(); return null; });
		assertEquals(1000, detector.getInterval());
		assertEquals("60", pf._field.getText());
	}

	@Test
	void beatsPerMinuteThatAreNotANumberAreCleared() throws Exception {
		UI ui = app().getUI();
		PitchFollowerPanel pf = ui.getPitchFollowerPanel();
		int ms = ui._jsyn.getPitchFollower().getInterval();
		// Both a word and zero are rejected: the field is emptied and the interval is left
		// unchanged.
		for (String text : new String[] { "fast", "0" }) {
			onEdt(() -> { pf._field.setText(text); pf._field.postActionEvent(); return null; });
			assertEquals("", pf._field.getText());
			assertEquals(ms, ui._jsyn.getPitchFollower().getInterval());
		}
	}

	@Test
	void keysTypedIntoTheBeatsFieldAreNoShortcuts() throws Exception {
		UI ui = app().getUI();
		JTextField field = ui.getPitchFollowerPanel()._field;
		int wave = ui._jsyn.getModulator().getWaveType(0);
		onEdt(() -> { field.requestFocus(); return null; });
		waitFor(field::isFocusOwner, 5000);
		// as the keyboard sends them: from the window, which hands them to its focus owner
		SynthTest.press(KeyEvent.VK_7, '7', 0);
		// Typing 7 into the focused field leaves modulator 0's wave type alone, so the key went to
		// the field and not to a shortcut.
		assertEquals(wave, ui._jsyn.getModulator().getWaveType(0));
	}

	@Test
	void followingTheInputLeavesOneMonitor() throws Exception {
		UI ui = app().getUI();
		PitchFollowerPanel pf = ui.getPitchFollowerPanel();
		// Turning the follower on also resets its input, which stops and starts it again.
		onEdt(() -> { pf._pitchFollowInputTB.doClick(); return null; });
		assertTrue(ui._jsyn.getPitchFollower().getState());
		// Waits past one interval so that any monitor started by the restart is running before the
		// count; only one may be running.
		Thread.sleep(ui._jsyn.getPitchFollower().getInterval() + 300);
		assertEquals(1, RecordTest.threads("com.galdetia.jsyn.InputPitchDetector$Monitor"));
		onEdt(() -> { ui._mouseXYTB.doClick(); return null; });
	}
}
