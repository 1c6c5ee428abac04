/*
 * Drives a full take through a sampler in the running app: it records for about half a second,
 * saves through the file dialog, waits for the SAVE event and reads the file back. The listener's
 * queue is the only link between the save and the assertions. The test passes only if the event
 * names the sampler and the chosen file, and the file is a stereo WAVE with frames.
 */
package com.galdetia.jsyn.ui;

import static com.galdetia.app.Running.*;
import static com.galdetia.app.ui.SoundFilesTest.clickAndChoose;
import static org.junit.jupiter.api.Assertions.*;

import com.galdetia.app.Galdetia;
import com.galdetia.jsyn.InputRecorderListener;
import com.galdetia.jsyn.RecorderEvent;

import java.io.File;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;

import org.junit.jupiter.api.Test;

/** A sampler take saved to a file is reported with the sampler as its source. */
class SamplerSaveTest {

	@Test
	void savedTakeIsReportedWithTheSamplerAsSource() throws Exception {
		Galdetia app = app();
		app.setLicenseState(true);
		SFInputSampler sampler = app.getUI().getSamplerPanel().getSampler(3);
		BlockingQueue<RecorderEvent> saved = new ArrayBlockingQueue<>(4);
		sampler.addInputRecorderListener(new InputRecorderListener() {
			public void handleInputRecorderStatus(RecorderEvent e) { if (e.getType() == RecorderEvent.SAVE) saved.add(e); }
		});
		onEdt(() -> { sampler.getRecordButton().doClick(); return null; });
		Thread.sleep(500);
		onEdt(() -> { sampler.getRecordButton().doClick(); return null; });
		// Waits up to 5 seconds for the stop to take effect with a nonzero length, so there is
		// something to save.
		waitFor(() -> !sampler.isRecording() && sampler.getRecorder().getNumSecondsRecorded() > 0, 5000);

		File dir = new File(System.getProperty("user.home"));
		clickAndChoose(() -> sampler._saveB.doClick(), new File(dir, "take.wav"));

		// Null after 10 seconds means no SAVE event arrived.
		RecorderEvent e = saved.poll(10, TimeUnit.SECONDS);
		assertNotNull(e);
		assertSame(sampler, e.getSource());
		File file = new File(dir, "take.wav");
		assertEquals(file, e.getParam(0));
		AudioFileFormat format = AudioSystem.getAudioFileFormat(file);
		assertEquals(AudioFileFormat.Type.WAVE, format.getType());
		assertEquals(2, format.getFormat().getChannels());
		assertTrue(format.getFrameLength() > 0);
	}
}
