/*
 * Drives the synthesizer's controls and checks their effect on the sound engine: the XY pad,
 * waveform tables, sliders and modifier-key drags, envelopes, filter, delay and computer-keyboard
 * shortcuts. All input is dispatched or posted on the event thread through the helpers at the end
 * of the class. The engine state is then read through getters or, by reflection through field(),
 * from private lag, mixer and table fields. Tests that toggle modes toggle them back, because the
 * app instance is shared.
 */
package com.galdetia.app.ui;

import static com.galdetia.app.Running.*;
import static java.awt.event.InputEvent.*;
import static org.junit.jupiter.api.Assertions.*;

import com.alletro.util.Resources;
import com.galdetia.app.Galdetia;
import com.galdetia.jsyn.JSyn;
import com.galdetia.jsyn.WaveTable;
import com.galdetia.jsyn.units.FilterBank;
import com.galdetia.jsyn.units.Modulator;
import com.galdetia.jsyn.units.SFDelay;
import com.softsynth.jsyn.EnvelopePoints;
import com.softsynth.jsyn.ExponentialLag;
import com.softsynth.jsyn.Filter_LowShelf;
import com.softsynth.jsyn.LinearLag;
import com.softsynth.jsyn.PanUnit;
import com.softsynth.jsyn.SynthInput;
import com.softsynth.jsyn.SynthOutput;

import java.awt.Component;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** J7 to J13: the XY pad, waveforms, sliders, envelopes, filter, delay and computer keyboard. */
class SynthTest {

