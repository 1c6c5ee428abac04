/*
 * Drives playlists and presets end to end on the shared running program. Each test fills the list
 * or moves controls on the event thread, then saves through the Save buttons. It reads the written
 * .sf document back as a key map, then picks the saved entry in a combo box and checks that the UI
 * is restored. Documents the system opens arrive as Mac open-file events through the listener the
 * program registered. The helpers imported from SoundFilesTest make the sound files, empty the
 * list and click the buttons that ask for a file.
 */
package com.galdetia.app.ui;

import static com.galdetia.app.Running.*;
import static com.galdetia.app.ui.SoundFilesTest.*;
import static org.junit.jupiter.api.Assertions.*;

import com.apple.eawt.ApplicationEvent;
import com.galdetia.app.Galdetia;
import com.galdetia.app.SFDocument;
import com.galdetia.util.SFUtilities;

import java.io.File;
import java.util.Arrays;
import java.util.Map;
import java.util.Vector;

import org.junit.jupiter.api.Test;

/** J17, J18 and J6: playlists, presets and the documents that the system opens. */
class DocumentsTest {

	static final File DIR = new File("sounds-documents").getAbsoluteFile();

	/**
	 * Sends the file through the handler the platform calls when a document is opened. The empty
	 * second call waits until everything the handler queued on the event thread has run, so the
	 * asserts see its result.
	 */
	static void open(File file) throws Exception {
		onEdt(() -> { macEvents().handleOpenFile(new ApplicationEvent(file.getPath())); return null; });
		onEdt(() -> null);
	}

	@Test
	void playlistsAreSavedAndChosenToReplaceTheList() throws Exception {
		Galdetia app = app();
		UI ui = app.getUI();
		emptyList(ui);
		File a = sound(DIR, "a.wav", 1, 441), b = sound(DIR, "b.aif", 2, 441), c = sound(DIR, "c.wav", 2, 441);
		// Without a license the list Save button is disabled; the license is turned back on before
		// saving.
		onEdt(() -> { app.setLicenseState(false); return null; });
		assertFalse(ui._listSaveB.isEnabled());
		onEdt(() -> { app.setLicenseState(true); ui.getListHandler().addItem(a); ui.getListHandler().addItem(b); return null; });

		File folder = ui.getPlaylistHandler().getPlaylists().getDirectory();
		clickAndChoose(() -> ui._listSaveB.doClick(), new File(folder, "ab"));
		// Saving as "ab" writes ab.sf. The numbered keys hold absolute paths in list order, and
		// the count key holds how many there are.
		Map map = new SFDocument(new File(folder, "ab.sf")).getMap();
		assertEquals("playlist", map.get(SFDocument.DKEY_DOCTYPE));
		assertEquals("2", map.get(SFDocument.DKEY_PLAYLIST_COUNT));
		assertEquals(a.getAbsolutePath(), map.get("0"));
		assertEquals(b.getAbsolutePath(), map.get("1"));

		emptyList(ui);
		onEdt(() -> { ui.getListHandler().addItem(c); return null; });
		clickAndChoose(() -> ui._listSaveB.doClick(), new File(folder, "c"));
		// A fresh save selects the new playlist in the combo box.
		assertEquals("c.sf", ui._listPlaylistCB.getSelectedItem());

		// Choosing a playlist replaces the list rather than adding to it, so c is gone and only a
		// and b remain.
		onEdt(() -> { ui._listPlaylistCB.setSelectedItem("ab.sf"); return null; });
		onEdt(() -> null);
		assertEquals(new Vector<>(Arrays.asList(a, b)), ui._list.getListData());
	}

