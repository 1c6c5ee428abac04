/*
 * Main application window and start-up controller. The constructor loads resources, shows the
 * splash frame and builds the preferences, license and message objects. It runs init only when a
 * beta build has not expired or the license file validates. init sizes the window, starts audio
 * and MIDI, creates the preference frame and UI, then swaps the splash for the main window.
 * File-open requests that arrive before the UI exists are queued in a shared vector and replayed
 * on the event thread. Quitting goes through an optional confirmation dialog and then term, which
 * saves, tears down and exits the JVM.
 */
package com.galdetia.app;

import com.alletro.util.Debug;
import com.alletro.util.Resources;
import com.galdetia.app.ui.AboutFrame;
import com.galdetia.app.ui.PreferenceFrame;
import com.galdetia.app.ui.RegistrationFrame;
import com.galdetia.app.ui.SplashFrame;
import com.galdetia.app.ui.UI;
import com.galdetia.ca.midi.MidiSetup;
import com.galdetia.jsyn.JSyn;
import com.galdetia.license.SFLicenseHandler;
import com.galdetia.license.Serial;
import com.galdetia.ui.SFMessageFrame;
import com.galdetia.ui.SFMessageListener;
import com.galdetia.util.SFUtilities;

import de.humatic.mmj.MidiSystem;
import de.humatic.mmj.MidiSystemListener;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class Galdetia extends JFrame implements WindowListener,SFMessageListener,MidiSystemListener {
	public static final String MAIN_CLASS = "Galdetia";
	/**
	 * Handed to the license handler with the serial; it is an instance field rather than a
	 * constant.
	 */
	int VALIDATION_VERSION = 3;
	protected JSyn _jsyn;
	protected MidiSetup _midiSetup;
	protected UI _ui;
	protected SFMacAppHandler _macAppHandler;
	protected Preferences _preferences;
	protected PreferenceFrame _prefFrame;
	protected RegistrationFrame _regFrame;
	protected AboutFrame _aboutFrame;
	protected SplashFrame _splashFrame;
	protected SFMessageFrame _messageFrame;

	private BetaHandler _betaHandler;
	private SFLicenseHandler _licenseHandler;
	private TrialHandler _trialHandler;
	private Serial _serial;
	/**
	 * True for an unexpired beta or a validated license file; copied into the UI when init creates
	 * it and later through setLicenseState.
	 */
	private boolean _validLicense = false;
	
	private File _finderFileToOpen = null;
	/**
	 * Files from open requests that came in while _ui was still null; touched only on the event
	 * thread and read by init's deferred task.
	 */
	private Vector _finderFilesDropped = new Vector();
	protected boolean _confirmOnQuit = true;
	
	/**
	 * Raised at the start of handleQuit so systemChanged ignores MIDI device changes caused by
	 * teardown; lowered again if the user declines to quit.
	 */
	protected boolean _shuttingdown = false;
	
	JPanel _redrawHackP;

	public static void main(String[] args) {
		new Galdetia();
	}
	
	public Galdetia() {
		super("");
		// Must come first, because every string, dimension and font lookup below reads the bundle
		// configured here.
		initResources();
		
		_redrawHackP = new JPanel();
		Dimension d  = Resources.getDimension("GUI.Size");
		_redrawHackP.setSize(d.width, d.height);
		_redrawHackP.setLocation(0, 0);

		_splashFrame = new SplashFrame(this);
		_splashFrame.setInfo(Resources.getString("APP.StartUp1"));
		_splashFrame.setVisible(true);
	
		_preferences = createPrefs();
		_serial = new Serial("RFNCDNTCAKH", "xxxx-xxxxx-xxxxx-xxxxx-xxxx");
		_licenseHandler = new SFLicenseHandler(".sf30", _serial, VALIDATION_VERSION);
		// The window passes itself as listener, so handleMessage receives the message frame's
		// callbacks.
		_messageFrame = new SFMessageFrame(this, this);
		_regFrame = new RegistrationFrame(this);
		_macAppHandler = new SFMacAppHandler(this);

		_betaHandler = new BetaHandler(this);
		// A beta build skips the license file: when getBetaExpiration reports true the constructor
		// returns with only the splash visible and init never runs, otherwise the beta counts as
		// licensed.
		if(_betaHandler.isBeta()) {
			if(_betaHandler.getBetaExpiration()) {
				return;
			} else {
				_validLicense = true;
				init();
			}
		} else {
			_validLicense = _licenseHandler.validateFile();
			if (_validLicense) {
				init();
			} else {
				// Without a valid license the main window is not built; only the splash frame's
				// state changes.
				_splashFrame.setState(1);
			}
		}
	}
	
	/**
	 * Selects the Galdetia bundle for the default locale, prints version and VM details, enables
	 * Debug from the DEBUG key and points Resources at the application jar.
	 */
	public void initResources() {
		Resources.setBundleName("Galdetia");
		Resources.setLocale(Locale.getDefault());
		System.out.println(Resources.getString("APP.VERSION") + "\n" + Resources.getString("APP.Copyright"));
		Debug.setEnabled(Resources.getBoolean("DEBUG"));
		System.out.println("[SF] java.version " + System.getProperty("java.vm.version"));
		System.out.println("[SF] " + new Date().toString());
		Resources.setJar(SFUtilities.getAppJarPath("Galdetia"));
		Resources.setGlobalFont(Resources.getFont("GUI.Font"));
	}

	/**
	 * Called from the constructor once the license or beta check passes. If the audio engine fails
	 * it returns early, so _prefFrame and _ui stay null and the splash stays up behind the fatal
	 * message.
	 */
	public void init() {
		_splashFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		_splashFrame.setInfo(Resources.getString("APP.StartUp2"));
		Debug.trace("Galdetia.init() creating windows");

		_aboutFrame = new AboutFrame(this);

		Dimension d  = Resources.getDimension("GUI.Size");
		setSize(d.width, d.height);
		setResizable(Resources.getBoolean("GUI.Resizable"));
		addWindowListener(this);

		Debug.trace("Galdetia.init() menu bar");
		JMenuBar menuBar = new JMenuBar();
		this.setJMenuBar(menuBar);

		// ---------------------------------------------------------//
		// ----------------------- JSYN / MIDI ---------------------//
		// ---------------------------------------------------------//
		
		_splashFrame.setInfo(Resources.getString("APP.StartUpAudio"));
		Debug.trace("Galdetia.init() initJSyn()");
		boolean jsynOK = initJSyn();
		if(!jsynOK) return;
		
		String deviceInfo = Resources.getString("APP.StartUpDevicePrefix") + _jsyn.getDevice().getDefaultOutputDeviceInfo().getName() + "...";
		_splashFrame.setInfo(deviceInfo);
		
		Debug.trace("Galdetia.init() initMidi()");
		_splashFrame.setInfo(Resources.getString("APP.StartUpMIDI"));
		// The result is ignored; a MIDI failure is only printed and start-up continues with
		// _midiSetup null.
		initMidi();

		// ---------------------------------------------------------//
		// ----------------------- UI ------------------------------//
		// ---------------------------------------------------------//
		
		Debug.trace("Galdetia.init() creating preference frame");
		_prefFrame = new PreferenceFrame(this, Resources.getString("APP.PreferenceFrameTitle"), _preferences);
		
		_ui = new UI(this);
		_ui.setLicenseState(_validLicense);

		// open files that were dropped before the UI existed. This runs on the event thread, as
		// handleOpenFile's requests do, so each request has either queued its file before it or
		// finds the UI after it.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if (!_finderFilesDropped.isEmpty()) {
					for (int i = 0; i < _finderFilesDropped.size(); i++) {
						try {
							_ui.getDocumentHandler().handleOpenFile((File) _finderFilesDropped.get(i));
						} catch (Exception err) {
							Debug.trace(err.toString());
						}
					}
				}
			}
		});

		_splashFrame.setInfo("");
		_splashFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		// The splash is hidden before the main frame appears, and initWindows runs only after the
		// frame is visible.
		_splashFrame.setVisible(false);
		this.setVisible(true);
		
		_ui.initWindows();
		
		// getLicensed is checked separately from the validateFile result the constructor used; a
		// non-beta run without it shows the demo message and forces the UI unlicensed.
		if(!_licenseHandler.getLicensed() && !_betaHandler.isBeta()) {
			_messageFrame.setInfo(Resources.getString("TRIAL.DemoMessageText"));
			_messageFrame.setVisible(true);
			_ui.setLicenseState(false);
		}

		Debug.trace("Galdetia.init() DONE");
	}
	
	/**
	 * On failure it shows a fatal message and turns off quit confirmation, so a quit from that
	 * message reaches term without the dialog.
	 */
	public boolean initJSyn() {
		try {
			_jsyn = new JSyn();
			return true;
		} catch(Exception err) {
			String info = Resources.getString("JSYN.InitErrorMessage");
			_messageFrame.setInfo(info);
			_messageFrame.setFatal(true);
			_messageFrame.setVisible(true);
			err.printStackTrace();
			setConfirmOnQuit(false);
			return false;
		}
	}

	/**
	 * The system listener is added only after MidiSetup is built; if construction throws, no
	 * listener is registered and false is returned.
	 */
	public boolean initMidi() {
		try {
				_midiSetup = new MidiSetup("Galdetia", null);
				MidiSystem.addSystemListener(this);
			return true;
		} catch(Exception err) {
			err.printStackTrace();
			return false;
		}
	}

	// record when midi devices are added and removed
	public void systemChanged() {
		// ignore changes that we cause during shutdown
		if(_shuttingdown) return;
		// Tells the user through the message frame, then refreshes the input device list in the
		// preference frame.
		Debug.trace("MIDI SYSTEM CHANGED");
		String info = Resources.getString("APP.MIDIChanged");
		_messageFrame.setInfo(info);
		_messageFrame.setVisible(true);
		getPrefFrame().getMidiPreferencePanel().initInputDeviceUI();
	}

	/**
	 * Stores the flag even before the UI exists; init copies it into the UI when the UI is
	 * created.
	 */
	public void setLicenseState(boolean state) {
		_validLicense = state;
		if(_ui != null) {
			_ui.setLicenseState(state);
		}
	}
	
	protected Serial getSerial() {
		return _serial;
	}
	
	public SFLicenseHandler getLicenseHandler() {
		return _licenseHandler;
	}
	
	public SplashFrame getSplashFrame() {
		return _splashFrame;
	}
	
	public AboutFrame getAboutFrame() {
		return _aboutFrame;
	}
	
	public PreferenceFrame getPrefFrame() {
		return _prefFrame;
	}
	
	public JSyn getJSyn() {
		return _jsyn;
	}
	
	public MidiSetup getMidiSetup() {
		return _midiSetup;
	}
	
	public UI getUI() {
		return _ui;
	}

	public SFMacAppHandler getMacAppHandler() {
		return _macAppHandler;
	}

	public BetaHandler getBetaHandler() {
		return _betaHandler;
	}

	public SFMessageFrame getMessageFrame() {
		return _messageFrame;
	}

	public PreferenceFrame getPreferenceFrame() {
		return _prefFrame;
	}

	public RegistrationFrame getRegFrame() {
		return _regFrame;
	}

	/**
	 * Overriden methods from WindowListener
	 */

	public void windowClosing(WindowEvent e) {
		// Closing the window takes the full quit path, so declining the confirmation makes
		// handleQuit throw out of this listener.
		handleQuit();
	}
	
	public void windowIconified(WindowEvent e) {}
	public void windowDeiconified(WindowEvent e) {}
	public void windowClosed(WindowEvent e) {}
	public void windowOpened(WindowEvent e) {}
	public void windowActivated(WindowEvent e) {}
	public void windowDeactivated(WindowEvent e) {}
	
	public Preferences getPreferences() {
		return _preferences;
	}

	/**
	 *  Create Preferences & populate them.
	 *  May return null for errors.
	 */
	 
	public Preferences createPrefs() {
		Preferences preferences = null;
		try {
			File prefFile = null;
			if(SFUtilities.MAC) {
				//get the Apple/Preferences folder:
				prefFile = Preferences.getPrefsFile();
			} else {
				prefFile = new File( Resources.getString("APP.PreferencesFile") );
			}
			
			if(prefFile == null || !prefFile.exists()) {
				prefFile = Preferences.createFile();
			}

			preferences = new Preferences(prefFile);
		} catch(Exception err) {
			Debug.trace("createPrefs() " + err.toString());
			err.printStackTrace();
		}
		return preferences;
	}

		/**
		*	MAC ONLY - delegates to the Mac application handler.
		**/

	public void handlePrefs() {
		if(SFUtilities.MAC) {
			_macAppHandler.handlePrefs();
		}
	}

	/**
	 * Acts only once init has built the preference frame, and retries createPrefs first if the
	 * earlier attempt returned null.
	 */
	public void handlePrefs(File prefs) {
		if(_prefFrame != null) {
			if(_preferences == null) {
				_preferences = createPrefs();
			}
			_prefFrame.setVisible(true);
		}
	}

		/**
		*	File open request; queued until the UI exists.
		**/

	public void handleOpenFile(final File file) {
		// Missing files are dropped at once; the rest is deferred to the event thread so the _ui
		// check and the queue are only used there.
		if(!file.exists()) return;
		SwingUtilities.invokeLater(new Runnable() { 
		  public void run() {
				Debug.trace("handleOpenFile: " + file.getName());
				try {
					if(_ui != null) {
						_ui.getDocumentHandler().handleOpenFile(file);
					} else {
						// Kept for init's deferred task to open once the UI exists.
						_finderFilesDropped.add(file);
					}
				} catch (Exception err) {
					Debug.trace(err.toString());
				}
			}
 		});
	}

		/**
		*	"About" menu option.
		**/

	public void handleAbout() {
		if(_aboutFrame != null) {
			_aboutFrame.setTab(AboutFrame.ABOUT);
			_aboutFrame.setVisible(true);
		}
	}

		/**
		*	Message frame callback; type 1 quits.
		**/

	public void handleMessage(int type) {
		if(type == SFMessageFrame.MESSAGE_QUIT) {
			handleQuit();
		}
	}

		/**
		*	"Quit" menu option.
		**/

	public void handleQuit() {
		handleQuit(0, null);
	}

	/**
	 * Shows a modal yes/no dialog and returns the chosen option: 0 for yes, 1 for no, and -1 when
	 * the dialog is closed without a choice and getValue is null.
	 */
	public int checkConfirmQuit() {
		int rv;
		JOptionPane optP = new JOptionPane("Are you sure you want to quit?", JOptionPane.PLAIN_MESSAGE, JOptionPane.YES_NO_OPTION);
		JDialog dialog = optP.createDialog(this, "");
		dialog.setResizable(false);
		dialog.setVisible(true);
		Object val = optP.getValue();
		if(val == null) {
			rv = -1;
		} else {
			rv = ((Integer) val).intValue();
		}
		return rv;
	}

	/**
	 * errCode ends up as the process exit status through term.
	 */
	public void handleQuit(int errCode, String message) {
		_shuttingdown = true;
		if(_confirmOnQuit) {
			int rv = checkConfirmQuit();
			// Declining or closing the dialog throws instead of returning, after clearing the
			// shutdown flag. term does not run and the exception reaches the caller.
			if(rv == 1 || rv == -1) {
				_shuttingdown = false;
				throw new IllegalStateException("Quit Pending User Confirmation");
			}
		}
		term(errCode, message);
	}

	public void setConfirmOnQuit(boolean state) {
		_confirmOnQuit = state;
	}

	/**
	 * Preferences are saved only when both the frame and the preferences exist, with automatic
	 * preferences applied first. Teardown runs UI, audio, MIDI, then the windows; an exception
	 * skips the remaining steps, but System.exit still runs with errCode.
	 */
	public void term(int errCode, String message) {
		try {
			if(_prefFrame !=  null && _preferences !=  null) {
				_prefFrame.applyAutoPreferences();
				_preferences.save();
			}

			if(message != null) {
				System.out.println(message);
			}

			if(_ui != null) {
				_ui.term();
			}
		
			if(_jsyn != null) {
				_jsyn.term();
			}
		
			if(_messageFrame != null) {
				_messageFrame.dispose();
			}
		
			MidiSetup.term();
		
			if(_prefFrame != null) {
				_prefFrame.dispose();
			}

			if(_aboutFrame != null) {
				_aboutFrame.dispose();
			}
		
			if(_splashFrame != null) {
				_splashFrame.dispose();
			}
		
			this.dispose();

		 } catch (Exception err) {
		 	err.printStackTrace();
		 }

		System.exit(errCode);
	}
}