	@Test
	void padPlaysTheOscillatorsAndItsTogglesApply() throws Exception {
		UI ui = app().getUI();
		JSyn jsyn = ui._jsyn;
		// Both range sliders go to 10, a multiplier of 1.0, as the slider test's 25 to 2.5 shows.
		// With them, pressing at (300,150) gives 353.5534 Hz on X and 1.5625 Hz on Y.
		onEdt(() -> { ui._oscS[0].setValue(10); ui._oscS[1].setValue(10); return null; });
		mouse(ui._xyP, MouseEvent.MOUSE_PRESSED, 300, 150, 0);
		assertTrue(ui._oscPlayTB.isSelected() && jsyn.getOSCState());
		assertEquals(353.5534, jsyn.getFrequency(0), 1e-4);
		assertEquals(1.5625, jsyn.getFrequency(1), 1e-4);
		// _cx holds the coordinate text the pad shows: a frequency in frequency mode, a note name
		// in pitch mode.
		assertEquals("353.5534", field(ui._xyP, "_cx"));
		mouse(ui._xyP, MouseEvent.MOUSE_DRAGGED, 100, 75, BUTTON1_DOWN_MASK);
		assertEquals(11.0485, jsyn.getFrequency(0), 1e-4);
		mouse(ui._xyP, MouseEvent.MOUSE_RELEASED, 100, 75, 0);
		assertFalse(jsyn.getOSCState());
		assertEquals("100", field(ui._xyP, "_cx"));

		// In pitch mode the same point reads "F3 +21"; with pitch lock it snaps to the whole note
		// A0 at 55.0 Hz.
		click(ui._xyPitchTB);
		assertFalse(ui._xyFreqTB.isSelected());
		mouse(ui._xyP, MouseEvent.MOUSE_PRESSED, 300, 150, 0);
		assertEquals("F3 +21", field(ui._xyP, "_cx"));
		release(ui);
		click(ui._pitchLockTB);
		mouse(ui._xyP, MouseEvent.MOUSE_PRESSED, 300, 150, 0);
		assertEquals(55.0, jsyn.getFrequency(0), 1e-4);
		assertEquals("A0", field(ui._xyP, "_cx"));
		release(ui);
		click(ui._pitchLockTB);
		click(ui._xyFreqTB);

		// With X locked, pressing at (100,75) leaves oscillator 0 at 55.0, the last frequency it
		// had, while Y still moves oscillator 1 to 0.2762.
		click(ui._axisLockTB[0]);
		mouse(ui._xyP, MouseEvent.MOUSE_PRESSED, 100, 75, 0);
		assertEquals(55.0, jsyn.getFrequency(0), 1e-4);
		assertEquals(0.2762, jsyn.getFrequency(1), 1e-4);
		release(ui);
		click(ui._axisLockTB[0]);
		// Y-to-X makes oscillator 1 take the X frequency, 353.5534 at (300,150).
		click(ui._yToXTB);
		mouse(ui._xyP, MouseEvent.MOUSE_PRESSED, 300, 150, 0);
		assertEquals(353.5534, jsyn.getFrequency(1), 1e-4);
		release(ui);
		click(ui._yToXTB);

		// follow mouse: moves over the whole window play, in pad coordinates
		click(ui._xyFollowMouseTB);
		click(ui._oscPlayTB);
		// The move goes to the content pane at the pad's origin plus (100,75) and must give the
		// 11.0485 Hz that pressing the pad at (100,75) gives.
		Component pane = app().getContentPane();
		mouse(pane, MouseEvent.MOUSE_MOVED, ui._xyP.getX() + 100, ui._xyP.getY() + 75, 0);
		assertEquals(11.0485, jsyn.getFrequency(0), 1e-4);
		click(ui._oscPlayTB);
		click(ui._xyFollowMouseTB);

		// snap-back with sustain: the note goes on and returns to the stored point
		mouse(ui._xyP, MouseEvent.MOUSE_PRESSED, 100, 75, 0);
		// Snap-back stores the point last pressed, shown as "100,75".
		click(ui._snapBackTB);
		assertEquals("100,75", ui._snapBackL.getText());
		// Sustain keeps the note on after release. The release then returns it to the stored
		// point: 11.0485 Hz and x 100.
		click(ui._oscSustainTB);
		mouse(ui._xyP, MouseEvent.MOUSE_DRAGGED, 300, 150, BUTTON1_DOWN_MASK);
		assertEquals(353.5534, jsyn.getFrequency(0), 1e-4);
		release(ui);
		assertTrue(jsyn.getOSCState());
		assertEquals(11.0485, jsyn.getFrequency(0), 1e-4);
		assertEquals(100, field(ui._xyP, "_x"));
		click(ui._oscSustainTB);
		assertFalse(jsyn.getOSCState());
		click(ui._snapBackTB);

		// Both display toggles are clicked again afterwards so the pad draws as before.
		click(ui._xyCrossTB);
		click(ui._xyCoordsTB);
		assertEquals(false, field(ui._xyP, "_showCrosshair"));
		assertEquals(false, field(ui._xyP, "_showCoordinates"));
		click(ui._xyCrossTB);
		click(ui._xyCoordsTB);

		click(ui._oscPlayTB);
		// The center button sets the range slider to 50, which puts oscillator 0 at 312.5 Hz.
		click(ui._centerFreqB[0]);
		assertEquals(50, ui._oscS[0].getValue());
		assertEquals(312.5, jsyn.getFrequency(0), 1e-4);
		click(ui._mixerMuteTB[0]);
		assertEquals(0.0, jsyn.getSynthMixer().getGain(0, 0));
		click(ui._mixerMuteTB[0]);
		// Unmuting restores the gain from the mixer slider, slider value / 100.
		assertEquals(ui._mixerS[0].getValue() / 100.0, jsyn.getSynthMixer().getGain(0, 0), 1e-9);
		click(ui._panicB);
		assertFalse(ui._oscPlayTB.isSelected() || jsyn.getOSCState());
	}

