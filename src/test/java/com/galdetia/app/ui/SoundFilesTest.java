/*
 * Runs the library list and file playback in the running app with generated sound files. The sound
 * helper writes ramp WAV or AIFF files. clickAndChoose answers the AWT FileDialog that a click
 * opens. info and shown read the info labels and the list's display strings. play selects an
 * entry, clicks a button and returns the mixer stream of that file. The tests cover adding files
 * and folders, the info panel, deleting with the delete key, the play and loop marks in the
 * display text, slider gains and pan in the mixer, every frame being queued, a file as an
 * oscillator wave and as a stream, SFList's data alignment, and a stop that comes as a file plays
 * out. Every test that uses the app's list empties it first.
 */
package com.galdetia.app.ui;

import static com.galdetia.app.Running.*;
import static org.junit.jupiter.api.Assertions.*;

import com.alletro.util.Debug;
import com.galdetia.jsyn.JSyn;
import com.galdetia.jsyn.SampleReaderStream;
import com.galdetia.jsyn.SoundFileListener;
import com.galdetia.jsyn.SoundFileMixer;
import com.galdetia.util.SFList;
import com.softsynth.jsyn.LinearLag;
import com.softsynth.jsyn.SampleReader;

import java.awt.FileDialog;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** J14 to J16: the library list, file playback, a file into an oscillator. */
public class SoundFilesTest {

