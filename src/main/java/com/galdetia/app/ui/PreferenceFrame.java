/*
 * Shows and applies the application's preferences in a modal-style dialog with five tabs: audio,
 * MIDI, general, registration and update. The constructor builds every tab's widgets from resource
 * keys, then loads their state from the shared preference map through initPreferences. On OK,
 * applyPreferences writes the widgets back into the same map, saves it and restarts the audio
 * engine when the device or channel choice changed. Each time the dialog is shown, the map is read
 * again, so edits dropped with Cancel are not kept. The constructor also fetches a version string
 * from a URL, and a second dialog offers the download page when that string differs from the local
 * one.
 */
package com.galdetia.app.ui;

import com.alletro.util.Debug;
import com.alletro.util.Resources;
import com.softsynth.jsyn.SynthException;
import com.galdetia.app.BetaHandler;
import com.galdetia.app.Playlists;
import com.galdetia.app.PreferenceConstants;
import com.galdetia.app.Preferences;
import com.galdetia.app.Presets;
import com.galdetia.app.SFMacAppHandler;
import com.galdetia.app.Galdetia;
import com.galdetia.audio.AudioDeviceInfo;
import com.galdetia.jsyn.JSyn;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;
import java.util.Map;
import java.util.Objects;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class PreferenceFrame extends JDialog implements ActionListener, ItemListener, PreferenceConstants, ChangeListener {
	
	/**
	 * Set when the sample channel menu changes; OK then shows a restart notice before applying.
	 */
	boolean _showRestartMessageFlag = false;
	
	Galdetia _sf;
	JSyn _jsyn;
	BetaHandler _betaHandler;
	RegistrationFrame _regFrame;
	
	Preferences _preferences;
	
	Frame _owner;
	String _frameTitle;
	
	JTabbedPane _tab;
	JPanel _audioPrefPane;
	JPanel _generalPrefPane;
	JPanel _regPrefPane;
	JPanel _updatePrefPane;
	MidiPreferencePanel _midiPrefPane;
	
	JButton _okB;
	JButton _cancelB;
	
	JCheckBox _toolTipsCheckB;
	JCheckBox _confirmQuitCheckB;
	JCheckBox _autoSaveDefaultPresetCheckB;
	
	JButton _revealPresetsB;
	JButton _revealPlaylistsB;
	JLabel _presetsLocationL;
	JLabel _playlistsLocationL;
	
	JCheckBox _normalizeCheckB;
	JCheckBox _normalizeRecordedAudioCheckB;
	JCheckBox _addCapturedAudioCheckB;
	
	JComboBox _sampleChannelsComboB;
	JComboBox _recordChannelsComboB;
	JComboBox _outputDeviceComboB;
	JComboBox _outputDeviceChannelsComboB;
	JComboBox _inputDeviceChannelsComboB;
	JComboBox _inputDeviceComboB;
	
	JLabel _outputDeviceL;
	JLabel _inputDeviceL;
	JLabel _sampleChannelsL;
	JLabel _recordChannelsL;
	
	JLabel _regNameTitleL;
	JLabel _regNumberTitleL;
	JLabel _regVersionTitleL;
	JLabel _updateAvailableL;
	JLabel _regNameL;
	JLabel _regNumberL;
	JLabel _regVersionL;
	
	JButton _regEnterB;
	JButton _regPurchaseB;
	JButton _updateB;
		
	/**
	 * The owner is both the dialog parent and the application object whose engine, beta handler
	 * and registration frame are cached below.
	 */
	public PreferenceFrame(Frame owner, String title, Preferences preferences) {
		super(owner, title);
		
		Dimension d = Resources.getDimension("APP.PreferenceFrameSize");
		setSize(d.width, d.height);
		setResizable(Resources.getBoolean("APP.PreferenceFrameResizable"));
		_frameTitle = title;
		_owner = owner;
		// The owner must be a Galdetia, otherwise this cast throws ClassCastException.
		_sf = (Galdetia) owner;
		_jsyn = _sf.getJSyn();
		_betaHandler = _sf.getBetaHandler();
		_regFrame = _sf.getRegFrame();
		_preferences = preferences;
		
		JPanel pane = new JPanel();
		// With a null layout, components keep the bounds they already carry, so no layout manager
		// resizes them.
		pane.setLayout(null);
		setContentPane(pane);
		
		_okB = Resources.getButton("PREF.OKButton", this);
		if (_okB!=null) pane.add(_okB);
		_cancelB = Resources.getButton("PREF.CancelButton", this);
		if (_cancelB!=null) pane.add(_cancelB);
		
		_tab = Resources.getTabbedPane("PREF.TabPane");
		pane.add(_tab);
		_tab.addChangeListener(this);
		
		_audioPrefPane = Resources.getPanel("PREF.AudioPanel");
		_midiPrefPane = new MidiPreferencePanel(_sf.getMidiSetup());
		_generalPrefPane = Resources.getPanel("PREF.GeneralPanel");
		_regPrefPane = Resources.getPanel("PREF.RegPanel");
		_updatePrefPane = Resources.getPanel("PREF.UpdatePanel");
		
		_tab.addTab(Resources.getString("PREF.AudioPanelTitle"), _audioPrefPane);
		_tab.addTab(Resources.getString("PREF.MidiPanelTitle"), _midiPrefPane);
		_tab.addTab(Resources.getString("PREF.GeneralPanelTitle"), _generalPrefPane);
		_tab.addTab(Resources.getString("PREF.RegPanelTitle"), _regPrefPane);
		_tab.addTab(Resources.getString("PREF.UpdatePanelTitle"), _updatePrefPane);
		
		// Widgets must exist before initPreferences sets their state, and listeners are attached
		// only afterwards, so loading stored values neither rebuilds channel menus nor sets the
		// restart flag.
		addAudioPanelItems();
		addGeneralPanelItems();
		addRegistrationPanelItems();
		addUpdatePanelItems();
		initPreferences();
		addItemListeners();
		
		// Registered on the dialog itself: Enter acts as OK and Escape as Cancel by clicking those
		// buttons, so the same actionPerformed paths run.
		KeyListener keyListener = new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				int keyCode = e.getKeyCode();
				if (keyCode == KeyEvent.VK_ENTER) {
					_okB.doClick();
				} else if (keyCode == KeyEvent.VK_ESCAPE) {
					_cancelB.doClick();
				}
			}
		};
		addKeyListener(keyListener);
		
		// check for Galdetia version from the Internet:
		try {
			// A null result means the version could not be read; the constructor then ends here,
			// which is safe because all widgets and listeners are already set up.
			String versionString = checkForUpdate(false);
			if (versionString==null) return;
			
			String thisVersion = Resources.getString("APP.VERSION");
			
			String noReminderVersion = (String)_preferences.getMap().get("PKEY_NO_REMINDER_ONLINE_VERSION");
			// With no stored reminder, the local version stands in, so any online version that
			// differs from it prompts. Example: local A, online B, nothing stored gives A against
			// B, so the user is asked. If declined, B is stored, and the next run compares B with
			// B and stays silent.
			if (noReminderVersion==null) noReminderVersion = thisVersion;
			
			if (!versionString.equals(thisVersion)) {
				if (!noReminderVersion.equals(versionString)) {
					// ask user to go online to download:
					int rv = checkConfirmVersion(versionString);
					if (rv==JOptionPane.YES_OPTION) openVersionUrl();
					else { // any other choice: don't remind about this version again
						_preferences.getMap().put("PKEY_NO_REMINDER_ONLINE_VERSION", versionString);
					}
				}
			}
		}
		catch (Exception err) {
			Debug.trace(err.getMessage());
		}
	}
	
	/**
	 * Blocks on a yes/no dialog over this frame and returns the chosen option; closing the window
	 * leaves the value null, which is mapped to CLOSED_OPTION. The constructor treats every result
	 * except YES as "don't remind again".
	 */
	public int checkConfirmVersion(String versionString) {
		JOptionPane optP = new JOptionPane(versionString+" "+Resources.getString("APP.UpdateMessage"), JOptionPane.PLAIN_MESSAGE, JOptionPane.YES_NO_OPTION);
		JDialog dialog = optP.createDialog(this,"");
		dialog.setResizable(false);
		dialog.setVisible(true);
		
		int rv;
		Object val = optP.getValue();
		if (val==null) rv = JOptionPane.CLOSED_OPTION;
		else rv = (Integer)val;
		return rv;
	}
	
	/**
	 * Each widget is optional: a resource key that yields null is skipped, so the panel simply
	 * lacks that control.
	 */
	private void addGeneralPanelItems() {
		_toolTipsCheckB = Resources.getCheckBox("PREF.ToolTipsCheckB");
		if (_toolTipsCheckB!=null) {
			_generalPrefPane.add(_toolTipsCheckB);
			_toolTipsCheckB.addActionListener(this);
		}
		_confirmQuitCheckB = Resources.getCheckBox("PREF.ConfirmQuitCheckB");
		if (_confirmQuitCheckB!=null) {
			_generalPrefPane.add(_confirmQuitCheckB);
			_confirmQuitCheckB.addActionListener(this);
			// The confirm-quit box starts unchecked; initPreferences overrides this only when the
			// map holds PKEY_CONFIRM_QUIT.
			_confirmQuitCheckB.setSelected(false);
		}
		_autoSaveDefaultPresetCheckB = Resources.getCheckBox("PREF.AutoSaveDefaultPresetCheckB");
		if (_autoSaveDefaultPresetCheckB!=null) {
			_generalPrefPane.add(_autoSaveDefaultPresetCheckB);
			_autoSaveDefaultPresetCheckB.addActionListener(this);
		}
		JLabel l = Resources.getLabel("PREF.RevealPresetsLabel");
		if (l!=null) _generalPrefPane.add(l);
		l = Resources.getLabel("PREF.RevealPlaylistsLabel");
		if (l!=null) _generalPrefPane.add(l);
		_revealPresetsB = Resources.getButton("PREF.RevealPresetsButton", this);
		if (_revealPresetsB!=null) _generalPrefPane.add(_revealPresetsB);
		_presetsLocationL = Resources.getLabel("PREF.RevealPresetsLocLabel");
		if (_presetsLocationL!=null) _generalPrefPane.add(_presetsLocationL);
		_revealPlaylistsB = Resources.getButton("PREF.RevealPlaylistsButton", this);
		if (_revealPlaylistsB!=null) _generalPrefPane.add(_revealPlaylistsB);
		_playlistsLocationL = Resources.getLabel("PREF.RevealPlaylistsLocLabel");
		if (_playlistsLocationL!=null) _generalPrefPane.add(_playlistsLocationL);
	}
	
	/**
	 * Order matters here: the record channels menu is created before
	 * initInputDeviceChannelsDisplay, which reads its selected item. The output device menu is
	 * filled before its channel menu is built.
	 */
	private void addAudioPanelItems() {
		// AUDIO PREF:
		_normalizeCheckB = Resources.getCheckBox("PREF.NormalizeCheckB");
		if (_normalizeCheckB!=null) {
			_audioPrefPane.add(_normalizeCheckB);
			_normalizeCheckB.addActionListener(this);
		}
		_normalizeRecordedAudioCheckB = Resources.getCheckBox("PREF.NormalizeRecordedAudioCheckB");
		if (_normalizeRecordedAudioCheckB!=null) {
			_audioPrefPane.add(_normalizeRecordedAudioCheckB);
			_normalizeRecordedAudioCheckB.addActionListener(this);
		}
		_addCapturedAudioCheckB = Resources.getCheckBox("PREF.AddCapturedAudioCheckB");
		if (_addCapturedAudioCheckB!=null) {
			_audioPrefPane.add(_addCapturedAudioCheckB);
			_addCapturedAudioCheckB.addActionListener(this);
		}
		_sampleChannelsL = Resources.getLabel("PREF.SampleChannelsLabel");
		if (_sampleChannelsL!=null) _audioPrefPane.add(_sampleChannelsL);
		_sampleChannelsComboB = Resources.getComboBox("PREF.SampleChannelsComboB");
		if (_sampleChannelsComboB!=null) {
			_audioPrefPane.add(_sampleChannelsComboB);
		}
		_recordChannelsL = Resources.getLabel("PREF.RecordChannelsLabel");
		if (_recordChannelsL!=null) _audioPrefPane.add(_recordChannelsL);
		_recordChannelsComboB = Resources.getComboBox("PREF.RecordChannelsComboB");
		if (_recordChannelsComboB!=null) {
			_audioPrefPane.add(_recordChannelsComboB);
		}
		_outputDeviceL = Resources.getLabel("PREF.OutputDeviceLabel");
		if (_outputDeviceL!=null) {
			_audioPrefPane.add(_outputDeviceL);
		}
		_outputDeviceComboB = Resources.getComboBox("PREF.OutputDeviceComboB");
		if (_outputDeviceComboB!=null) {
			_audioPrefPane.add(_outputDeviceComboB);
			if (_jsyn!=null) {
				// Replaces the resource's placeholder items with the engine's device names, in the
				// same order as getOutputs, so a menu index can be used as an index into that
				// vector.
				_outputDeviceComboB.removeAllItems();
				Vector outs = _jsyn.getDevice().getOutputs();
				for (int i=0; i<outs.size(); i++) {
					_outputDeviceComboB.addItem(((AudioDeviceInfo)(outs.get(i))).getName());
				}
			}
		}
		_outputDeviceChannelsComboB = Resources.getComboBox("PREF.OutputDeviceChannelsComboB");
		if (_outputDeviceChannelsComboB!=null) {
			// Shows up to 16 rows before scrolling, enough for 32 channels as pairs or 16 mono
			// inputs.
			_outputDeviceChannelsComboB.setMaximumRowCount(16);
			_audioPrefPane.add(_outputDeviceChannelsComboB);
			initOutputDeviceChannelsDisplay(true);
		}
		_inputDeviceL = Resources.getLabel("PREF.InputDeviceLabel");
		if (_inputDeviceL!=null) {
			_audioPrefPane.add(_inputDeviceL);
		}
		_inputDeviceComboB = Resources.getComboBox("PREF.InputDeviceComboB");
		if (_inputDeviceComboB!=null) {
			_audioPrefPane.add(_inputDeviceComboB);
			if (_jsyn!=null) {
				_inputDeviceComboB.removeAllItems();
				Vector ins = _jsyn.getDevice().getInputs();
				for (int i=0; i<ins.size(); i++) {
					_inputDeviceComboB.addItem(((AudioDeviceInfo)(ins.get(i))).getName());
				}
			}
		}
		_inputDeviceChannelsComboB = Resources.getComboBox("PREF.InputDeviceChannelsComboB");
		if (_inputDeviceChannelsComboB!=null) {
			_inputDeviceChannelsComboB.setMaximumRowCount(16);
			_audioPrefPane.add(_inputDeviceChannelsComboB);
			initInputDeviceChannelsDisplay(true);
		}
	}
	
	/**
	 * Disables the audio input controls of this dialog.
	 */
	public void disableAudioInputItems() {
		_inputDeviceChannelsComboB.setEnabled(false);
		_inputDeviceComboB.setEnabled(false);
		_recordChannelsComboB.setEnabled(false);
	}
	
	/**
	 * Fills the input channel menu from the channel count of the default
	 * or the currently selected input device.
	 */
	public void initInputDeviceChannelsDisplay(boolean useDefaultDevice) {
		// Does nothing when no default input device exists, leaving the menu as it was.
		if ((_jsyn!=null) && (_jsyn.getDevice().getDefaultInputDeviceInfo() != null)) {
			_inputDeviceChannelsComboB.removeAllItems();
			int chans = 2;
			if (useDefaultDevice == true) {
				chans = _jsyn.getDevice().getDefaultInputDeviceInfo().getNumChannels();
			} else {
				Vector ins = _jsyn.getDevice().getInputs();
				int index = _inputDeviceComboB.getSelectedIndex();
				// Relies on the menu index matching the order of getInputs, as built in
				// addAudioPanelItems.
				chans = ((AudioDeviceInfo)ins.get(index)).getNumChannels();
			}
			
			String mode = (String)_recordChannelsComboB.getSelectedItem();
			// The mode string comes from the record channels menu. For example, in stereo mode 4
			// channels give "1-2", "3-4", and in mono mode they give "1", "2", "3", "4". The
			// strings are compared later against stored preferences and against the engine's
			// current channels.
			if (mode.equalsIgnoreCase("stereo")) { //present channels as pairs
				String str;
				for (int i=1; i<=chans; i+=2) {
					str = i+"-"+(i+1); // AUDIO INPUT CHANNELS
					_inputDeviceChannelsComboB.addItem(str);
				}
			} else { // mono so present all channels
				String str;
				for (int i=1; i<=chans; i++) {
					str = String.valueOf(i); // AUDIO INPUT CHANNELS
					_inputDeviceChannelsComboB.addItem(str);
				}
			}
		}
	}
	
	/**
	 * Fills the output channel menu with channel pairs from the default
	 * or the currently selected output device.
	 */
	public void initOutputDeviceChannelsDisplay(boolean useDefaultDevice) {
		if (_jsyn!=null) {
			_outputDeviceChannelsComboB.removeAllItems();
			// The value 2 is overwritten in both branches; the menu entries are always pairs.
			int chans = 2;
			if (useDefaultDevice == true) {
				chans = _jsyn.getDevice().getDefaultOutputDeviceInfo().getNumChannels();
			} else {
				Vector outs = _jsyn.getDevice().getOutputs();
				int index = _outputDeviceComboB.getSelectedIndex();
				chans = ((AudioDeviceInfo)outs.get(index)).getNumChannels();
			}
			Debug.trace("initOutputDeviceChannelsDisplay() channels found: "+chans);
			String str;
			// Example: an 8-channel device gives "1-2", "3-4", "5-6", "7-8".
			for (int i=1; i<=chans; i+=2) {
				str = i+"-"+(i+1); // AUDIO OUTPUT CHANNELS
				_outputDeviceChannelsComboB.addItem(str);
			}
		}
	}
	
	/**
	 * Fills the registration tab; the name and number labels are filled later by initRegInfo each
	 * time the dialog is shown.
	 */
	public void addRegistrationPanelItems() {
		_regNameTitleL = Resources.getLabel("PREF.RegNameTitleLabel");
		if (_regNameTitleL!=null) _regPrefPane.add(_regNameTitleL);
		_regNameL = Resources.getLabel("PREF.RegNameLabel");
		if (_regNameL!=null) _regPrefPane.add(_regNameL);
		
		_regNumberTitleL = Resources.getLabel("PREF.RegNumberTitleLabel");
		if (_regNumberTitleL!=null) _regPrefPane.add(_regNumberTitleL);
		_regNumberL = Resources.getLabel("PREF.RegNumberLabel");
		if (_regNumberL!=null) _regPrefPane.add(_regNumberL);
		
		_regVersionTitleL = Resources.getLabel("PREF.RegVersionTitleLabel");
		if (_regVersionTitleL!=null) _regPrefPane.add(_regVersionTitleL);
		_regVersionL = Resources.getLabel("PREF.RegVersionLabel");
		if (_regVersionL!=null) {
			_regVersionL.setText(Resources.getString("APP.VERSION"));
			_regPrefPane.add(_regVersionL);
		}
		
		_regEnterB = Resources.getButton("PREF.RegEnterButton", this);
		if (_regEnterB!=null) _regPrefPane.add(_regEnterB);
		_regPurchaseB = Resources.getButton("PREF.RegPurchaseButton", this);
		if (_regPurchaseB!=null) _regPrefPane.add(_regPurchaseB);
		
		// Beta builds disable both registration buttons; this assumes both buttons were created
		// from their resources.
		if (_betaHandler.isBeta()) {
			_regEnterB.setEnabled(false);
			_regPurchaseB.setEnabled(false);
		}
	}
	
	/**
	 * Builds the update tab; the label held in _updateAvailableL is the one checkForUpdate writes
	 * its status and the online version into.
	 */
	public void addUpdatePanelItems() {
		JLabel updateVersionTitleL = Resources.getLabel("PREF.UpdateVersionLabel");
		if (updateVersionTitleL!=null) _updatePrefPane.add(updateVersionTitleL);
		JLabel updateAvailVersionTitleL = Resources.getLabel("PREF.UpdateAvailableVersionLabel");
		if (updateAvailVersionTitleL!=null) _updatePrefPane.add(updateAvailVersionTitleL);
		JLabel updateL = Resources.getLabel("PREF.RegNumberLabel"); // trick: get same font as others
		if (updateL!=null) {
			updateL.setText(Resources.getString("APP.VERSION"));
			_updatePrefPane.add(updateL);
		}
		_updateAvailableL = Resources.getLabel("PREF.RegVersionLabel");
		if (_updateAvailableL!=null) _updatePrefPane.add(_updateAvailableL);
		_updateB = Resources.getButton("PREF.UpdateButton", this);
		if (_updateB!=null) _updatePrefPane.add(_updateB);
	}
	
	/**
	 * Copies stored values into the widgets; keys absent from the map leave the current widget
	 * state unchanged. Booleans are stored as "true"/"false" strings, as written by
	 * applyPreferences, and Boolean.valueOf reads anything else as false.
	 */
	private void initPreferences() {
		Map prefs = _preferences.getMap();
		if (prefs!=null) {
			Object key = "PKEY_SHOW_TOOLTIPS";
			if (prefs.containsKey(key)) {
				boolean value = Boolean.valueOf((String)prefs.get(key)).booleanValue();
				_toolTipsCheckB.setSelected(value);
			}
			key = "PKEY_CONFIRM_QUIT";
			if (prefs.containsKey(key)) {
				boolean value = Boolean.valueOf((String)prefs.get(key)).booleanValue();
				_confirmQuitCheckB.setSelected(value);
				_sf.setConfirmOnQuit(value);
			}
			key = "PKEY_SAVE_STATE_ON_QUIT";
			if (prefs.containsKey(key)) {
				boolean value = Boolean.valueOf((String)prefs.get(key)).booleanValue();
				_autoSaveDefaultPresetCheckB.setSelected(value);
			}
			key = "PKEY_NORMALIZE_AUDIO";
			if (prefs.containsKey(key)) {
				boolean value = Boolean.valueOf((String)prefs.get(key)).booleanValue();
				_normalizeCheckB.setSelected(value);
			}
			key = "PKEY_ADD_CAPTURED_AUDIO_TO_PLAYLIST";
			if (prefs.containsKey(key)) {
				boolean value = Boolean.valueOf((String)prefs.get(key)).booleanValue();
				_addCapturedAudioCheckB.setSelected(value);
			}
			key = "PKEY_NORMALIZE_RECORDED_AUDIO";
			if (prefs.containsKey(key)) {
				boolean value = Boolean.valueOf((String)prefs.get(key)).booleanValue();
				_normalizeRecordedAudioCheckB.setSelected(value);
			}
						
			key = "PKEY_SAMPLE_CHANNELS";
			if (prefs.containsKey(key)) {
				Object value = prefs.get(key);
				// For the non-editable menus built from resources, Swing ignores a value not in
				// the list, so an unknown stored value keeps the current selection.
				_sampleChannelsComboB.setSelectedItem(value);
			}
			
			key = "PKEY_RECORD_CHANNELS";
			if (prefs.containsKey(key)) {
				Object value = prefs.get(key);
				_recordChannelsComboB.setSelectedItem(value);
			}
			
			key = "PKEY_INPUT_DEVICE";
			if (prefs.containsKey(key)) {
	    	Object value = prefs.get(key);
				// only select the stored input device if it is still available
	    	for (int i=0; i<_inputDeviceComboB.getItemCount(); i++) {
	    		Object item = _inputDeviceComboB.getItemAt(i);
	    		if (item.equals(value)) {
	    			_inputDeviceComboB.setSelectedItem(value);
	    			break;
	    		}
	    	}
			} else {
	    	// no pref. stored, so pick default:
				AudioDeviceInfo info = _sf.getJSyn().getDevice().getDefaultInputDeviceInfo();
				if (info != null) {
		    	String inName = info.getName();
		    	_inputDeviceComboB.setSelectedItem(inName);
				} else {
					// With no input device at all, the menu is disabled, which also keeps
					// applyPreferences from storing an input device name.
					_inputDeviceComboB.setEnabled(false);
				}
	    }
			
			key = "PKEY_OUTPUT_DEVICE";
			if (prefs.containsKey(key)) {
	    	Object value = prefs.get(key);
	    	// only select the stored output device if it is still available
	    	for (int i=0; i<_outputDeviceComboB.getItemCount(); i++) {
	    		Object item = _outputDeviceComboB.getItemAt(i);
	    		if (item.equals(value)) {
	    			_outputDeviceComboB.setSelectedItem(value);
	    			break;
	    		}
	    	}
			} else {
	    	// no pref. stored, so pick default:
	    	String outName = _sf.getJSyn().getDevice().getDefaultOutputDeviceInfo().getName();
	    	_outputDeviceComboB.setSelectedItem(outName);
	    }
			
			key = "PKEY_OUTPUT_DEVICE_CHANNELS";
			if (prefs.containsKey(key)) { // AUDIO OUTPUT CHANNELS
	    	Object value = prefs.get(key);
	    	// The menu is rebuilt first for the selected device, as for the input channels below.
	    	initOutputDeviceChannelsDisplay(false); // force menu update
	    	_outputDeviceChannelsComboB.setSelectedItem(value);
	    }
			key = "PKEY_INPUT_DEVICE_CHANNELS";
			if (prefs.containsKey(key)) { // AUDIO INPUT CHANNELS
				Object value = prefs.get(key);
				// The channel menu is rebuilt for the newly selected device before the stored pair
				// is chosen; otherwise it would still list the default device's channels.
				initInputDeviceChannelsDisplay(false); // force menu update
				_inputDeviceChannelsComboB.setSelectedItem(value);
			}

			// midi controls hash:
			for (int i=0; i<_midiPrefPane.getControlNumLength(); i++) {
				key = "PKEY_MIDICTRL_COMPONENT_"+i;
				if (prefs.containsKey(key)) {
					String value = (String)prefs.get(key);
					_midiPrefPane.setControlNumValue(i,value);
				}
			}
			key = "PKEY_MIDICTRL_INPUT_DEVICE";
			if (prefs.containsKey(key)) {
				Object value = prefs.get(key);
				try {
					Debug.trace("* PreferenceFrame.initPreferences() Attempting to set midi ID to "+value);
					// A stored ID that can't be found is only traced; applyChanges still runs with
					// whatever the panel has selected.
					_midiPrefPane.setSelectedDeviceID((String)value);
				} catch (Exception err) {
					Debug.trace("* Didn't find MIDI input ID!");
				}
				_midiPrefPane.applyChanges();
			}
			key = "PKEY_MIDICTRL_TOUCH_SENSITIVE";
			if (prefs.containsKey(key)) {
				boolean value = Boolean.valueOf((String)prefs.get(key)).booleanValue();
				_midiPrefPane.setTouchSensitive(value);
			}

			key = "PKEY_MIDICTRL_NOTE_ON_ACTION";
			if (prefs.containsKey(key)) {
				try {
					// A non-numeric stored index is ignored and the panel keeps its current
					// selection; the same holds for the two blocks below.
					int value = Integer.parseInt((String)prefs.get(key));
					_midiPrefPane.setSelectedNoteIndex(value);
				} catch (NumberFormatException err) {
				}
			}
			key = "PKEY_MIDICTRL_PITCH_BEND_ACTION";
			if (prefs.containsKey(key)) {
				try {
					int value = Integer.parseInt((String)prefs.get(key));
					_midiPrefPane.setSelectedPitchBendIndex(value);
				} catch (NumberFormatException err) {
				}
			}

			key = "PKEY_MIDICTRL_CHANNEL_PRESSURE_ACTION";
			if (prefs.containsKey(key)) {
				try {
					int value = Integer.parseInt((String)prefs.get(key));
					_midiPrefPane.setSelectedChannelPressureIndex(value);
				} catch (NumberFormatException err) {
				}
			}
			
		}
	}
		
	/**
	 * Called once from the constructor.
	 */
	public void addItemListeners() {
		_inputDeviceComboB.addItemListener(this);
		_outputDeviceComboB.addItemListener(this);
		_sampleChannelsComboB.addItemListener(this);
		_recordChannelsComboB.addItemListener(this);
	}
	
	/**
	 * @return 0 if successful, 1 if saving or applying them failed or a change of the audio device failed
	 */
	public int applyPreferences() {
		int err = 0;
		try {
			String showToolTips = String.valueOf(_toolTipsCheckB.isSelected());
			_preferences.getMap().put("PKEY_SHOW_TOOLTIPS", showToolTips);
			String confirmQuit = String.valueOf(_confirmQuitCheckB.isSelected());
			_preferences.getMap().put("PKEY_CONFIRM_QUIT", confirmQuit);
			_sf.setConfirmOnQuit(_confirmQuitCheckB.isSelected());
			String saveState = String.valueOf(_autoSaveDefaultPresetCheckB.isSelected());
			_preferences.getMap().put("PKEY_SAVE_STATE_ON_QUIT", saveState);
			String normalize = String.valueOf(_normalizeCheckB.isSelected());
			_preferences.getMap().put("PKEY_NORMALIZE_AUDIO", normalize);
			String normalizeRecordedAudio = String.valueOf(_normalizeRecordedAudioCheckB.isSelected());
			_preferences.getMap().put("PKEY_NORMALIZE_RECORDED_AUDIO", normalizeRecordedAudio);
			String addCapturedAudio = String.valueOf(_addCapturedAudioCheckB.isSelected());
			_preferences.getMap().put("PKEY_ADD_CAPTURED_AUDIO_TO_PLAYLIST", addCapturedAudio);
			
			String sampleChans = (String)_sampleChannelsComboB.getSelectedItem();
			_preferences.getMap().put("PKEY_SAMPLE_CHANNELS", sampleChans);
			String recordChans = (String)_recordChannelsComboB.getSelectedItem();
			_preferences.getMap().put("PKEY_RECORD_CHANNELS", recordChans);
			// Stays "" when the input menu is disabled, which matches prevInName below when no
			// default input exists, so that case alone does not force a restart.
			String inputDevice = "";
			if (_inputDeviceComboB.isEnabled()) {
				inputDevice = (String)_inputDeviceComboB.getSelectedItem();
				_preferences.getMap().put("PKEY_INPUT_DEVICE", inputDevice);
			}

			String outputDevice = (String)_outputDeviceComboB.getSelectedItem();
			_preferences.getMap().put("PKEY_OUTPUT_DEVICE", outputDevice);
			String inputDeviceChannels = (String)_inputDeviceChannelsComboB.getSelectedItem(); // AUDIO INPUT CHANNELS
			if (inputDeviceChannels != null) {
				_preferences.getMap().put("PKEY_INPUT_DEVICE_CHANNELS",inputDeviceChannels);
			}
			
			String outputDeviceChannels = (String)_outputDeviceChannelsComboB.getSelectedItem(); // AUDIO OUTPUT CHANNELS
			if (outputDeviceChannels != null) {
				_preferences.getMap().put("PKEY_OUTPUT_DEVICE_CHANNELS",outputDeviceChannels);
			}
			
			// midi controls hash:
			for (int i=0; i<_midiPrefPane.getControlNumLength(); i++) {
				String value = _midiPrefPane.getControlNumValue(i);
				_preferences.getMap().put("PKEY_MIDICTRL_COMPONENT_"+i, value);
			}
			
			String midiInputDeviceID = _midiPrefPane.getSelectedDeviceID();
			Debug.trace("PreferenceFrame.applyPreferences() midiInputDeviceID = "+midiInputDeviceID);
			if (midiInputDeviceID != null) {
				_preferences.getMap().put("PKEY_MIDICTRL_INPUT_DEVICE", ""+midiInputDeviceID); // need str for map
				_midiPrefPane.applyChanges();
			}
			
			String touchSensitive = String.valueOf(_midiPrefPane.getTouchSensitive());
			_preferences.getMap().put("PKEY_MIDICTRL_TOUCH_SENSITIVE", touchSensitive);
			String noteAction = String.valueOf(_midiPrefPane.getSelectedNoteIndex());
			_preferences.getMap().put("PKEY_MIDICTRL_NOTE_ON_ACTION", noteAction);
			String pitchBendAction = String.valueOf(_midiPrefPane.getSelectedPitchBendIndex());
			_preferences.getMap().put("PKEY_MIDICTRL_PITCH_BEND_ACTION", pitchBendAction);
			String chanPressureAction = String.valueOf(_midiPrefPane.getSelectedChannelPressureIndex());
			_preferences.getMap().put("PKEY_MIDICTRL_CHANNEL_PRESSURE_ACTION", chanPressureAction);

			applyAutoPreferences();
			// Saved before the engine is touched, so the new choices persist even if the restart
			// below fails.
			_preferences.save();
			
			// save previous device and channel prefs..
			String prevOutName = _jsyn.getDevice().getDefaultOutputDeviceInfo().getName();	
			// Without an input device, the previous input is "" with no channels, as the disabled
			// input menus give.
			AudioDeviceInfo prevIn = _jsyn.getDevice().getDefaultInputDeviceInfo();
			String prevInName = (prevIn==null) ? "" : prevIn.getName();	
			// Built in the menu's format. Example: left index 0 and right index 1 give "1-2",
			// matching the first menu entry.
			String prevOutChans = (_jsyn.getDevice().getDefaultOutputDeviceInfo().getLeftChannelIndex()+1)+"-"+ (_jsyn.getDevice().getDefaultOutputDeviceInfo().getRightChannelIndex()+1);	
			// A negative right index marks a mono input, giving just the left channel, for example
			// "3"; a stereo pair 2 and 3 gives "3-4".
			String prevInChans = (prevIn==null) ? null : (prevIn.getLeftChannelIndex()+1)+ (prevIn.getRightChannelIndex()<0 ? "" : "-"+ (prevIn.getRightChannelIndex()+1));	
				
			// re-init and restart:
			_jsyn.initPreferences();
			
			try {
				// Objects.equals is used for the input channels because both sides can be null
				// when there is no input device.
				if (!outputDevice.equals(prevOutName) ||
						!inputDevice.equals(prevInName) ||
						!outputDeviceChannels.equals(prevOutChans) || 
						!Objects.equals(inputDeviceChannels, prevInChans)) {
					_jsyn.restart();
				}
			} catch (SynthException sx) {
				// A failed restart sets err to 1 and shows the device error, but execution
				// continues so the main UI still reloads its preferences.
				Debug.trace("ERROR setting new device: "+sx.toString());
				err = 1;
				// show info window:
				_sf.getMessageFrame().setInfo(Resources.getString("APP.PreferenceFrameDeviceError"));
				_sf.getMessageFrame().setVisible(true);
			}
			
			_sf.getUI().initPreferences();
		} catch (Exception ex) {
			ex.printStackTrace();
			err = 1;
			_sf.getMessageFrame().setInfo(Resources.getString("APP.PreferenceFrameApplyError")+"\n("+ex+")");
			_sf.getMessageFrame().setVisible(true);
		}
		return err;
	}
	
	/**
	 * Records the current on/off state of the usage, scope and VU panels, plus version, document
	 * type and a timestamp, so they are written with the next save.
	 */
	public void applyAutoPreferences() {
		// set last state of certain UI elements:
		String usageActive = String.valueOf(_sf.getUI().getUsagePanel().getState());
		String scopeActive = String.valueOf(_sf.getJSyn().getScope().getState() );
		String vuActive = String.valueOf(_sf.getUI().getVUPanel().getState());
		_preferences.getMap().put("PKEY_PALLETTE_USAGE_STATE", usageActive);
		_preferences.getMap().put("PKEY_PALLETTE_SCOPE_STATE", scopeActive);
		_preferences.getMap().put("PKEY_PALLETTE_VUMETER_STATE", vuActive);
		
		// document info stored with the preferences:
		_preferences.getMap().put("DKEY_VERSION", Resources.getString("APP.VERSION"));
		_preferences.getMap().put("DKEY_DOCTYPE", "preferences");
		Date now = new Date();
		_preferences.getMap().put("DKEY_DATE", now.toString());
	}
	
	/**
	 * Showing reloads widgets from the map and refreshes the registration labels. The MIDI panel
	 * listens only while the dialog is visible.
	 */
	public void setVisible(boolean state) {
		if (state) { // load current prefs
			initPreferences();
			initRegInfo();
		}
		_midiPrefPane.setListenState(state);
		super.setVisible(state);
	}
	
	public MidiPreferencePanel getMidiPreferencePanel() {
		return _midiPrefPane;
	}
	
	/**
	 * With no license handler, or in a beta build, the labels show the beta title and expiry text
	 * instead of the registered name and number.
	 */
	public void initRegInfo() {
		if ((_sf.getLicenseHandler()==null) || _betaHandler.isBeta())  {
			_regNameL.setText(Resources.getString("BETA.Title"));
			String expireDate = _betaHandler.getExpiration().getExpirationString();
			_regNumberL.setText(Resources.getString("BETA.WillExpireOnPrefixMessage")+expireDate);
		} else {
			_regNameL.setText(_sf.getLicenseHandler().getRegName());
			_regNumberL.setText(_sf.getLicenseHandler().getRegNumber());
		}
	}
	
	public void actionPerformed(ActionEvent e) {
		Object src = e.getSource();
		if (src==_okB) {
			if (_showRestartMessageFlag) {
				// show message that audio device needs restart
				_sf.getMessageFrame().setInfo(Resources.getString("APP.PreferenceFrameRestartMessage"));
				_sf.getMessageFrame().setVisible(true);
			}
			int err = applyPreferences();
			// The dialog stays open when applying failed, so the user can correct the choice after
			// reading the message.
			if (err==0) setVisible(false);
		} else if (src==_cancelB) {
			setVisible(false);
			// Cancel discards edits only by hiding; the next setVisible(true) reloads the widgets
			// from the map.
			if (_regFrame.isVisible()) _regFrame.setVisible(false);
		} else if (src==_regEnterB) {
			// Opens the registration frame with close action 2.
			_regFrame.setCloseAction(2);
			_regFrame.setVisible(true);
		} else if (src==_regPurchaseB) {
			_sf.getLicenseHandler().purchase();
		} else if ((src==_revealPresetsB) || (src==_revealPlaylistsB)) {
			try {
				// Defaults to the playlists path and switches to the presets path for that button.
				// The paths are the label texts that stateChanged fills when the General tab is
				// selected, and they are passed to the "open" command.
				String path = _playlistsLocationL.getText();
				if (src==_revealPresetsB) path = _presetsLocationL.getText();
				Runtime.getRuntime().exec(new String[] {"open",path});
			}
			catch (Exception err) {
				Debug.trace(err.toString());
			}
		} else if (src==_updateB) {
			checkForUpdate(true);
		}
	}

	/**
	 * Swing sends an event for both the deselected and the selected item, so a channel menu is
	 * rebuilt on each event. Changing the record mode also rebuilds the input menu, to switch
	 * between pairs and single channels.
	 */
	public void itemStateChanged(ItemEvent e) {
		Object src = e.getSource();
		if (src==_inputDeviceComboB) {
			initInputDeviceChannelsDisplay(false); //AUDIO INPUT CHANNELS
		} else if (src==_outputDeviceComboB) {
			initOutputDeviceChannelsDisplay(false); //AUDIO OUTPUT CHANNELS
		} else if (src==_recordChannelsComboB) {
			initInputDeviceChannelsDisplay(false); // update channel range format display
		} else if (src==_sampleChannelsComboB) {
			_showRestartMessageFlag = true;
		}
	}

	public void stateChanged(ChangeEvent e) { // ChangeListener interface implemented above
		Object src = e.getSource();
		// Only the General tab has work to do: it refreshes the preset and playlist folder labels
		// each time it is selected, as the reveal buttons depend on them.
		if (src==_tab) {
			if (_tab.getSelectedComponent()==_midiPrefPane) {
			} else if (_tab.getSelectedComponent()==_audioPrefPane) {
			} else if (_tab.getSelectedComponent()==_generalPrefPane) {
				if (_sf.getUI()!=null) {
					Presets p = _sf.getUI().getPresetsHandler().getPresets();
					_presetsLocationL.setText(p.getDirectory().toString());
					Playlists play = _sf.getUI().getPlaylistHandler().getPlaylists();
					_playlistsLocationL.setText(play.getDirectory().toString());
				} else {
					// Without a main UI only the playlists label is cleared; the presets label
					// keeps its last text.
					_playlistsLocationL.setText("");
				}
			} else if (_tab.getSelectedComponent()==_regPrefPane) {
			}
		}
	}
	
	/**
	 * Resizes the dialog and tab from resource keys built from the prefix. For example, a prefix
	 * "PREF.Audio" reads "PREF.AudioFrameSize" and "PREF.AudioTabSize". The OK and Cancel buttons
	 * are then kept 53 pixels above the bottom edge.
	 */
	private void setTabSize(String res) {
		Dimension d = Resources.getDimension(res+"FrameSize");
		if (d!=null) super.setSize(d);
		d = Resources.getDimension(res+"TabSize");
		if (d!=null) _tab.setSize(d);
		_cancelB.setLocation(_cancelB.getLocation().x, super.getSize().height-53);
		_okB.setLocation(_okB.getLocation().x, super.getSize().height-53);
		
		repaint();
		invalidate();
	}
	
	// @return versionString, or null if the online version could not be read
	public String checkForUpdate(boolean autoUpdate) {
		// The status label shows progress, then either the online version or a no-network message.
		_updateAvailableL.setText("Updating...");
		String thisVersion = Resources.getString("APP.VERSION");
		
		try {
			String versionString = getOnlineVersion();
			Debug.trace("PreferenceFrame.checkForUpdate() local: "+thisVersion+", online: "+versionString);
			_updateAvailableL.setText(versionString);
			// Any difference in the strings counts as new; no ordering of versions is applied.
			boolean newVersionAvailable = !(thisVersion.equals(versionString));
			// Only a user-initiated check opens the download page directly; the constructor passes
			// false and asks first.
			if (autoUpdate && newVersionAvailable) {
				openVersionUrl(); // automatically open download page if user initiated
			}
			return versionString;
		} catch (Exception err) {
			Debug.trace(err.getMessage());
			_updateAvailableL.setText("No network connection available...");
			return null;
		}
	}
	
	/**
	 * Reads the whole response body with lines joined without separators, then trims it. For
	 * example, a body of the version plus a trailing newline yields just the version string.
	 * Network or URL errors propagate to checkForUpdate.
	 */
	private String getOnlineVersion() throws Exception {
		URL updateUrl = new URL(Resources.getString("APP.VersionURL"));
		URLConnection conn = updateUrl.openConnection();
		
		String versionString = "";
		InputStreamReader isr = new InputStreamReader(conn.getInputStream());
		BufferedReader d = new BufferedReader(isr);
		String inputLine;
		while ((inputLine = d.readLine()) != null)
			versionString += inputLine;
		isr.close();
		versionString = versionString.trim(); // strip surrounding whitespace
		return versionString;
	}
	
	public void openVersionUrl() {
		// A missing update URL resource means nothing is opened.
		String sfUrl = Resources.getString("APP.UpdateURL");
		if (sfUrl!=null) {
			SFMacAppHandler.getURL(sfUrl);
		}
	}
}