	@Test
	void waveButtonsLoadTheirTablesIntoTheModulator() throws Exception {
		UI ui = app().getUI();
		Modulator mod = ui._jsyn.getModulator();
		for (int i = 0; i < 2; i++) {
			// The index of each button in this array must equal its wave type constant in
			// WaveTable.
			JToggleButton[] waves = { ui._sineTB[i], ui._triangleTB[i], ui._isawTB[i], ui._sawTB[i], ui._squareTB[i], ui._pulseTB[i], ui._noiseTB[i] };
			for (int type = 0; type < waves.length; type++) {
				// After two clicks the button must still be the only one selected among the
				// oscillator's buttons.
				click(waves[type]);
				click(waves[type]);
				for (Object b : ui._oscButtons[i]) assertEquals(b == waves[type], ((JToggleButton) b).isSelected());
				assertEquals(type, mod.getWaveType(i));
				// Noise is skipped because its table is not compared against a fixed expected
				// table.
				if (type != WaveTable.NOISE) assertArrayEquals(new WaveTable().getSynthTableData(type, 1024), table(mod, i));
			}
		}
		click(ui._sawTB[0]);
		click(ui._directionTB[0]);
		assertArrayEquals(WaveTable.reverse(WaveTable.getSaw(1024)), table(mod, 0));
		click(ui._scrambleB[0]);
		// Scrambling changes the reversed saw; the stored table holds 1025 values for a 1024-point
		// wave.
		assertFalse(Arrays.equals(WaveTable.reverse(WaveTable.getSaw(1024)), table(mod, 0)));
		assertEquals(1025, table(mod, 0).length);
		// Choosing another wave clears the reverse toggle and loads the plain sine.
		click(ui._sineTB[0]);
		assertFalse(ui._directionTB[0].isSelected());
		assertArrayEquals(WaveTable.getSine(1024), table(mod, 0));
	}

	@Test
	void slidersAndModifierMovesReachTheSynth() throws Exception {
		UI ui = app().getUI();
		JSyn jsyn = ui._jsyn;
		// The expected values below show how each slider maps. Range 25 gives a multiplier of 2.5
		// and 40 gives 4.0. Depth 30 gives amplitude 600. Lag sliders 25 and 5 give times 2.5 and
		// 0.5. Mixer and level sliders divide by 100.
		onEdt(() -> {
			ui._oscS[0].setValue(25);
			ui._oscS[1].setValue(40);
			ui._oscS[2].setValue(30);
			ui._oscS[3].setValue(25);
			ui._oscS[4].setValue(5);
			ui._mixerS[0].setValue(60);
			ui._mixerS[3].setValue(75);
			ui._masterOutputLevelS.setValue(50);
			ui._inputLevelS.setValue(30);
			return null;
		});
		assertEquals(2.5, jsyn.getFreqMult(0));
		assertEquals(4.0, jsyn.getFreqMult(1));
		assertEquals(600.0, jsyn.getAmp(1));
		assertEquals(600.0, ((LinearLag[]) field(jsyn.getModulator(), "_ampLag"))[1].input.get());
		assertEquals(2.5, ((LinearLag[]) field(jsyn, "_freqLag"))[0].time.get());
		assertEquals(0.5, ((LinearLag[]) field(jsyn, "_freqLag"))[1].time.get());
		assertEquals(0.6, jsyn.getSynthMixer().getGain(0, 0));
		assertEquals(0.5, lag(jsyn, "_panLag").get());
		assertEquals(0.5, jsyn.getMainMixer().getGain(0, 0));
		assertEquals(0.3, ((double[][]) field(field(jsyn.getPitchFollower(), "_mixer"), "gains"))[0][0]);

		// over the pad: shift moves the synth volume, meta the X range; dragging uses the vertical move
		mouse(ui._xyP, MouseEvent.MOUSE_MOVED, 200, 100, 0);
		mouse(ui._xyP, MouseEvent.MOUSE_MOVED, 210, 100, SHIFT_DOWN_MASK);
		assertEquals(0.7, jsyn.getSynthMixer().getGain(0, 0), 1e-9);
		// A 5 px meta move raises the X range from 25 to 30, so the multiplier goes from 2.5 to
		// 3.0.
		mouse(ui._xyP, MouseEvent.MOUSE_MOVED, 215, 100, META_DOWN_MASK);
		assertEquals(3.0, jsyn.getFreqMult(0), 1e-9);
		mouse(ui._xyP, MouseEvent.MOUSE_PRESSED, 215, 100, 0);
		// A ctrl-drag 10 px down moves the X lag slider from 25 to 35, so the lag time goes from
		// 2.5 to 3.5.
		mouse(ui._xyP, MouseEvent.MOUSE_DRAGGED, 215, 110, BUTTON1_DOWN_MASK | CTRL_DOWN_MASK);
		assertEquals(35, ui._oscS[3].getValue());
		assertEquals(3.5, ((LinearLag[]) field(jsyn, "_freqLag"))[0].time.get());
		release(ui);
		// over the list: shift moves the file volume
		Component list = ui._list.getList();
		int before = ui._mixerS[2].getValue();
		mouse(list, MouseEvent.MOUSE_MOVED, 50, 10, 0);
		// A shift move 10 px left over the list lowers the file volume slider by exactly 10.
		mouse(list, MouseEvent.MOUSE_MOVED, 40, 10, SHIFT_DOWN_MASK);
		assertEquals(before - 10, ui._mixerS[2].getValue());
	}

