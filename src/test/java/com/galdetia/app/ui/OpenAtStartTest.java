/*
 * Starts a fresh program instance, not the shared one, in a home that holds only a default preset,
 * and delivers two open-file events before Try is pressed. After start-up it checks that the valid
 * sound reached the list and that the default preset's values were applied.
 */
package com.galdetia.app.ui;

import static com.galdetia.app.Running.*;
import static com.galdetia.app.ui.SoundFilesTest.sound;
import static org.junit.jupiter.api.Assertions.*;

import com.apple.eawt.ApplicationEvent;
import com.galdetia.app.Galdetia;
import com.galdetia.util.SFUtilities;

import java.io.File;
import java.util.Arrays;
import java.util.Vector;

import org.junit.jupiter.api.Test;

/** J6 and J18 at start: a document opened before Try, and the default preset that a quit left. */
class OpenAtStartTest {

	@Test
	void aFileOpenedBeforeTheWindowExistsIsAddedAndTheDefaultPresetApplied() throws Exception {
		File home = new File(System.getProperty("user.home"));
		deleteTree(home);
		File presets = new File(home, "Library/Application Support/Galdetia/Presets");
		presets.mkdirs();
		// The default preset sets the mixer volume and delay gain that the last asserts read: 37
		// and 12.
		SFUtilities.writeFile(new File(presets, "default.sf"), "DKEY_DOCTYPE = preset\nOSC_VOLUME = 37\nDELAY_GAIN = 12\n");
		File early = sound(new File("sounds-start").getAbsoluteFile(), "early.wav", 1, 441);
		// a damaged document opened first does not keep the next file from opening
		File damaged = new File(early.getParentFile(), "damaged.sf");
		SFUtilities.writeFile(damaged, "DKEY_DOCTYPE = preset\nSAMPLE_FILE = C:\\users\\drum.wav\n");

		Galdetia app = new Galdetia();
		// Both events arrive while the splash is up, before any main window exists.
		onEdt(() -> { macEvents().handleOpenFile(new ApplicationEvent(damaged.getPath()));
			macEvents().handleOpenFile(new ApplicationEvent(early.getPath())); return null; });
		onEdt(() -> { app.getSplashFrame().getTryButton().doClick(); return null; });
		// Try builds the UI, and the message frame showing marks the end of start-up; the wait
		// allows up to 30 seconds.
		waitFor(() -> app.getUI() != null && app.getMessageFrame().isVisible(), 30000);
		onEdt(() -> null);
		UI ui = app.getUI();
		assertEquals(new Vector<>(Arrays.asList(early)), ui._list.getListData());
		assertEquals(37, ui._mixerS[0].getValue());
		assertEquals(12, ui._delayP._delayS[13].getValue());
	}
}
