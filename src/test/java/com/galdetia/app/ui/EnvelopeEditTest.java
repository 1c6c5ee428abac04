/*
 * Edits the first envelope with synthetic mouse events and checks, through reflection, that the
 * modulator's envelope data follows each change. The data array interleaves each point's duration
 * and level, so point i sits at indices 2i and 2i+1.
 */
package com.galdetia.app.ui;

import static com.galdetia.app.Running.*;
import static org.junit.jupiter.api.Assertions.*;

import com.galdetia.jsyn.ui.SFEnvelopeEditor;
import com.galdetia.jsyn.units.Modulator;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import org.junit.jupiter.api.Test;

/** An edit in the envelope editor reaches Modulator.updateEnvelope through UIEnvelopeHandler. */
class EnvelopeEditTest {

	@Test
	void addedDraggedAndRemovedPointsReachTheModulator() throws Exception {
		UI ui = app().getUI();
		SFEnvelopeEditor editor = ui._envelopeP.getEnvelopeEditor(0);
		onEdt(() -> { ui._envelopeP._envelopeTB[0].doClick(); return null; });
		assertTrue(editor.isEnabled());
		int before = editor.getPoints().size();
		int x = editor.getWidth() / 4, y = editor.getHeight() / 2;
		SynthTest.mouse(editor, MouseEvent.MOUSE_PRESSED, x, y, 0);
		SynthTest.mouse(editor, MouseEvent.MOUSE_DRAGGED, x, editor.getHeight() - 1, 0);
		SynthTest.mouse(editor, MouseEvent.MOUSE_RELEASED, x, editor.getHeight() - 1, 0);
		assertEquals(before + 1, editor.getPoints().size());
		// The new point is found as the first one at level 0, where the drag to the bottom row
		// left it.
		int added = 0;
		while (editor.getPoints().getPoint(added)[1] != 0.0) added++;
		double[] env = envelope(ui._jsyn.getModulator(), 0);
		assertEquals(0.0, env[2 * added + 1], "dragged to the bottom");
		assertEquals(editor.getPoints().getPoint(added)[0], env[2 * added], 1e-9);

		double time = 0;
		// Point x values are durations from the previous point, so the sum up to the added point
		// is its time. With a width of 401 and a range of 4, time 1 maps to pixel round(1·400/4) =
		// 100.
		for (int i = 0; i <= added; i++) time += editor.getPoints().getPoint(i)[0];
		int px = (int) Math.round(time * (editor.getWidth() - 1) / editor.getMaxWorldX());
		// A press with Shift removes the point under the cursor. Its slot in the data then holds
		// the next point, whose level is not 0.
		SynthTest.mouse(editor, MouseEvent.MOUSE_PRESSED, px, editor.getHeight() - 1, InputEvent.SHIFT_DOWN_MASK);
		assertEquals(before, editor.getPoints().size());
		assertNotEquals(0.0, envelope(ui._jsyn.getModulator(), 0)[2 * added + 1], "removal reached the modulator");
	}

	static double[] envelope(Modulator mod, int which) throws Exception {
		return (double[]) field(((Object[]) field(mod, "_sgEnvData"))[which], "data");
	}
}
