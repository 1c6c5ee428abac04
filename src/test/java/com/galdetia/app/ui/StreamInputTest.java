package com.galdetia.app.ui;

import static com.galdetia.app.Running.*;
import static org.junit.jupiter.api.Assertions.*;

import com.alletro.util.Resources;
import com.galdetia.jsyn.InputStreamRecorder;
import com.galdetia.jsyn.units.Modulator;
import com.galdetia.ui.MeterCanvas;
import com.softsynth.jsyn.SampleWriter;

import org.junit.jupiter.api.Test;

/** J21: live input into an oscillator. */
class StreamInputTest {

	@Test
	void inputButtonStreamsTheInputIntoTheOscillator() throws Exception {
		UI ui = app().getUI();
		InputStreamRecorder in = ui._jsyn.getInputStreamRecorder(0);
		SampleWriter writer = (SampleWriter) field(in.getRecorder(), "_sampler");
		Modulator mod = ui._jsyn.getModulator();
		onEdt(() -> { ui._inputStreamTB[0].doClick(); return null; });
		assertTrue(ui._inputStreamTB[0].isSelected());
		assertFalse(ui._sineTB[0].isSelected());
		assertEquals(8, mod.getWaveType(0));
		assertNotNull(mod.getStreamTable(0));
		assertEquals(1.0, ui._jsyn.getFractMult(0));
		assertEquals(Resources.getString("PROGRESS.InputLevelMessage"), ui.getProgressPanel().getLabel().getText());
		assertTrue(ui.getProgressPanel().getState());

		// The recorder keeps only two buffers queued (4096 frames): frames go on moving only while
		// its thread hands each buffer on to the oscillator's table.
		int moved = writer.samplePort.getNumFramesMoved();
		Thread.sleep(500);
		assertTrue(writer.samplePort.getNumFramesMoved() - moved > 3 * 4096);
		// The input's level (the engine's peak: 0) reaches the progress meter.
		MeterCanvas meter = ui.getProgressPanel().getMeter();
		meter.setScale(1.0, 1.0);
		waitFor(() -> RecordTest.xscale(meter) == 0, 1000);

		onEdt(() -> { ui._sineTB[0].doClick(); return null; });
		assertFalse(ui._inputStreamTB[0].isSelected());
		assertEquals(0, mod.getWaveType(0));
		assertEquals(ui.getProgressPanel().getLabelInitText(), ui.getProgressPanel().getLabel().getText());
		assertFalse(ui.getProgressPanel().getState());
		moved = writer.samplePort.getNumFramesMoved();
		Thread.sleep(200);
		assertEquals(moved, writer.samplePort.getNumFramesMoved());
	}

	@Test
	void inputStreamedAgainAtOnceLeavesOneLevelMonitor() throws Exception {
		UI ui = app().getUI();
		onEdt(() -> { ui._inputStreamTB[0].doClick(); return null; });
		// Two quick clicks (no pressed-look delay): off and on again within the monitor's period.
		onEdt(() -> { ui._sineTB[0].doClick(0); ui._inputStreamTB[0].doClick(0); return null; });
		Thread.sleep(300);
		assertEquals(1, RecordTest.threads("com.galdetia.jsyn.InputStreamRecorder$Monitor"));
		onEdt(() -> { ui._sineTB[0].doClick(); return null; });
	}
}