	@Test
	void presetsAreSavedAndChosenToRestoreThePanel() throws Exception {
		Galdetia app = app();
		UI ui = app.getUI();
		File wave = sound(DIR, "wave.aif", 1, 1024);
		File folder = ui.getPresetsHandler().getPresets().getDirectory();
		onEdt(() -> {
			app.setLicenseState(true);
			ui._mixerS[0].setValue(33);
			ui._oscS[2].setValue(44);
			ui._filterP._filterS[0].setValue(55);
			ui._delayP._delayS[13].setValue(66);
			ui._squareTB[1].doClick();
			if (!ui._yToXTB.isSelected()) ui._yToXTB.doClick();
			ui.getListHandler().loadSample(0, wave);
			return null;
		});
		// Loading a sample finishes asynchronously, so the save waits until the engine reports the
		// file.
		waitFor(() -> wave.equals(ui._jsyn.getSampleFile(0)), 5000);
		clickAndChoose(() -> ui._presetsSaveB.doClick(), new File(folder, "first"));
		Map map = new SFDocument(new File(folder, "first.sf")).getMap();
		assertEquals("preset", map.get(SFDocument.DKEY_DOCTYPE));
		assertEquals("first.sf", map.get(SFDocument.DKEY_NAME));
		assertEquals("33", map.get("OSC_VOLUME"));
		assertEquals("44", map.get("MOD_DEPTH"));
		assertEquals("55", map.get("FILTER_CUTOFF"));
		assertEquals("66", map.get("DELAY_GAIN"));
		// The square-wave click on modulator 1 is stored as MOD_WAVE 4, the same value read back
		// through getWaveType(1) after the restore.
		assertEquals("4", map.get("MOD_WAVE"));
		assertEquals("7", map.get("OSC_WAVE"));
		assertEquals(wave.getAbsolutePath(), map.get("OSC_SAMPLE_FILE"));
		assertEquals("true", map.get("OSC_CTRL_YTOX_STATE"));

		onEdt(() -> {
			ui._mixerS[0].setValue(10);
			ui._oscS[2].setValue(11);
			ui._filterP._filterS[0].setValue(12);
			ui._delayP._delayS[13].setValue(13);
			ui._sineTB[0].doClick();
			ui._sineTB[1].doClick();
			ui._yToXTB.doClick();
			return null;
		});
		clickAndChoose(() -> ui._presetsSaveB.doClick(), new File(folder, "second"));
		// The second state's sine click on oscillator 0 drops the sample, so the restore below
		// must load it again.
		assertNull(ui._jsyn.getSampleFile(0));

		onEdt(() -> { ui._presetsCB.setSelectedItem("first.sf"); return null; });
		onEdt(() -> null);
		waitFor(() -> wave.equals(ui._jsyn.getSampleFile(0)), 5000);
		assertEquals(33, ui._mixerS[0].getValue());
		assertEquals(44, ui._oscS[2].getValue());
		assertEquals(55, ui._filterP._filterS[0].getValue());
		assertEquals(66, ui._delayP._delayS[13].getValue());
		assertEquals(4, ui._jsyn.getModulator().getWaveType(1));
		assertTrue(ui._yToXTB.isSelected());
	}

	@Test
	void documentsOpenedByTheSystem() throws Exception {
		UI ui = app().getUI();
		emptyList(ui);
		File a = sound(DIR, "a.wav", 1, 441), b = sound(DIR, "b.aif", 2, 441);
		open(a);
		assertEquals(new Vector<>(Arrays.asList(a)), ui._list.getListData());

		File playlist = new File(DIR, "opened-playlist.sf");
		// Written by hand in the same key = value form; the numeric keys, not the line order, give
		// b and then a.
		SFUtilities.writeFile(playlist, "DKEY_DOCTYPE = playlist\n0 = " + b.getAbsolutePath() + "\n1 = " + a.getAbsolutePath() + "\nDKEY_PLAYLIST_COUNT = 2\n");
		open(playlist);
		assertEquals(new Vector<>(Arrays.asList(b, a)), ui._list.getListData());
		// The combo shows the opened file's name even though the file lies outside the playlists
		// folder.
		assertEquals("opened-playlist.sf", ui._listPlaylistCB.getSelectedItem());

		File preset = new File(DIR, "opened-preset.sf");
		SFUtilities.writeFile(preset, "DKEY_DOCTYPE = preset\nOSC_VOLUME = 21\nDELAY_TIME_1 = 22\n");
		open(preset);
		assertEquals(21, ui._mixerS[0].getValue());
		assertEquals(22, ui._delayP._delayS[1].getValue());
		assertEquals("opened-preset.sf", ui._presetsCB.getSelectedItem());
	}

	@Test
	void aPlaylistNamingAFileThatIsGoneLoadsTheRest() throws Exception {
		UI ui = app().getUI();
		File a = sound(DIR, "a.wav", 1, 441);
		File playlist = new File(DIR, "gone.sf");
		// The second entry names a file that does not exist, and only the first is loaded.
		SFUtilities.writeFile(playlist, "DKEY_DOCTYPE = playlist\n0 = " + a.getAbsolutePath() + "\n1 = " + new File(DIR, "gone.wav").getAbsolutePath() + "\nDKEY_PLAYLIST_COUNT = 2\n");
		open(playlist);
		assertEquals(new Vector<>(Arrays.asList(a)), ui._list.getListData());
	}

	@Test
	void aPresetRestoresThePitchFollowAxes() throws Exception {
		PitchFollowerPanel pf = app().getUI().getPitchFollowerPanel();
		File preset = new File(DIR, "axes.sf");
		SFUtilities.writeFile(preset, "DKEY_DOCTYPE = preset\nOSC_CTRL_PITCH_FOLLOW_X = false\nOSC_CTRL_PITCH_FOLLOW_Y = true\n");
		open(preset);
		assertFalse(pf._pitchFollowXTB.isSelected());
		assertTrue(pf._pitchFollowYTB.isSelected());
	}

	@Test
	void aPlaylistThatCannotBeSavedIsReported() throws Exception {
		Galdetia app = app();
		UI ui = app.getUI();
		emptyList(ui);
		File a = sound(DIR, "a.wav", 1, 441);
		// The message frame is hidden first, so its visibility afterwards comes from this failed
		// save.
		onEdt(() -> { app.setLicenseState(true); app.getMessageFrame().setVisible(false); ui.getListHandler().addItem(a); return null; });
		clickAndChoose(() -> ui._listSaveB.doClick(), new File(new File(DIR, "no-such-folder"), "lost"));
		assertTrue(app.getMessageFrame().isVisible());
	}
}