	/** Writes a 16-bit 44.1 kHz WAV or AIFF (by its name) of a ramp signal into dir. */
	static File sound(File dir, String name, int channels, int frames) throws Exception {
		// A name ending in .aif chooses AIFF with big-endian samples; any other name gets
		// little-endian WAV.
		boolean aiff = name.endsWith(".aif");
		AudioFormat format = new AudioFormat(44100f, 16, channels, true, aiff);
		// Two bytes per sample per channel: 8820 mono frames take 17640 bytes.
		byte[] data = new byte[frames * channels * 2];
		// The integer division puts the same value into both bytes of each sample. The value rises
		// by one per sample and wraps every 256 through the byte cast.
		for (int i = 0; i < data.length; i++) data[i] = (byte) (i / 2);
		// Creates the folder if needed, so a later call can write into the same folder.
		dir.mkdirs();
		File file = new File(dir, name);
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(data), format, frames),
				aiff ? AudioFileFormat.Type.AIFF : AudioFileFormat.Type.WAVE, file);
		return file;
	}

	/** Clicks on the event thread, answers the file dialog that the click opens with the file, waits for the click's work. */
	public static void clickAndChoose(Runnable click, File file) throws Exception {
		// The latch is counted down in a finally block, so the wait below ends even if the click
		// throws.
		CountDownLatch done = new CountDownLatch(1);
		SwingUtilities.invokeLater(() -> { try { click.run(); } finally { done.countDown(); } });
		FileDialog[] dialog = new FileDialog[1];
		// Polls all windows for up to 10 s for a showing FileDialog; if there are several, the
		// last one found is used.
		waitFor(() -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof FileDialog && w.isShowing()) dialog[0] = (FileDialog) w;
			}
			return dialog[0] != null;
		}, 10000);
		// hidden again until the click goes on: a hide that comes before the dialog is up is lost
		for (int tries = 0; !done.await(200, TimeUnit.MILLISECONDS); tries++) {
			// Fails after 50 rounds of 200 ms, about 10 s. Each round sets the folder, with a
			// trailing separator, and the file name again before hiding.
			assertTrue(tries < 50, "file dialog still open");
			dialog[0].setDirectory(file.getParent() + File.separator);
			dialog[0].setFile(file.getName());
			dialog[0].setVisible(false);
		}
		// An empty task lets the event-thread work that the chosen file set off run before the
		// caller checks.
		onEdt(() -> null);
	}

	static String[] info(UI ui) {
		// Reads the info panel's label texts in panel order: name, type and size, format,
		// duration.
		return Arrays.stream(ui._sndInfoPanel.getLabels()).map(JLabel::getText).toArray(String[]::new);
	}

	static String shown(UI ui, int index) {
		return (String) ui._list.getListDisplayData().get(index);
	}

	static void emptyList(UI ui) throws Exception {
		// stopAll comes before removeAll, so no file is still playing when its entry goes.
		onEdt(() -> { ui.getListHandler().stopAll(); ui._list.removeAll(); return null; });
	}

	@Test
	void libraryListAddsFilesAndFoldersAndShowsTheirInfo() throws Exception {
		UI ui = app().getUI();
		emptyList(ui);
		File dir = new File("sounds-list");
		File mono = sound(dir, "mono.wav", 1, 8820);
		File stereo = sound(dir, "stereo.aif", 2, 22050);
		// WAV data under a .txt name, so only the extension keeps it out of the folder load.
		sound(dir, "notes.txt", 1, 10);
		clickAndChoose(() -> ui._listLoadB.doClick(), mono);
		assertEquals(new Vector<>(Arrays.asList(mono)), ui._list.getListData());
		// 17640 bytes of samples show as 17k, and 8820 frames at 44100 Hz are 0.2 s.
		assertArrayEquals(new String[] { "mono.wav", "WAV, 17k", "16 bit mono, 44100.0", "00:00.2" }, info(ui));

		// the folder of the chosen file: the file already listed is refused, the text file left out
		clickAndChoose(() -> ui._listLoadRecursiveB.doClick(), stereo);
		assertEquals(2, ui._list.getListData().size(), ui._list.getListData().toString());
		assertTrue(ui._list.getListData().contains(stereo));
		JList list = ui._list.getList();
		// Selecting the stereo entry updates the info panel: 88200 bytes show as 88k and 22050
		// frames as 0.5 s.
		onEdt(() -> { list.setSelectedIndex(ui._list.getListData().indexOf(stereo)); return null; });
		assertArrayEquals(new String[] { "stereo.aif", "AIF, 88k", "16 bit stereo, 44100.0", "00:00.5" }, info(ui));

		onEdt(() -> {
			// The delete key goes to the list while the stereo entry is selected, so only the mono
			// file remains.
			list.dispatchEvent(new KeyEvent(list, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED));
			return null;
		});
		assertEquals(new Vector<>(Arrays.asList(mono)), ui._list.getListData());
	}

	/** Selects the entry, clicks the button and returns the slot of the file in the file mixer. */
	static SampleReaderStream play(UI ui, int index, JButton button) throws Exception {
		// The click and the slot lookup run in one event-thread task, so no other event runs
		// between them. The slot is found through the channel ID in the file's mixer info.
		return onEdt(() -> {
			ui._list.getList().setSelectedIndex(index);
			button.doClick();
			SoundFileMixer mixer = ui._jsyn.getSoundFileMixer();
			return mixer.getSampleReader(mixer.getInfoFromFile((File) ui._list.getListData().get(index)).getChannelID());
		});
	}

	static int framesQueued(SampleReaderStream stream) throws Exception {
		// The frame count moved through the private _sr's sample port is the number of frames
		// queued for playback.
		return ((SampleReader) field(stream, "_sr")).samplePort.getNumFramesMoved();
	}

	@Test
	void playPlaysOutLoopGoesRoundAndTheSlidersReachTheMixer() throws Exception {
		UI ui = app().getUI();
		emptyList(ui);
		File dir = new File("sounds-play");
		File mono = sound(dir, "mono.wav", 1, 13230);
		File stereo = sound(dir, "stereo.aif", 2, 2205);
		onEdt(() -> { ui.getListHandler().addItem(mono); ui.getListHandler().addItem(stereo); return null; });

		play(ui, 0, ui._listPlayB);
		// 13230 frames last 0.3 s. The "> " mark shows while the file plays and goes once it has
		// played out, and the mixer then holds no info for the file.
		waitFor(() -> shown(ui, 0).equals("> mono.wav"), 5000);
		waitFor(() -> shown(ui, 0).equals("mono.wav"), 5000);
		SoundFileMixer mixer = ui._jsyn.getSoundFileMixer();
		assertNull(mixer.getInfoFromFile(mono));

		SampleReaderStream looped = play(ui, 1, ui._listLoopB);
		waitFor(() -> shown(ui, 1).equals("\u00bb stereo.aif"), 5000);
		// 2205 frames is one pass of the file, so more than 3 × 2205 means the loop has gone round
		// at least three times.
		waitFor(() -> { try { return framesQueued(looped) > 3 * 2205; } catch (Exception e) { return false; } }, 5000);
		assertEquals("\u00bb stereo.aif", shown(ui, 1));
		// Each slot uses two mixer inputs, left and right: channel 1 gives inputs 2 and 3.
		int left = mixer.getInfoFromFile(stereo).getChannelID() * 2;
		// Slider 2 at 40 puts 0.4 on the file's left input to output 0 and its right input to
		// output 1. Slider 4 at 75 is expected to set the pan lag's input to 0.5.
		onEdt(() -> { ui._mixerS[2].setValue(40); ui._mixerS[4].setValue(75); return null; });
		assertEquals(0.4, mixer.getMixer().getGain(left, 0), 1e-9);
		assertEquals(0.4, mixer.getMixer().getGain(left + 1, 1), 1e-9);
		assertEquals(0.5, ((LinearLag) field(mixer, "_panLag")).input.get(), 1e-9);
		// Slider 1 at 60 also moves slider 2, and sets the gain of both slots. 2 - left is the
		// other slot's left input: 0 when left is 2, and 2 when left is 0.
		onEdt(() -> { ui._mixerS[1].setValue(60); return null; });
		assertEquals(60, ui._mixerS[2].getValue());
		assertEquals(0.6, mixer.getMixer().getGain(left, 0), 1e-9);
		assertEquals(0.6, mixer.getMixer().getGain(2 - left, 0), 1e-9);

		// Loop again on a looping file stops it, as Stop does
		onEdt(() -> { ui._listLoopB.doClick(); return null; });
		// After loop is clicked a second time, the mark goes and the mixer drops the file's info.
		waitFor(() -> shown(ui, 1).equals("stereo.aif"), 5000);
		assertNull(mixer.getInfoFromFile(stereo));
	}

	@Test
	void stopStopsAFileInTheMixersLastSlot() throws Exception {
		UI ui = app().getUI();
		emptyList(ui);
		File dir = new File("sounds-stop");
		// The 5 s file still holds slot 0 when the looped file starts, so the looped file gets
		// slot 1.
		File played = sound(dir, "played.wav", 1, 44100 * 5);
		File looped = sound(dir, "looped.wav", 1, 4410);
		onEdt(() -> { ui.getListHandler().addItem(played); ui.getListHandler().addItem(looped); return null; });
		play(ui, 0, ui._listPlayB);
		play(ui, 1, ui._listLoopB);
		SoundFileMixer mixer = ui._jsyn.getSoundFileMixer();
		assertEquals(1, mixer.getInfoFromFile(looped).getChannelID());
		waitFor(() -> shown(ui, 1).equals("\u00bb looped.wav"), 5000);
		// Stop acts on the looped entry, the last one selected by play.
		onEdt(() -> { ui._listStopB.doClick(); return null; });
		waitFor(() -> shown(ui, 1).equals("looped.wav"), 5000);
		assertNull(mixer.getInfoFromFile(looped));
		// Emptying the list stops the 5 s file that is still playing.
		emptyList(ui);
	}

	@Test
	void everyFrameOfAFileIsQueuedBeforeItStops() throws Exception {
		UI ui = app().getUI();
		emptyList(ui);
		File dir = new File("sounds-frames");
		// The last file is 10 mono frames, only 20 bytes of samples.
		File[] files = { sound(dir, "mono.wav", 1, 3000), sound(dir, "stereo.aif", 2, 3000), sound(dir, "shorter-than-header.wav", 1, 10) };
		for (int i = 0; i < files.length; i++) {
			File file = files[i];
			// A copy of the loop index that the lambdas below can capture.
			int index = i;
			onEdt(() -> { ui.getListHandler().addItem(file); return null; });
			SampleReaderStream stream = play(ui, index, ui._listPlayB);
			// Waits until both the display mark is gone and the stream reports it has stopped.
			waitFor(() -> shown(ui, index).equals(file.getName()) && !stream.getPlaying(), 5000);
			// The count must match exactly: 3000 frames, or 10 for the short file.
			assertEquals(file.getName().startsWith("shorter") ? 10 : 3000, framesQueued(stream), file.getName());
		}
	}

	@Test
	void aFileBecomesTheWaveOfAnOscillator() throws Exception {
		UI ui = app().getUI();
		JSyn jsyn = ui._jsyn;
		emptyList(ui);
		File dir = new File("sounds-osc");
		File mono = sound(dir, "mono.aif", 1, 2048);
		File stereo = sound(dir, "stereo.wav", 2, 4096);
		onEdt(() -> { ui.getListHandler().addItem(mono); ui.getListHandler().addItem(stereo); return null; });

		ByteArrayOutputStream traces = new ByteArrayOutputStream();
		// Debug traces go to a buffer and are turned on only around the load. The finally block
		// turns them off and removes the listener even if the wait fails.
		Debug.setTraceSink(new PrintStream(traces, true));
		Debug.setEnabled(true);
		// the progress meter as the load starts and completes
		Vector<Boolean> meterOn = new Vector<>();
		// Records the progress panel's state at events of types 2 and 4; the expected record is
		// true, then false.
		SoundFileListener meter = e -> { if (e.getType() == 2 || e.getType() == 4) meterOn.add(ui.getProgressPanel().getState()); };
		jsyn.addSoundFileListener(meter);
		try {
			onEdt(() -> { ui._list.getList().setSelectedIndex(0); ui._listLoadOscB[0].doClick(); return null; });
			// The "(1) " mark shows that the entry is the first oscillator's wave.
			waitFor(() -> shown(ui, 0).equals("(1) mono.aif"), 5000);
			onEdt(() -> null);
		} finally {
			Debug.setEnabled(false);
			jsyn.removeSoundFileListener(meter);
		}
		assertEquals(Arrays.asList(true, false), meterOn);
		assertEquals(mono, jsyn.getSampleFile(0));
		assertEquals(7, jsyn.getModulator().getWaveType(0));
		// The multiplier is 44100 / (frames × 256) with the mono file's 2048 frames.
		assertEquals(44100.0 / (2048 * 256), jsyn.getFractMult(0), 1e-12);
		String log = traces.toString();
		assertTrue(log.indexOf("LOAD_START") >= 0 && log.indexOf("LOAD_COMPLETE") > log.indexOf("LOAD_START"), log);

		// The second sample toggle opens a file dialog, answered with the stereo file.
		clickAndChoose(() -> ui._sampleTB[1].doClick(), stereo);
		waitFor(() -> shown(ui, 1).equals("(2) stereo.wav"), 5000);
		assertEquals(stereo, jsyn.getSampleFile(1));
		assertTrue(ui._sampleTB[1].isSelected());

		JList list = ui._list.getList();
		onEdt(() -> {
			Rectangle cell = list.getCellBounds(1, 1);
			// A double click (click count 2) on entry 1 loads it into the first oscillator as
			// well. Stereo then shows "(1) (2)", and mono loses its "(1)".
			list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_CLICKED, 0, 0, cell.x + 5, cell.y + 5, 2, false, MouseEvent.BUTTON1));
			return null;
		});
		waitFor(() -> shown(ui, 1).equals("(1) (2) stereo.wav"), 5000);
		assertEquals("mono.aif", shown(ui, 0));
		assertEquals(stereo, jsyn.getSampleFile(0));

		// list playback streamed into oscillator 2
		onEdt(() -> { ui._listStreamTB[1].doClick(); ui._list.getList().setSelectedIndex(0); ui._listPlayB.doClick(); return null; });
		// While mono streams into oscillator 2, its mark ends with "(2~) ", wave type 8 is set and
		// a stream table exists. The stream toggle is clicked again at the end to turn streaming
		// off.
		assertTrue(shown(ui, 0).endsWith("(2~) mono.aif"), shown(ui, 0));
		assertEquals(8, jsyn.getModulator().getWaveType(1));
		assertNotNull(jsyn.getModulator().getStreamTable(1));
		waitFor(() -> shown(ui, 0).equals("mono.aif"), 5000);
		onEdt(() -> { ui._listStreamTB[1].doClick(); return null; });
	}

	@Test
	void theListKeepsItsDataAlignedAndDeletesOnlyTheSelection() throws Exception {
		// Data set without display or descriptions, then an add, a remove and a selection.
		SFList plain = onEdt(() -> new SFList(new Rectangle(0, 0, 100, 100)));
		onEdt(() -> {
			plain.setListData(new Vector<>(Arrays.asList("a", "b")));
			plain.addItem("c", "c");
			plain.removeItem(0);
			plain.getList().setSelectedIndex(1);
			return null;
		});
		assertEquals(Arrays.asList("b", "c"), plain.getListData());
		assertEquals(Arrays.asList("b", "c"), plain.getListDisplayData());

		// Delete with the first and the third item selected keeps the second.
		UI ui = app().getUI();
		// Entries 0 and 2 are selected together before the delete key is sent.
		emptyList(ui);
		File dir = new File("sounds-delete");
		File[] files = { sound(dir, "one.wav", 1, 100), sound(dir, "two.wav", 1, 100), sound(dir, "three.wav", 1, 100) };
		JList list = ui._list.getList();
		onEdt(() -> {
			for (File f : files) ui._listHandler.addItem(f);
			list.setSelectedIndices(new int[] { 0, 2 });
			list.dispatchEvent(new KeyEvent(list, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED));
			return null;
		});
		assertEquals(Arrays.asList(files[1]), ui._list.getListData());
	}

	@Test
	void stopAsAFilePlaysOutThrowsNothing() throws Exception {
		UI ui = app().getUI();
		emptyList(ui);
		File file = sound(new File("sounds-played-out"), "short.wav", 1, 2205);
		onEdt(() -> { ui.getListHandler().addItem(file); return null; });
		SoundFileMixer mixer = ui._jsyn.getSoundFileMixer();
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		PrintStream stderr = System.err;
		// Standard error is redirected so that any exception printed during the stop can be seen.
		// It is put back in the finally block.
		System.setErr(new PrintStream(err, true));
		try {
			// Stop is taken before the event thread hears that the file played out
			onEdt(() -> {
				// waitFor runs inside this event-thread task and blocks the event thread, so the
				// played-out notice stays queued until after Stop.
				ui._list.getList().setSelectedIndex(0);
				ui._listPlayB.doClick();
				SampleReaderStream stream = mixer.getSampleReader(mixer.getInfoFromFile(file).getChannelID());
				waitFor(() -> !stream.getPlaying(), 5000);
				ui._listStopB.doClick();
				return null;
			});
			// Two empty tasks let the queued played-out notice, and any task it posts, run before
			// the checks.
			onEdt(() -> null);
			onEdt(() -> null);
		} finally {
			System.setErr(stderr);
		}
		// No exception text may appear on standard error. The file's info is gone, and the entry
		// shows its plain name.
		assertFalse(err.toString().contains("Exception"), err.toString());
		assertNull(mixer.getInfoFromFile(file));
		assertEquals("short.wav", shown(ui, 0));
	}
}
