package com.galdetia.jsyn.ui;

import static com.galdetia.app.Running.*;
import static com.galdetia.app.ui.RecordTest.xscale;
import static org.junit.jupiter.api.Assertions.*;

import com.galdetia.app.ui.UI;
import com.galdetia.ui.MeterCanvas;
import com.softsynth.jsyn.view102.WaveTrace;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

/** J23: the VU, usage and scope panels run while on (as the preferences start them) and stop when clicked off. */
class MetersTest {

	static void click(Component c) throws Exception {
		onEdt(() -> {
			c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, 0, 0, 2, 2, 1, false));
			return null;
		});
	}

	/** The meter, set to full scale, is brought back to the engine's level (0) only while on. */
	static void assertFollows(MeterCanvas m, boolean on, long ms) throws Exception {
		m.setScale(1.0, 1.0);
		if (on) {
			waitFor(() -> xscale(m) == 0, ms);
		} else {
			Thread.sleep(ms);
			assertEquals(m.getWidth(), xscale(m));
		}
	}

	@Test
	void metersRunWhileOnAndStopWhenOff() throws Exception {
		UI ui = app().getUI();
		VUPanel vu = ui.getVUPanel();
		assertTrue(vu.getState());
		assertFollows(vu._meterL, true, 500);
		assertFollows(vu._meterR, true, 500);
		click(vu);
		assertFalse(vu.getState());
		assertFollows(vu._meterL, false, 400);
		click(vu._meterR);
		assertTrue(vu.getState());
		assertFollows(vu._meterL, true, 500);

		UsagePanel usage = ui.getUsagePanel();
		assertTrue(usage.getState());
		assertFollows(usage._cpuMeter, true, 2500);
		click(usage);
		assertFalse(usage.getState());
		assertFollows(usage._cpuMeter, false, 1500);
		click(usage);
		assertTrue(usage.getState());

		// The scope captures its probes of the output into the traces it draws.
		SFScope scope = app().getJSyn().getScope();
		WaveTrace trace = (WaveTrace) scope.getWaveDisplay()._traces.get(0);
		assertTrue(scope.getState());
		Arrays.fill(trace.data, (short) 1000);
		waitFor(() -> trace.data[0] == 0 && trace.data[511] == 0, 2000);
		click(scope.getWaveDisplay());
		assertFalse(scope.getState());
		Thread.sleep(300);
		Arrays.fill(trace.data, (short) 1000);
		Thread.sleep(500);
		assertEquals(1000, trace.data[0]);
		click(scope.getWaveDisplay());
		assertTrue(scope.getState());
		waitFor(() -> trace.data[0] == 0, 2000);
	}
}
