/*
 * Runs the record toggle of the main window in the running app, using the helpers from Running.
 * One test checks that a take changes the clock colour, the VU meter colour and the progress label
 * while it runs, and puts them back when it stops. It then reads the written file's header bytes
 * and compares them with the format and with the measured length of the take. Other tests check
 * that the clock label fills a ClockPanel with integer bounds, and that starting a new take at
 * once leaves one FileRecorder$Monitor thread.
 */
package com.galdetia.app.ui;

import static com.galdetia.app.Running.*;
import static org.junit.jupiter.api.Assertions.*;

import com.alletro.util.Resources;
import com.galdetia.app.Galdetia;
import com.galdetia.ui.MeterCanvas;
import com.galdetia.util.ClockPanel;

import java.awt.Dimension;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import javax.swing.JLabel;

import org.junit.jupiter.api.Test;

/** J19: recording the output to a WAV file. */
public class RecordTest {

	/**
	 * Reads the meter's private _color through the shared field helper, so the test can compare it
	 * with the VU panel's record and output colours.
	 */
	static Object color(MeterCanvas m) throws Exception {
		return field(m, "_color");
	}

	/** The width of the meter's bar. */
	public static int xscale(MeterCanvas m) {
		// Reads the private _xscale as an int. A missing or renamed field becomes an
		// AssertionError, so callers need declare no checked exception.
		try {
			Field f = MeterCanvas.class.getDeclaredField("_xscale");
			f.setAccessible(true);
			return f.getInt(m);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	void recordButtonWritesTheOutputToAWavFile() throws Exception {
		Galdetia app = app();
		UI ui = app.getUI();
		// The record button is expected to be enabled only once the licence state is set, so this
		// runs on the event thread before the assertion.
		onEdt(() -> { app.setLicenseState(true); return null; });
		assertTrue(ui._recordTB.isEnabled());
		File file = new File("output-take.wav").getAbsoluteFile();
		JLabel clock = find(ui.getClockPanel(), JLabel.class, null);
		MeterCanvas vu = find(ui.getVUPanel(), MeterCanvas.class, null);

		// The save dialog's file, then the button's own stop.
		long start = System.currentTimeMillis();
		// Selecting the toggle and then calling startRecord with the file opens no save dialog.
		// startRecord must return true.
		assertTrue(onEdt(() -> { ui._recordTB.setSelected(true); return ui._jsyn.startRecord(file); }));
		// The clock must reach two seconds within 4000 ms.
		waitFor(() -> clock.getText().equals("00:00:02"), 4000);
		// An empty task on the event thread lets the colour and label updates queued before it run
		// before they are read.
		onEdt(() -> null);
		assertEquals(Resources.getColor("GUI.RecordClockPanelFontOnColor"), clock.getForeground());
		assertEquals(ui.getVUPanel().getRecordColor(), color(vu));
		assertEquals(Resources.getString("GUI.RecordInfoLabelCapturingTo") + file.getName() + "...",
				ui.getProgressPanel().getLabel().getText());
		// Clicking the selected toggle stops the take. The time is measured right after, from a
		// start taken just before startRecord.
		onEdt(() -> { ui._recordTB.doClick(); return null; });
		double seconds = (System.currentTimeMillis() - start) / 1000.0;
		assertFalse(ui._jsyn.getFileRecorder().getState());
		waitFor(() -> clock.getText().equals("00:00:00"), 2000);
		onEdt(() -> null);
		assertEquals(Resources.getColor("GUI.RecordClockPanelFontOffColor"), clock.getForeground());
		assertEquals(ui.getVUPanel().getOutputColor(), color(vu));
		assertEquals(ui.getProgressPanel().getLabelInitText(), ui.getProgressPanel().getLabel().getText());

		// A stereo 16-bit WAV at 44100 Hz, as long as the recording ran.
		ByteBuffer wav = ByteBuffer.wrap(Files.readAllBytes(file.toPath())).order(ByteOrder.LITTLE_ENDIAN);
		// Reads the canonical 44-byte header. Offset 4 is the RIFF size (the file length minus 8),
		// 22 is the channels, 24 the sample rate, 34 the bits per sample and 40 the data size (the
		// file length minus 44). Each frame is 2 channels × 2 bytes, so the data holds 176400
		// bytes a second; a 2.3 s take gives 405720 bytes, within 0.3 s of the measured time.
		assertEquals("RIFF", new String(wav.array(), 0, 4));
		assertEquals(wav.capacity() - 8, wav.getInt(4));
		assertEquals("WAVEfmt ", new String(wav.array(), 8, 8));
		assertEquals(2, wav.getShort(22));
		assertEquals(44100, wav.getInt(24));
		assertEquals(16, wav.getShort(34));
		assertEquals("data", new String(wav.array(), 36, 4));
		assertEquals(wav.capacity() - 44, wav.getInt(40));
		assertEquals(seconds, wav.getInt(40) / (44100.0 * 4), 0.3);

		// The preference to add captured audio is on by default: the file joins the list.
		assertTrue(ui._jsyn.getAddCapturedAudioToPlaylist());
		// Polls for up to 2 s until the list shows the file's name.
		waitFor(() -> ui._list.getListDisplayData().contains(file.getName()), 2000);
	}

	@Test
	void theClockTextFillsAPanelSizedByIntBounds() throws Exception {
		// Builds the panel on the event thread with integer bounds; the label inside must get
		// exactly 80 by 20.
		ClockPanel clock = onEdt(() -> { ClockPanel c = new ClockPanel(); c.setBounds(0, 0, 80, 20); return c; });
		assertEquals(new Dimension(80, 20), find(clock, JLabel.class, null).getSize());
	}

	/** How many threads of the named class run. */
	static long threads(String className) {
		// Matches the exact runtime class name, so a nested class is found by its binary name with
		// '$', and subclasses are not counted.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getClass().getName().equals(className)).count();
	}

	@Test
	void recordingAgainAtOnceLeavesOneClockRunning() throws Exception {
		Galdetia app = app();
		UI ui = app.getUI();
		onEdt(() -> { app.setLicenseState(true); return null; });
		File file = new File("output-again.wav").getAbsoluteFile();
		onEdt(() -> { ui._recordTB.setSelected(true); return ui._jsyn.startRecord(file); });
		// Stop and restart run in one event-thread task, so the second take starts right after the
		// first stops.
		onEdt(() -> { ui._recordTB.doClick(); ui._recordTB.setSelected(true); return ui._jsyn.startRecord(file); });
		// The first take's clock ends with its second, not with the second take.
		Thread.sleep(1500);
		// After 1.5 s only the second take's monitor thread is still alive.
		assertEquals(1, threads("com.galdetia.jsyn.FileRecorder$Monitor"));
		onEdt(() -> { ui._recordTB.doClick(); return null; });
	}
}
