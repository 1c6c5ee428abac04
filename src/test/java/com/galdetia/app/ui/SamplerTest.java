/*
 * Runs the five samplers of the sampler panel in the running app. It records a take on each and
 * compares its length with the seconds recorded. It then checks play, meta-mode group play, stop
 * and clear, and a master gain that reaches all ten mixer inputs. Another test loads a list file
 * by button and by keyboard shortcut, sets loop markers with clicks and sends the loop into an
 * oscillator. The rest cover the input level, the repaint after a marker press, and one
 * RecordMonitor thread after recording again at once. The wav helper writes test files; click
 * calls the meter's mouse handlers directly.
 */
package com.galdetia.app.ui;

import static com.galdetia.app.Running.*;
import static org.junit.jupiter.api.Assertions.*;

import com.alletro.util.Resources;
import com.galdetia.jsyn.ui.SFInputSampler;
import com.galdetia.ui.SampleMeterCanvas;
import com.softsynth.jsyn.MultiplyUnit;
import com.softsynth.jsyn.SampleReader;
import com.softsynth.jsyn.SynthSampleQueue;

import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.swing.JButton;
import javax.swing.RepaintManager;

import org.junit.jupiter.api.Test;

/** J20: the sampler panel's five samplers. */
class SamplerTest {

	/** A stereo 16-bit WAV of the given interleaved values. */
	static File wav(String name, short[] values) throws Exception {
		// Two bytes per value, little-endian to match the format below, which is not big-endian.
		ByteBuffer b = ByteBuffer.allocate(values.length * 2).order(ByteOrder.LITTLE_ENDIAN);
		for (short v : values) b.putShort(v);
		// 44100 Hz, 16 bits, 2 channels, signed samples.
		AudioFormat f = new AudioFormat(44100f, 16, 2, true, false);
		File file = new File(name).getAbsoluteFile();
		// The frame count is half the number of values, because each stereo frame holds two
		// interleaved values: 2000 values make 1000 frames.
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(b.array()), f, values.length / 2),
				AudioFileFormat.Type.WAVE, file);
		return file;
	}

	static void click(SampleMeterCanvas m, int x) {
		// Calls the listener methods directly instead of posting events, so the press and release
		// act at once, at height 5 with a click count of 1.
		m.mousePressed(new MouseEvent(m, MouseEvent.MOUSE_PRESSED, 0, 0, x, 5, 1, false));
		m.mouseReleased(new MouseEvent(m, MouseEvent.MOUSE_RELEASED, 0, 0, x, 5, 1, false));
	}

	@Test
	void recordPlayGroupCommandsAndGain() throws Exception {
		UI ui = app().getUI();
		SamplerPanel panel = ui.getSamplerPanel();
		onEdt(() -> { for (int i = 0; i < 5; i++) panel.getSampler(i).getRecordButton().doClick(); return null; });
		// Sleeps 1.2 s so that each take runs longer than the 1.1 s asserted below.
		Thread.sleep(1200);
		onEdt(() -> { for (int i = 0; i < 5; i++) panel.getSampler(i).getRecordButton().doClick(); return null; });
		// A sample is only there once the stop has been handled, so this polls for up to 5 s until
		// all five have one.
		waitFor(() -> { for (int i = 0; i < 5; i++) if (panel.getSampler(i).getSample() == null) return false; return true; }, 5000);
		for (int i = 0; i < 5; i++) {
			SFInputSampler s = panel.getSampler(i);
			// A stereo take as long as it was recorded, kept interleaved.
			double seconds = s.getRecorder().getNumSecondsRecorded();
			assertTrue(seconds > 1.1, "seconds " + seconds);
			// Frames are counted with both channels interleaved: a 1.25 s take expects 110250,
			// with 20% tolerance.
			assertEquals(seconds * 44100 * 2, s.getSample().getNumFrames(), 0.2 * seconds * 44100 * 2);
			assertFalse(s.getRecordButton().isSelected());
		}
		SFInputSampler first = panel.getSampler(0);
		// The sample port of the private _player shows, through its count of frames moved, whether
		// playback is moving data.
		SynthSampleQueue port = ((SampleReader) field(first, "_player")).samplePort;
		int moved = port.getNumFramesMoved();
		onEdt(() -> { first.getPlayButton().doClick(); return null; });
		assertTrue(first.isPlaying());
		Thread.sleep(300);
		// 4410 frames is a tenth of a second at 44100 per second, so 300 ms of play must move more
		// than that past the starting count.
		assertTrue(port.getNumFramesMoved() > moved + 4410);
		onEdt(() -> { first.getPlayButton().doClick(); return null; });
		assertFalse(first.isPlaying());

		// With the meta key held, play and clear go to every sampler.
		onEdt(() -> { panel.setMetaMode(true); panel.getSampler(2).getPlayButton().doClick(); return null; });
		for (int i = 0; i < 5; i++) assertTrue(panel.getSampler(i).isPlaying(), "group play " + i);
		onEdt(() -> { panel.getSampler(2).getPlayButton().doClick(); return null; });
		for (int i = 0; i < 5; i++) assertFalse(panel.getSampler(i).isPlaying(), "group stop " + i);
		// Clear is clicked on sampler 4 while meta mode is still on, then meta mode is turned off
		// so later steps act on one sampler.
		onEdt(() -> { find(panel.getSampler(4), JButton.class, Resources.getString("SF.InputSamplerClearButtonText")).doClick(); panel.setMetaMode(false); return null; });
		for (int i = 0; i < 5; i++) assertNull(panel.getSampler(i).getSample(), "group clear " + i);

		// Slider value 40 gives a gain of 0.4. Mixer input i goes to output i % 2, so even inputs
		// feed output 0 and odd inputs feed output 1.
		onEdt(() -> { panel._masterGainS.setValue(40); return null; });
		for (int i = 0; i < 10; i++) assertEquals(0.4, panel._mixer.getGain(i, i % 2), 1e-9);
	}

	@Test
	void listFileIntoSamplerAndItsLoopIntoAnOscillator() throws Exception {
		UI ui = app().getUI();
		SamplerPanel panel = ui.getSamplerPanel();
		short[] values = new short[2000];
		// The ramp runs from -16000 at i = 0 to 15984 at i = 1999, within the short range.
		for (int i = 0; i < values.length; i++) values[i] = (short) (i * 16 - 16000);
		File file = wav("sampler-source.wav", values);
		onEdt(() -> { ui._listHandler.addItem(file); return null; });
		// The list button loads into the sampler after the counter, wrapping at 5: a counter of 4
		// targets sampler 0.
		int next = (panel.getSampleListCounter() + 1) % 5;
		SFInputSampler s = panel.getSampler(next);
		// The target and sampler 3 are cleared first, so the waits below succeed only on fresh
		// loads.
		onEdt(() -> { s.clear(false); panel.getSampler(3).clear(false); ui._listLoadSamplerB.doClick(); return null; });
		waitFor(() -> s.getSample() != null, 5000);
		// The loaded sample counts 2000 frames for 2000 values, the same interleaved count as the
		// recorded takes.
		assertEquals(values.length, s.getSample().getNumFrames());

		// The sampler shortcut (control and the sampler's key) loads the selection into that one.
		String key = Resources.getString("SF.InputSamplerButton4CmdKey");
		// Builds a key press with control held and the key code of the resource's first character,
		// and sends it straight to the key handler. The sampler awaited afterwards is index 3.
		onEdt(() -> { ui._keyHandler.keyPressed(new KeyEvent(ui._xyP, KeyEvent.KEY_PRESSED, 0, InputEvent.CTRL_DOWN_MASK,
				KeyEvent.getExtendedKeyCodeForChar(key.charAt(0)), key.charAt(0))); return null; });
		waitFor(() -> panel.getSampler(3).getSample() != null, 5000);

		// Loop markers: the first marker on a press, the second with the option key held.
		SampleMeterCanvas meter = s.getMeter();
		int w = meter.getWidth();
		// A plain press at a quarter of the width sets the first marker. With option mode on, a
		// press at three quarters sets the second. Option mode is then turned off.
		onEdt(() -> { click(meter, w / 4); panel.setOptionMode(true); click(meter, w * 3 / 4); panel.setOptionMode(false); return null; });
		int start = s.getLoopStart();
		int len = s.getLoopLength();
		// The tolerance is one meter pixel's worth of values plus one. A 200-pixel meter has 10
		// values per pixel, so the start may be off by 11; the length allows twice that.
		assertEquals(values.length / 4, start, values.length / w + 1);
		assertEquals(values.length / 2, len, 2 * values.length / w + 2);

		// Load button 0 selects both this sampler's button and the main window's first sample
		// toggle.
		onEdt(() -> { s.getLoadButton(0).doClick(); return null; });
		assertTrue(s.getLoadButton(0).isSelected());
		assertTrue(ui._sampleTB[0].isSelected());
		// Wave type 7 is also what loading a list file into an oscillator sets.
		assertEquals(7, ui._jsyn.getModulator().getWaveType(0));
		// The modulator's private _data1 must hold exactly the loop's slice of the values.
		assertArrayEquals(Arrays.copyOfRange(values, start, start + len), (short[]) field(ui._jsyn.getModulator(), "_data1"));
		// The multiplier is 44100 / (len × 256): a loop of 1000 gives 44100 / 256000 ≈ 0.17227.
		assertEquals(44100.0 / (len * 256L), ui._jsyn.getFractMult(0), 1e-12);
	}

	@Test
	void theInputLevelReachesTheSamplersInput() throws Exception {
		UI ui = app().getUI();
		SFInputSampler s = ui.getSamplerPanel().getSampler(0);
		// The input button is clicked only when it is off, so the click never turns it off. Slider
		// value 50 gives 0.5.
		onEdt(() -> { if (!s.getInputButton().isSelected()) s.getInputButton().doClick(); ui._inputLevelS.setValue(50); return null; });
		// Every MultiplyUnit in the private _source array must carry the level on its inputB.
		for (MultiplyUnit source : (MultiplyUnit[]) field(s, "_source")) assertEquals(0.5, source.inputB.get(), 1e-9);
	}

	@Test
	void aMarkerMovedByTheMouseIsRedrawnAtOnce() throws Exception {
		SFInputSampler s = app().getUI().getSamplerPanel().getSampler(4);
		// A short take, started and stopped, gives the sampler a sample to draw markers on.
		onEdt(() -> { s.getRecordButton().doClick(); return null; });
		Thread.sleep(300);
		onEdt(() -> { s.getRecordButton().doClick(); return null; });
		waitFor(() -> s.getSample() != null, 5000);
		SampleMeterCanvas meter = s.getMeter();
		Rectangle dirty = onEdt(() -> {
			// The meter is marked clean first, so any dirty region afterwards comes from the press
			// handler.
			RepaintManager.currentManager(meter).markCompletelyClean(meter);
			meter.mousePressed(new MouseEvent(meter, MouseEvent.MOUSE_PRESSED, 0, 0, 20, 5, 1, false));
			// The dirty region is read in the same task, before the repaint manager can paint it
			// and clear it.
			return RepaintManager.currentManager(meter).getDirtyRegion(meter);
		});
		assertFalse(dirty.isEmpty());
	}

	@Test
	void recordingAgainAtOnceLeavesOneMonitor() throws Exception {
		SFInputSampler s = app().getUI().getSamplerPanel().getSampler(1);
		// doClick(0) presses with no hold time. The first click starts a take and the second stops
		// it, and the stop is queued on the event thread.
		onEdt(() -> { s.getRecordButton().doClick(); s.getRecordButton().doClick(0); return null; });
		// The first take's STOP, queued on the event thread, is handled before the second take starts.
		onEdt(() -> { s.getRecordButton().doClick(0); return null; });
		// The third click started the second take.
		assertTrue(s.isRecording());
		// The first take's monitor ends with its second, not with the second take.
		Thread.sleep(1500);
		// Counted by exact class name, through the thread helper in RecordTest.
		assertEquals(1, RecordTest.threads("com.galdetia.jsyn.SFInputRecorder$RecordMonitor"));
		onEdt(() -> { s.getRecordButton().doClick(); return null; });
	}
}