	@Test
	void envelopeControlsReachTheModulator() throws Exception {
		UI ui = app().getUI();
		EnvelopePanel env = ui._envelopeP;
		Modulator mod = ui._jsyn.getModulator();
		// The zoom slider sets the editor's width in tenths: 60 gives 6.0, and 120 later gives
		// 12.0.
		assertEquals(60, env._zoomS[0].getValue());
		assertEquals(6.0, env.getEnvelopeEditor(0).getMaxWorldX());
		onEdt(() -> { ui._oscS[0].setValue(10); return null; });

		// Turning envelope 1 on also latches play and sustain and starts the oscillators; turning
		// it off clears them.
		click(env._envelopeTB[0]);
		assertTrue(mod.getEnvelopeState(0) && env.getEnvelopeEditor(0).isEnabled());
		assertTrue(ui._oscPlayTB.isSelected() && ui._oscSustainTB.isSelected() && ui._jsyn.getOSCState());
		mouse(ui._xyP, MouseEvent.MOUSE_PRESSED, 300, 150, 0);
		assertEquals(353.5534, ui._jsyn.getFrequency(0), 1e-4);
		release(ui);
		click(env._envelopeTB[0]);
		assertFalse(mod.getEnvelopeState(0) || ui._oscPlayTB.isSelected() || ui._jsyn.getOSCState());
		// Toggles the sustain button that the envelope left latched.
		click(ui._oscSustainTB);

		click(env._envelopeTB[1]);
		assertTrue(mod.getEnvelopeState(1));
		EnvelopePoints points = new EnvelopePoints();
		points.setName(env.getPointsName(1));
		points.add(1.0, 0.2);
		points.add(2.0, 0.9);
		points.add(3.0, 0.4);
		onEdt(() -> { env.setPoints(1, points); return null; });
		// Reset drops the three points just set. It leaves a flat envelope at 0.5 from 0.02 to
		// 5.98, then 0.
		click(env._envelopeResetB[1]);
		assertArrayEquals(new double[] { 0.02, 0.5, 5.98, 0.5, 0 }, envelope(mod, 1, 5), 1e-9);
		// with envelope 2 on, the modulation depth sets its maximum: slider 30 times 20
		onEdt(() -> { ui._oscS[2].setValue(30); return null; });
		assertEquals(600.0, env.getMaximumValue(1));
		// With a maximum of 600, the reset level 0.5 is scaled to 300.
		assertArrayEquals(new double[] { 0.02, 300.0, 5.98, 300.0 }, envelope(mod, 1, 4), 1e-9);

		click(env._envelopeBarsTB[1]);
		assertEquals(true, field(env.getEnvelopeEditor(1), "_textEnabled"));
		onEdt(() -> { env._zoomS[1].setValue(120); return null; });
		assertEquals(12.0, env.getEnvelopeEditor(1).getMaxWorldX());
		click(env._envelopeBarsTB[1]);
		click(env._envelopeTB[1]);
		assertFalse(mod.getEnvelopeState(1) || env.getEnvelopeEditor(1).isEnabled());
	}

	@Test
	void filterPanelSetsTheFilterBank() throws Exception {
		UI ui = app().getUI();
		FilterPanel fp = ui._filterP;
		FilterBank bank = ui._jsyn.getFilterBank();
		// The pan unit's connected source shows the routing: the filter's output while the filter
		// is on, the modulator's output while it is off.
		SynthInput pan = ((PanUnit) field(ui._jsyn, "_panMod")).input;
		click(fp._filterTB[0]);
		assertTrue(bank.isConnected());
		assertSame(bank.getEffectOutput(), source(pan));
		// Changing the filter type swaps the unit behind the effect output and keeps the pan
		// connected to it.
		onEdt(() -> { fp._filterCB.setSelectedIndex(FilterBank.LOW_SHELF); return null; });
		assertTrue(field(bank.getEffectOutput(), "unit") instanceof Filter_LowShelf);
		assertSame(bank.getEffectOutput(), source(pan));
		onEdt(() -> {
			fp._filterS[0].setValue(3000);
			fp._filterS[1].setValue(50);
			fp._filterS[2].setValue(100);
			fp._filterS[3].setValue(80);
			fp._filterS[4].setValue(50);
			return null;
		});
		assertEquals(3000.0, lag(bank, "_filterLag").get());
		assertEquals(2.0, ((ExponentialLag) field(bank, "_filterLag")).halfLife.get());
		assertEquals(2.0, lag(bank, "_qLag").get()); // a slope for the shelf filters: 100 / 50
		assertEquals(0.8, lag(bank, "_ampLag").get());
		assertEquals(0.5, lag(bank, "_pgainLag").get());
		// With the same slider at 100, low pass sets the Q lag to 10.0 instead of the shelf slope
		// 2.0.
		onEdt(() -> { fp._filterCB.setSelectedIndex(FilterBank.LOW_PASS); return null; });
		assertEquals(10.0, lag(bank, "_qLag").get());
		click(fp._filterTB[0]);
		assertFalse(bank.isConnected());
		assertSame(ui._jsyn.getModulator().output, source(pan));
	}

	@Test
	void delayPanelSetsTheDelays() throws Exception {
		UI ui = app().getUI();
		DelayPanel dp = ui._delayP;
		SynthInput pan = ((PanUnit) field(ui._jsyn, "_panMod")).input;
		click(dp._delayTB[0]);
		assertTrue(ui._jsyn.getDelayBank().isConnected());
		assertSame(ui._jsyn.getDelayBank().getEffectOutput(), source(pan));
		onEdt(() -> {
			dp._delayS[0].setValue(40);
			dp._delayS[11].setValue(50);
			dp._delayS[2].setValue(20);
			dp._delayS[12].setValue(83);
			dp._delayS[10].setValue(0);
			dp._delayS[13].setValue(70);
			return null;
		});
		// _currDelay is read through reflection for the delay unit the sliders just set.
		SFDelay delay = (SFDelay) field(ui._jsyn.getDelayBank(), "_currDelay");
		assertEquals(0.4, delay.getDryLevel());
		assertArrayEquals(new double[] { 0.5, 0.4, 2.0, 4.0, 8.0 }, delay.getDelayTimes());
		assertArrayEquals(new double[] { -1.0, -1.0, -1.0, -1.0, 0.0 }, delay.getFeedbacks(), 1e-9);
		assertEquals(0.7, delay.getGain());
		assertEquals("Fdbk 5 0%", dp._infoL[0].getText());
		// Turning the delay off reroutes the modulator to the pan, resets the label and builds a
		// new delay unit that keeps the old times.
		click(dp._delayTB[0]);
		assertSame(ui._jsyn.getModulator().output, source(pan));
		assertEquals(Resources.getString("GUI.OSCDelayInfoLabel1Text"), dp._infoL[0].getText());
		SFDelay rebuilt = (SFDelay) field(ui._jsyn.getDelayBank(), "_currDelay");
		assertNotSame(delay, rebuilt);
		assertArrayEquals(delay.getDelayTimes(), rebuilt.getDelayTimes());
	}

	@Test
	void playKeysAndShortcuts() throws Exception {
		Galdetia app = app();
		UI ui = app.getUI();
		JSyn jsyn = ui._jsyn;
		onEdt(() -> { ui._oscS[0].setValue(10); return null; });
		// Play-keys mode latches play and pitch mode and leaves mouse mode.
		click(ui._playKeysTB);
		assertTrue(ui._oscPlayTB.isSelected() && ui._xyPitchTB.isSelected() && !ui._mouseXYTB.isSelected());
		// G is the ninth key of the scale: X range 10 adds an octave
		key(KeyEvent.KEY_PRESSED, KeyEvent.VK_G, 'g', 0);
		assertEquals(20, jsyn.getMidiPitch(0));
		assertEquals(103.8262, jsyn.getFrequency(0), 1e-4);
		assertEquals("G#1", field(ui._xyP, "_cx"));
		assertEquals(71, field(ui._xyP, "_x"));
		assertEquals(ui._mixerS[0].getValue() / 100.0, jsyn.getSynthMixer().getGain(0, 0), 1e-9);
		// Releasing the note key silences the synth through its mixer gain rather than stopping
		// the oscillators.
		key(KeyEvent.KEY_RELEASED, KeyEvent.VK_G, 'g', 0);
		assertEquals(0.0, jsyn.getSynthMixer().getGain(0, 0));
		// Comma leaves play-keys mode for mouse mode and stops playing.
		press(KeyEvent.VK_COMMA, ',', 0);
		assertTrue(ui._mouseXYTB.isSelected() && !ui._playKeysTB.isSelected() && !ui._oscPlayTB.isSelected());

		// Digits choose oscillator 0's wave and letters oscillator 1's: 3 gives square, w gives
		// triangle.
		press(KeyEvent.VK_3, '3', 0);
		assertTrue(ui._squareTB[0].isSelected());
		assertEquals(WaveTable.SQUARE, jsyn.getModulator().getWaveType(0));
		press(KeyEvent.VK_W, 'w', 0);
		assertTrue(ui._triangleTB[1].isSelected());
		// Ctrl+X toggles the X lock and the second press clears it; Z locks Y only while held.
		press(KeyEvent.VK_X, 'x', CTRL_DOWN_MASK);
		assertTrue(ui._axisLockTB[0].isSelected(), "Ctrl+X latches");
		press(KeyEvent.VK_X, 'x', CTRL_DOWN_MASK);
		key(KeyEvent.KEY_PRESSED, KeyEvent.VK_Z, 'z', 0);
		assertTrue(ui._axisLockTB[1].isSelected(), "Z holds");
		key(KeyEvent.KEY_RELEASED, KeyEvent.VK_Z, 'z', 0);
		assertFalse(ui._axisLockTB[0].isSelected() || ui._axisLockTB[1].isSelected());
		// Alt+K and Meta+E each toggle a unit, the filter and envelope 1, and are pressed twice to
		// restore it.
		press(KeyEvent.VK_K, 'k', ALT_DOWN_MASK);
		assertTrue(jsyn.getFilterBank().isConnected());
		press(KeyEvent.VK_K, 'k', ALT_DOWN_MASK);
		press(KeyEvent.VK_E, 'e', META_DOWN_MASK);
		assertTrue(jsyn.getModulator().getEnvelopeState(0));
		press(KeyEvent.VK_E, 'e', META_DOWN_MASK);
		press(KeyEvent.VK_B, 'b', 0);
		assertFalse(ui._oscSustainTB.isSelected(), "releasing B lets sustain go");
		press(KeyEvent.VK_SPACE, ' ', 0);
		assertTrue(jsyn.getOSCState());
		// Escape stops the oscillators, disconnects the filter and clears play.
		press(KeyEvent.VK_ESCAPE, (char) 27, 0);
		assertFalse(jsyn.getOSCState() || jsyn.getFilterBank().isConnected() || ui._oscPlayTB.isSelected());
		// Resets both waves to sine for later tests.
		click(ui._sineTB[0]);
		click(ui._sineTB[1]);
	}

	@Test
	void aSliderMovedPastItsEndStopsThere() throws Exception {
		UI ui = app().getUI();
		mouse(ui._xyP, MouseEvent.MOUSE_MOVED, 0, 0, 0);
		// A 390 px meta move would pass the end, so the range stops at 100 (multiplier 10.0).
		// Moving back to 0 stops at the minimum 1 (0.1).
		mouse(ui._xyP, MouseEvent.MOUSE_MOVED, 390, 0, META_DOWN_MASK);
		assertEquals(100, ui._oscS[0].getValue());
		assertEquals(10.0, ui._jsyn.getFreqMult(0));
		mouse(ui._xyP, MouseEvent.MOUSE_MOVED, 0, 0, META_DOWN_MASK);
		assertEquals(1, ui._oscS[0].getValue());
		assertEquals(0.1, ui._jsyn.getFreqMult(0));
		// the phase reset stays off without a sample in oscillator 1
		click(ui._oscPhaseTB);
		assertFalse(ui._oscPhaseTB.isSelected());
	}

	// ---------------------------------------------------------------------------------------

	private static void click(AbstractButton b) throws Exception {
		// doClick(0) skips the pressed-look delay so each click returns at once.
		onEdt(() -> { b.doClick(0); return null; });
	}

	static void mouse(Component c, int id, int x, int y, int mods) throws Exception {
		// Moves carry no button; presses, drags and releases carry button 1. The modifier masks
		// come from mods.
		int button = id == MouseEvent.MOUSE_MOVED ? MouseEvent.NOBUTTON : MouseEvent.BUTTON1;
		onEdt(() -> { c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), mods, x, y, 1, false, button)); return null; });
	}

	private static void release(UI ui) throws Exception {
		// Releases at (0,0) with no modifiers, which ends the current drag or press.
		mouse(ui._xyP, MouseEvent.MOUSE_RELEASED, 0, 0, 0);
	}

	/** Posts the key event to the event queue, where GlobalKeyFilter hands it to the key handler. */
	private static void key(int id, int code, char ch, int mods) throws Exception {
		// The event is posted rather than dispatched so it passes the global key filter. The empty
		// onEdt task queued behind it lets key return only after the queue has reached it.
		Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(new KeyEvent(app(), id, System.currentTimeMillis(), mods, code, ch));
		onEdt(() -> null);
	}

	static void press(int code, char ch, int mods) throws Exception {
		key(KeyEvent.KEY_PRESSED, code, ch, mods);
		key(KeyEvent.KEY_RELEASED, code, ch, mods);
	}

	/** The input port of the named lag unit. */
	private static SynthInput lag(Object o, String name) throws Exception {
		// Goes through two reflective reads: the named lag unit, then its input port.
		return (SynthInput) field(field(o, name), "input");
	}

	private static Object source(SynthInput in) throws Exception {
		// The first entry in the input's sources array is the output connected to it.
		return ((SynthOutput[]) field(in, "sources"))[0];
	}

	private static short[] table(Modulator mod, int which) throws Exception {
		// Reads the raw sample data from the table attached to the oscillator's table port.
		return (short[]) field(field(mod.getOsc(which).tablePort, "table"), "data");
	}

	private static double[] envelope(Modulator mod, int which, int n) throws Exception {
		// Copies only the first n values of the envelope data, so the expected arrays can stay
		// short.
		return Arrays.copyOf(EnvelopeEditTest.envelope(mod, which), n);
	}

	@Test
	void followMouseOverTheLibraryListPlaysWhereThePointerIs() throws Exception {
		UI ui = app().getUI();
		Component list = ui._list.getList();
		click(ui._xyFollowMouseTB);
		click(ui._oscPlayTB);
		mouse(list, MouseEvent.MOUSE_MOVED, 5, 5, 0);
		// The pointer in list coordinates, converted to pad coordinates, must equal the point the
		// UI stores.
		assertEquals(SwingUtilities.convertPoint(list, 5, 5, ui._xyP), new Point(ui._mouseX, ui._mouseY));
		click(ui._oscPlayTB);
		click(ui._xyFollowMouseTB);
	}

	@Test
	void aPhaseResetLeavesTheAmplitudeAsItWas() throws Exception {
		JSyn jsyn = app().getUI()._jsyn;
		LinearLag carrier = ((LinearLag[]) field(jsyn.getModulator(), "_ampLag"))[0];
		// With the oscillators stopped, the carrier amplitude lag must stay at 0 after the phase
		// reset.
		onEdt(() -> { jsyn.setOSCState(false); jsyn.resetModulatorPhase(); return null; });
		assertEquals(0.0, carrier.input.get(), "a stopped note stays silent");
	}
}
