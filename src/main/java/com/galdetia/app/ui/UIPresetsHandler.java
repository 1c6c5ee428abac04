/*
 * Captures the synthesizer UI's sliders, toggle buttons, waveform and envelope settings as "KEY =
 * value" text lines, and applies such key/value maps back to the UI. Saving runs from the save
 * button (actionPerformed) or saveCurrentUIToFile through getUIData into the Presets store.
 * Loading runs from the presets combo box (itemStateChanged) to selectPreset, which finds the
 * named document in _docs and hands its map to setPreset, which calls set1Preset once for each
 * key. The Presets store reports back through presetsChanged, which refreshes _docs and the combo
 * box, and presetAdded. _currentPreset stops a repeated selection of the same name from being
 * applied again.
 */
package com.galdetia.app.ui;

import com.alletro.util.Debug;
import com.alletro.util.Resources;
import com.softsynth.jsyn.EnvelopePoints;
import com.galdetia.app.Presets;
import com.galdetia.app.PresetsListener;
import com.galdetia.app.SFDocument;
import com.galdetia.jsyn.WaveTable;
import com.galdetia.util.SFUtilities;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.Map;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

/** Presets handler (loading, storing, etc) for Galdetia UI */
public class UIPresetsHandler implements ItemListener, ActionListener, PresetsListener {

	/**
	 * Codes written under OSC_CTRL_INPUT_TYPE by getInputType and read back by setInputType; a
	 * saved code outside 1 to 4 changes nothing on load.
	 */
	public static final int MOUSE_INPUT_TYPE = 1;
	public static final int MIDI_INPUT_TYPE = 2;
	public static final int PLAY_KEYS_INPUT_TYPE = 3;
	public static final int PITCH_FOLLOW_INPUT_TYPE = 4;

	/**
	 * Each string is both the constant and the key text in saved data, matched exactly by
	 * set1Preset, so changing a string makes presets holding the old text skip that setting.
	 */
	public static final String OSC_VOLUME = "OSC_VOLUME";
	public static final String OSC_PAN = "OSC_PAN";
	public static final String PLAYLIST_MASTER_VOLUME = "PLAYLIST_MASTER_VOLUME";
	public static final String PLAYLIST_SINGLE_VOLUME = "PLAYLIST_SINGLE_VOLUME";
	public static final String OSC_FREQ_RANGE = "OSC_FREQ_RANGE";
	public static final String MOD_RATE = "MOD_RATE";
	public static final String MOD_DEPTH = "MOD_DEPTH";
	public static final String OSC_PORTAMENTO = "OSC_PORTAMENTO";
	public static final String MOD_PORTAMENTO = "MOD_PORTAMENTO";

	public static final String OSC_WAVE = "OSC_WAVE";
	public static final String MOD_WAVE = "MOD_WAVE";
	public static final String OSC_SAMPLE_FILE = "OSC_SAMPLE_FILE";
	public static final String MOD_SAMPLE_FILE = "MOD_SAMPLE_FILE";

	public static final String OSC_ENVELOPE = "OSC_ENVELOPE";
	public static final String MOD_ENVELOPE = "MOD_ENVELOPE";
	public static final String OSC_ENVELOPE_STATE = "OSC_ENVELOPE_STATE";
	public static final String MOD_ENVELOPE_STATE = "MOD_ENVELOPE_STATE";

	public static final String FILTER_STATE = "FILTER_STATE";
	public static final String FILTER_TYPE = "FILTER_TYPE";
	public static final String FILTER_CUTOFF = "FILTER_CUTOFF";
	public static final String FILTER_GLIDE = "FILTER_GLIDE";
	public static final String FILTER_Q = "FILTER_Q";
	public static final String FILTER_GAIN = "FILTER_GAIN";
	public static final String FILTER_PEAK_GAIN = "FILTER_PEAK_GAIN";

	public static final String DELAY_STATE = "DELAY_STATE";
	public static final String DELAY_DRY_LEVEL = "DELAY_DRY_LEVEL";
	public static final String DELAY_TIME_1 = "DELAY_TIME_1";
	public static final String DELAY_TIME_2 = "DELAY_TIME_2";
	public static final String DELAY_TIME_3 = "DELAY_TIME_3";
	public static final String DELAY_TIME_4 = "DELAY_TIME_4";
	public static final String DELAY_TIME_5 = "DELAY_TIME_5";
	public static final String DELAY_FB_1 = "DELAY_FB_1";
	public static final String DELAY_FB_2 = "DELAY_FB_2";
	public static final String DELAY_FB_3 = "DELAY_FB_3";
	public static final String DELAY_FB_4 = "DELAY_FB_4";
	public static final String DELAY_FB_5 = "DELAY_FB_5";
	public static final String DELAY_GAIN = "DELAY_GAIN";

	public static final String OSC_CTRL_MUTE_STATE = "OSC_CTRL_MUTE_STATE";
	public static final String OSC_CTRL_SUS_STATE = "OSC_CTRL_SUS_STATE";
	public static final String OSC_CTRL_YTOX_STATE = "OSC_CTRL_YTOX_STATE";
	public static final String OSC_CTRL_FOLLOW_MOUSE_STATE = "OSC_CTRL_FOLLOW_MOUSE_STATE";
	public static final String OSC_CTRL_INPUT_TYPE = "OSC_CTRL_INPUT_TYPE";
	public static final String OSC_CTRL_PITCH_FOLLOW_X = "OSC_CTRL_PITCH_FOLLOW_X";
	public static final String OSC_CTRL_PITCH_FOLLOW_Y = "OSC_CTRL_PITCH_FOLLOW_Y";
	public static final String OSC_CTRL_PITCH_FOLLOW_INTERVAL = "OSC_CTRL_PITCH_FOLLOW_INTERVAL";
	public static final String OSC_CTRL_DRAG_PITCHLOCK_STATE = "OSC_CTRL_DRAG_PITCHLOCK_STATE";
	public static final String OSC_CTRL_DRAG_LOCK_X_STATE = "OSC_CTRL_DRAG_LOCK_X_STATE";
	public static final String OSC_CTRL_DRAG_LOCK_Y_STATE = "OSC_CTRL_DRAG_LOCK_Y_STATE";

	/** valid preset components */
	private String[] _components = { OSC_VOLUME, OSC_PAN,
			PLAYLIST_MASTER_VOLUME, PLAYLIST_SINGLE_VOLUME, OSC_FREQ_RANGE,
			MOD_RATE, MOD_DEPTH, OSC_PORTAMENTO, MOD_PORTAMENTO, OSC_WAVE,
			MOD_WAVE, OSC_SAMPLE_FILE, MOD_SAMPLE_FILE, OSC_ENVELOPE,
			MOD_ENVELOPE, OSC_ENVELOPE_STATE, MOD_ENVELOPE_STATE, FILTER_STATE,
			FILTER_TYPE, FILTER_CUTOFF, FILTER_GLIDE, FILTER_Q, FILTER_GAIN,
			FILTER_PEAK_GAIN, DELAY_STATE, DELAY_DRY_LEVEL, DELAY_TIME_1,
			DELAY_TIME_2, DELAY_TIME_3, DELAY_TIME_4, DELAY_TIME_5,
			DELAY_FB_1, DELAY_FB_2, DELAY_FB_3, DELAY_FB_4, DELAY_FB_5,
			DELAY_GAIN, 
			OSC_CTRL_MUTE_STATE, OSC_CTRL_SUS_STATE, OSC_CTRL_YTOX_STATE,
			OSC_CTRL_FOLLOW_MOUSE_STATE, OSC_CTRL_INPUT_TYPE,
			OSC_CTRL_PITCH_FOLLOW_X, OSC_CTRL_PITCH_FOLLOW_Y,
			OSC_CTRL_PITCH_FOLLOW_INTERVAL, OSC_CTRL_DRAG_PITCHLOCK_STATE,
			OSC_CTRL_DRAG_LOCK_X_STATE, OSC_CTRL_DRAG_LOCK_Y_STATE };

	/** UI object for looking up components to grab/set current UI state */
	private UI _ui;

	/** local copy of current docs */
	protected Vector _docs;

	/**
	 * Created in the constructor with this handler as its listener, so saves and list changes come
	 * back through presetAdded and presetsChanged.
	 */
	protected Presets _presets;

	/**
	 * Set only by selectPreset when it finds a match; itemStateChanged compares against it to skip
	 * reapplying the same preset. presetAdded does not update it.
	 */
	protected String _currentPreset;

	/** Constructor which creates the presets and listens to them for the
	 * given UI object
	 * 
	 * @param ui UI whose state is stored and restored
	 */
	public UIPresetsHandler(UI ui) {
		_ui = ui;

		// create presets
		_presets = new Presets("Galdetia");
		// Registration is what makes presetsChanged run, and presetsChanged is the only place
		// _docs is assigned, so selectPreset does nothing until it has run.
		_presets.addPresetsListener(this);
	}

	public Presets getPresets() {
		return _presets;
	}

	/** Fetch all "component" data from the UI, returns a string representation */
	public String getUIData() {
		String data = "";
		int counter = 0;
		
		// Two header lines come first, the version and the document type, followed by one line per
		// component key.
		data+="DKEY_VERSION = "+Resources.getString("APP.VERSION")+"\n";
		data+="DKEY_DOCTYPE = "+"preset"+"\n";

		data += "# mixer sliders\n";
		// Mixer slider 0 holds volume and 3 holds pan; these indices must stay the same as the
		// ones set1Preset uses.
		data += OSC_VOLUME+" = " + _ui._mixerS[0].getValue() + "\n";
		data += OSC_PAN + " = " + _ui._mixerS[3].getValue() + "\n";

		data += "# osc sliders\n";
		data += OSC_FREQ_RANGE + " = " + _ui._oscS[0].getValue() + "\n";
		data += MOD_RATE + " = " + _ui._oscS[1].getValue() + "\n";
		data += MOD_DEPTH + " = " + _ui._oscS[2].getValue() + "\n";
		data += OSC_PORTAMENTO + " = " + _ui._oscS[3].getValue() + "\n";
		data += MOD_PORTAMENTO + " = " + _ui._oscS[4].getValue() + "\n";

		data += "# waveforms \n";
		// Modulator index 0 is the oscillator and 1 the modulator. A sample path line is written
		// only when the type equals WaveTable.SAMPLE, so other presets carry no path.
		int oscWaveType = _ui._jsyn.getModulator().getWaveType(0);
		data += OSC_WAVE + " = " + oscWaveType + "\n";
		// wave type 7 is a sample file
		if (oscWaveType == WaveTable.SAMPLE) {
			data += OSC_SAMPLE_FILE+" = " + _ui._jsyn.getSampleFile(0).getAbsolutePath() + "\n";
		}
		int modWaveType = _ui._jsyn.getModulator().getWaveType(1);
		data += MOD_WAVE + " = " + modWaveType + "\n";
		if (modWaveType == WaveTable.SAMPLE) {
			data += MOD_SAMPLE_FILE+" = " + _ui._jsyn.getSampleFile(1).getAbsolutePath() + "\n";
		}

		// Each envelope goes on one line as name, maximum value and points; setEnvelope parses the
		// same string back.
		data += OSC_ENVELOPE + " = " + getEnvelopeData(0) + "\n";
		data += MOD_ENVELOPE + " = " + getEnvelopeData(1) + "\n";
		// Toggle states are stored as "true" or "false". On load, Boolean.valueOf returns true
		// only for "true" in any letter case, so any other text turns the toggle off.
		String oscEnvActive = String.valueOf(_ui._envelopeP._envelopeTB[0].isSelected());
		String modEnvActive = String.valueOf(_ui._envelopeP._envelopeTB[1].isSelected());
		data += OSC_ENVELOPE_STATE + " = " + oscEnvActive+ "\n";
		data += MOD_ENVELOPE_STATE + " = " + modEnvActive + "\n";

		String filterActive = String.valueOf(_ui._filterP._filterTB[0].isSelected());
		data += FILTER_STATE + " = " + filterActive + "\n";
		// The filter type is saved as a combo box index, so reordering the combo items changes
		// what existing presets select.
		data += FILTER_TYPE + " = " + _ui._filterP._filterCB.getSelectedIndex() + "\n";
		data += FILTER_CUTOFF + " = " + _ui._filterP._filterS[0].getValue() + "\n";
		data += FILTER_GLIDE + " = " + _ui._filterP._filterS[1].getValue() + "\n";
		data += FILTER_Q + " = " + _ui._filterP._filterS[2].getValue() + "\n";
		data += FILTER_GAIN + " = " + _ui._filterP._filterS[3].getValue() + "\n";
		data += FILTER_PEAK_GAIN + " = " + _ui._filterP._filterS[4].getValue()+ "\n";
		
		String delayActive = String.valueOf(_ui._delayP._delayTB[0].isSelected());		
		data += DELAY_STATE + " = " + delayActive+ "\n";
		// Delay sliders 0 to 10 and 13 are saved; indices 11 and 12 are neither written nor
		// restored by this class.
		data+=DELAY_DRY_LEVEL+" = "+_ui._delayP._delayS[0].getValue()+"\n";
		data+=DELAY_TIME_1+" = "+_ui._delayP._delayS[1].getValue()+"\n";
		data+=DELAY_TIME_2+" = "+_ui._delayP._delayS[2].getValue()+"\n";
		data+=DELAY_TIME_3+" = "+_ui._delayP._delayS[3].getValue()+"\n";
		data+=DELAY_TIME_4+" = "+_ui._delayP._delayS[4].getValue()+"\n";
		data+=DELAY_TIME_5+" = "+_ui._delayP._delayS[5].getValue()+"\n";
		data+=DELAY_FB_1+" = "+_ui._delayP._delayS[6].getValue()+"\n";
		data+=DELAY_FB_2+" = "+_ui._delayP._delayS[7].getValue()+"\n";
		data+=DELAY_FB_3+" = "+_ui._delayP._delayS[8].getValue()+"\n";
		data+=DELAY_FB_4+" = "+_ui._delayP._delayS[9].getValue()+"\n";
		data+=DELAY_FB_5+" = "+_ui._delayP._delayS[10].getValue()+"\n";
		data+=DELAY_GAIN+" = "+_ui._delayP._delayS[13].getValue()+"\n";
		
		// control settings
		data += OSC_CTRL_MUTE_STATE + " = " + String.valueOf(_ui._mixerMuteTB[0].isSelected()) + "\n";
		data += OSC_CTRL_SUS_STATE + " = " + String.valueOf(_ui._oscSustainTB.isSelected()) + "\n";
		data += OSC_CTRL_YTOX_STATE + " = " + String.valueOf(_ui._yToXTB.isSelected()) + "\n";
		data += OSC_CTRL_FOLLOW_MOUSE_STATE + " = " + String.valueOf(_ui._xyFollowMouseTB.isSelected()) + "\n";
		// Stored as the integer code from getInputType, not as a button state.
		data += OSC_CTRL_INPUT_TYPE + " = " + getInputType() + "\n";
		data += OSC_CTRL_PITCH_FOLLOW_X + " = "	+ String.valueOf(_ui.getPitchFollowerPanel()._pitchFollowXTB.isSelected()) + "\n";
		data += OSC_CTRL_PITCH_FOLLOW_Y + " = "	+ String.valueOf(_ui.getPitchFollowerPanel()._pitchFollowYTB.isSelected()) + "\n";
		data += OSC_CTRL_PITCH_FOLLOW_INTERVAL + " = " + _ui.getPitchFollowerPanel()._pitchFollowerIntervalS.getValue() + "\n";
		data += OSC_CTRL_DRAG_PITCHLOCK_STATE + " = " + String.valueOf(_ui._pitchLockTB.isSelected()) + "\n";
		data += OSC_CTRL_DRAG_LOCK_X_STATE + " = " + String.valueOf(_ui._axisLockTB[0].isSelected()) + "\n";
		data += OSC_CTRL_DRAG_LOCK_Y_STATE + " = " + String.valueOf(_ui._axisLockTB[1].isSelected()) + "\n";

		return data;
	}

	public int getInputType() {
		// Buttons are checked in this order and the first selected one wins; if none is selected,
		// the mouse type is returned.
		int inputType = MOUSE_INPUT_TYPE;
		if (_ui._mouseXYTB.isSelected()) {
			inputType = MOUSE_INPUT_TYPE;
		} else if (_ui._midiXYTB.isSelected()) {
			inputType = MIDI_INPUT_TYPE;
		} else if (_ui._playKeysTB.isSelected()) {
			inputType = PLAY_KEYS_INPUT_TYPE;
		} else if (_ui.getPitchFollowerPanel()._pitchFollowInputTB.isSelected()) {
			inputType = PITCH_FOLLOW_INPUT_TYPE;
		}
		return inputType;
	}

	public void setInputType(int t) {
		// Selects the matching button through doClick, so its listeners switch the input the same
		// way a user click would.
		switch (t) {
		case MOUSE_INPUT_TYPE:
			doClick(_ui._mouseXYTB, true);
			break;
		case MIDI_INPUT_TYPE:
			doClick(_ui._midiXYTB, true);
			break;
		case PLAY_KEYS_INPUT_TYPE:
			doClick(_ui._playKeysTB, true);
			break;
		case PITCH_FOLLOW_INPUT_TYPE:
			doClick(_ui.getPitchFollowerPanel()._pitchFollowInputTB, true);
			break;
		default:
			break;
		}
	}

	/**
	 * Compare button state to desired state, and fire event if clicking the
	 * button would alter state to the desired.
	 */
	private void doClick(JToggleButton button, boolean b) {
		// The test is true exactly when currState differs from b. doClick fires the button's
		// action listeners, which setSelected would not do, so the UI reacts as it does to a real
		// click.
		boolean currState = button.isSelected();
		if ((currState && !b) || (!currState && b)) {
			button.doClick();
		}
	}

	/**
	 * get envelope data: the envelope name, its maximum value and its points.
	 */
	public String getEnvelopeData(int which) {
		// Produces, for example, "env 1.0 " followed by the points text when the name is "env" and
		// the maximum is 1.0. setEnvelope passes this whole string to Presets.parseEnvelopePoints.
		String data = "";
		data += _ui._envelopeP.getPoints(which).getName() + " ";
		data += _ui._envelopeP.getPoints(which).getMaximumValue() + " ";
		EnvelopePoints points = _ui._envelopeP.getPoints(which);
		if (points != null) {
			data += Presets.pointsToString(points);
		}
		return data;
	}

	/** set the active preset, called when a selection is made */
	public void selectPreset(final String pName) {
		// The search is deferred with invokeLater, so it runs after the event that triggered it
		// finishes. It is a linear scan by name, so with duplicate names the first document wins,
		// and an unknown name changes nothing.
		if (_docs != null) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					for (int i = 0; i < _docs.size(); i++) {
						SFDocument preset = (SFDocument) _docs.get(i);
						if (preset != null) {
							if (pName.equals(preset.getName())) {
								_currentPreset = pName;
								Debug.trace("selectPreset: " + pName);
								setPreset(preset.getMap());
								return;
							}

						}
					}
				}
			});
		}
	}

	/** Set preset data from a map of preset options */
	public void setPreset(Map map) {
		String key;
		String value;
		if (map != null) {
			// Keys are applied in _components order, not map order: the wave type comes before the
			// sample file, and envelope points before envelope state. Keys not listed there are
			// ignored, and keys missing from the map leave their controls as they are.
			for (int i = 0; i < _components.length; i++) {
				key = _components[i];
				if (map.containsKey(key)) {
					// if oscillator envelope is active, stop the oscillator
					if (_ui._envelopeP._envelopeTB[0].isSelected()) {
						if( _ui._oscPlayTB.isSelected() ) {
							_ui._oscPlayTB.doClick();
						}
					}
					
					value = (String) map.get(key);
					
					set1Preset(key, value);
					
				}
			}
		}

	}// setPreset

	/**
	 * Null keys or values and unknown keys are ignored. Integer.parseInt throws
	 * NumberFormatException on non-numeric text; the exception propagates out of setPreset, so the
	 * remaining keys are not applied.
	 */
	public void set1Preset(String key, String value) {
		if( key != null && value != null ) {
			if (key.equals(OSC_VOLUME)) {
				_ui._mixerS[0].setValue(Integer.parseInt(value));
			} else if (key.equals(OSC_PAN)) {
				_ui._mixerS[3].setValue(Integer.parseInt(value));
			} else if (key.equals(OSC_FREQ_RANGE)) {
				_ui._oscS[0].setValue(Integer.parseInt(value));
			} else if (key.equals(MOD_RATE)) {
				_ui._oscS[1].setValue(Integer.parseInt(value));
			} else if (key.equals(MOD_DEPTH)) {
				_ui._oscS[2].setValue(Integer.parseInt(value));
			} else if (key.equals(OSC_PORTAMENTO)) {
				_ui._oscS[3].setValue(Integer.parseInt(value));
			} else if (key.equals(MOD_PORTAMENTO)) {
				_ui._oscS[4].setValue(Integer.parseInt(value));
			} else if (key.equals(OSC_WAVE)) {
				// The waveform is changed by clicking its UI button through setWave rather than by
				// calling the synth directly.
				setWave(0, Integer.parseInt(value));
			} else if (key.equals(OSC_SAMPLE_FILE)) {
				setSample(0, value);
			} else if (key.equals(MOD_WAVE)) {
				setWave(1, Integer.parseInt(value));
			} else if (key.equals(MOD_SAMPLE_FILE)) {
				setSample(1, value);
			}
			// envelope
			else if (key.equals(OSC_ENVELOPE)) {
				setEnvelope(0, value);
			} else if (key.equals(MOD_ENVELOPE)) {
				setEnvelope(1, value);
			} else if (key.equals(OSC_ENVELOPE_STATE)) {
				// setSelected fires no action event, so the panel and the synth envelope are
				// switched explicitly to keep all three in step.
				boolean b = Boolean.valueOf(value).booleanValue();
				_ui._envelopeP._envelopeTB[0].setSelected(b);
				_ui._envelopeP.setEnabled(0, b);
				_ui._jsyn.setEnvelopeState(0, b);
			} else if (key.equals(MOD_ENVELOPE_STATE)) {
				boolean b = Boolean.valueOf(value).booleanValue();
				_ui._envelopeP._envelopeTB[1].setSelected(b);
				_ui._envelopeP.setEnabled(1, b);
				_ui._jsyn.setEnvelopeState(1, b);
			}
			// filter
			else if (key.equals(FILTER_STATE)) {
				boolean b = Boolean.valueOf(value).booleanValue();
				boolean currState = _ui._filterP._filterTB[0].isSelected();
				// This is the same mismatch test as doClick, so the filter toggle is clicked only
				// when its state must change.
				if ((currState && !b) || (!currState && b)) {
					_ui._filterP._filterTB[0].doClick();
				}
			} else if (key.equals(FILTER_TYPE)) {
				int v = Integer.parseInt(value);
				// setSelectedIndex throws IllegalArgumentException for an index outside the combo
				// items, for example a type saved with more entries present.
				_ui._filterP._filterCB.setSelectedIndex(v);
			} else if (key.equals(FILTER_CUTOFF)) {
				setFilterSlider(0, value);
			} else if (key.equals(FILTER_GLIDE)) {
				setFilterSlider(1, value);
			} else if (key.equals(FILTER_Q)) {
				setFilterSlider(2, value);
			} else if (key.equals(FILTER_GAIN)) {
				setFilterSlider(3, value);
			} else if (key.equals(FILTER_PEAK_GAIN)) {
				setFilterSlider(4, value);
			}
			// delay
			else if (key.equals(DELAY_STATE)) {
				boolean b = Boolean.valueOf(value).booleanValue();
				doClick(_ui._delayP._delayTB[0], b );
			} else if (key.equals(DELAY_DRY_LEVEL)) {
				setDelaySlider(0, value);
			}
			// delay times
			else if (key.equals(DELAY_TIME_1)) {
				setDelaySlider(1, value);
			} 
			else if (key.equals(DELAY_TIME_2)) {
				setDelaySlider(2, value);
			} else if (key.equals(DELAY_TIME_3)) {
				setDelaySlider(3, value);
			} else if (key.equals(DELAY_TIME_4)) {
				setDelaySlider(4, value);
			} else if (key.equals(DELAY_TIME_5)) {
				setDelaySlider(5, value);
			}
			// delay feedback
			else if (key.equals(DELAY_FB_1)) {
				setDelaySlider(6, value);
			} else if (key.equals(DELAY_FB_2)) {
				setDelaySlider(7, value);
			} else if (key.equals(DELAY_FB_3)) {
				setDelaySlider(8, value);
			} else if (key.equals(DELAY_FB_4)) {
				setDelaySlider(9, value);
			} else if (key.equals(DELAY_FB_5)) {
				setDelaySlider(10, value);
			} else if (key.equals(DELAY_GAIN)) {
				// DELAY_GAIN maps to slider 13, matching the index getUIData reads.
				setDelaySlider(13, value);
			} else if (key.equals(OSC_CTRL_MUTE_STATE)) {
				boolean b = Boolean.valueOf(value).booleanValue();
				// These toggles use setSelected, which fires no action events; only their visible
				// state is restored.
				_ui._mixerMuteTB[0].setSelected(b);
			} else if (key.equals(OSC_CTRL_SUS_STATE)) {
				boolean b = Boolean.valueOf(value).booleanValue();
				_ui._oscSustainTB.setSelected(b);
			} else if (key.equals(OSC_CTRL_YTOX_STATE)) {
				boolean b = Boolean.valueOf(value).booleanValue();
				_ui._yToXTB.setSelected(b);
			} else if (key.equals(OSC_CTRL_FOLLOW_MOUSE_STATE)) {
				boolean b = Boolean.valueOf(value).booleanValue();
				_ui._xyFollowMouseTB.setSelected(b);
			} else if (key.equals(OSC_CTRL_PITCH_FOLLOW_X)) {
				boolean b = Boolean.valueOf(value).booleanValue();
				doClick(_ui.getPitchFollowerPanel()._pitchFollowXTB, b);
			} else if (key.equals(OSC_CTRL_PITCH_FOLLOW_Y)) {
				boolean b = Boolean.valueOf(value).booleanValue();
				doClick(_ui.getPitchFollowerPanel()._pitchFollowYTB, b);
			} else if (key.equals(OSC_CTRL_PITCH_FOLLOW_INTERVAL)) {
				int v = Integer.parseInt(value);
				_ui.getPitchFollowerPanel()._pitchFollowerIntervalS.setValue(v);
			} else if (key.equals(OSC_CTRL_INPUT_TYPE)) {
				// The input type is applied last among the control keys by _components order,
				// through the click-based setInputType.
				setInputType(Integer.parseInt(value));
			} else if (key.equals(OSC_CTRL_DRAG_PITCHLOCK_STATE)) {
				boolean b = Boolean.valueOf(value).booleanValue();
				_ui._pitchLockTB.setSelected(b);
			} else if (key.equals(OSC_CTRL_DRAG_LOCK_X_STATE)) {
				boolean b = Boolean.valueOf(value).booleanValue();
				_ui._axisLockTB[0].setSelected(b);
			} else if (key.equals(OSC_CTRL_DRAG_LOCK_Y_STATE)) {
				boolean b = Boolean.valueOf(value).booleanValue();
				_ui._axisLockTB[1].setSelected(b);
			}
			
		}
	}
	
	/** set filter slider from string value */
	public void setFilterSlider(int which, String value) {
		// which must be a valid index into _filterS; value must be an integer string, or
		// NumberFormatException is thrown.
		int v = Integer.parseInt(value);
		_ui._filterP._filterS[which].setValue(v);
	}
	
	/** set delay slider from string value */
	public void setDelaySlider(int which, String value) {
		int v = Integer.parseInt(value);
		_ui._delayP._delayS[which].setValue(v);
	}

	/** set waveform from int */
	public void setWave( int which, int type ) {
		// WaveTable.SAMPLE is not handled here and falls to default; the sample itself is loaded
		// when the OSC_SAMPLE_FILE or MOD_SAMPLE_FILE key reaches setSample. The click happens
		// even if the button is already selected.
		switch( type ) {
		case WaveTable.SINE:
			_ui._sineTB[which].doClick();
			break;
		case WaveTable.TRIANGLE:
			_ui._triangleTB[which].doClick();
			break;
		case WaveTable.ISAW:
			_ui._isawTB[which].doClick();
			break;
		case WaveTable.SAW:
			_ui._sawTB[which].doClick();
			break;
		case WaveTable.SQUARE:
			_ui._squareTB[which].doClick();
			break;
		case WaveTable.PULSE:
			_ui._pulseTB[which].doClick();
			break;
		case WaveTable.NOISE:
			_ui._noiseTB[which].doClick();
			break;
		case WaveTable.STREAM:
			_ui._inputStreamTB[which].doClick();
			break;
		default:
			break;
		}
	}
	
	/** set sample from filepath and set waveform */
	public void setSample( int which, String path  ) {
		// The path is resolved through SFUtilities.findFileFromCWD. A missing file shows the
		// message frame with the path. Any exception inside the try is traced and swallowed, so
		// setPreset continues with the next key.
		File file = SFUtilities.findFileFromCWD(  path );
		Debug.trace( "UIPresentsHandler.setSample() " + file) ;
		try {
			if( file.exists() ) {
				_ui.getListHandler().loadSample( which, file, -1 );
			} else {
				_ui._sf.getMessageFrame().setInfo( Resources.getString( "APP.PresetMissingSampleFileMessage")+"\n"+"("+path+")");
				_ui._sf.getMessageFrame().setVisible( true );
			}
		} catch( Exception err ) {
			Debug.trace( "ERROR loading "+path+" from preset. "+err.toString() );
		}
	}
	
	/** load an EnvelopePoints object from a preset string */
	public void setEnvelope( int which, String value ) {
		// If parsing yields no points, the current envelope is kept. Otherwise the existing points
		// are removed first, so the new ones replace them rather than being appended.
		EnvelopePoints points = Presets.parseEnvelopePoints( value);
		// remove all current points 
		if( _ui._envelopeP != null && points.size() > 0 ) {
			_ui._envelopeP.removePoints( which );
			_ui._envelopeP.setPoints( which, points );
		} 
	}
	
	public void actionPerformed(ActionEvent e) {
		Object src = e.getSource();
		// Only the save button is handled; events from other sources are ignored.
		// Presets.handleSavePreset receives the full text from getUIData.
		if ( src.equals(_ui._presetsSaveB) ) {
			String data = getUIData();	
			// pass the data to the presets object for saving
			_presets.handleSavePreset( data );
		}

	}
	
	/**
	 * Exceptions from Presets.save propagate to the caller.
	 */
	public void saveCurrentUIToFile( String name ) throws Exception {
		String data = getUIData();
		_presets.save( name, data );
	}
	
	

	// PresetsListener implementation ---------------------------------------
	
	/** callback indicating a new preset was created */
	public void presetAdded( Object src, SFDocument preset ) {
		// The name is added to the combo box only if absent, and the preset map is applied either
		// way. The following setSelectedItem can raise itemStateChanged, which applies the preset
		// again through selectPreset when the name differs from _currentPreset and is in _docs.
		String name = preset.getName();
		JComboBox box = _ui._presetsCB;
		// check to see if preset exists and don't add if it does
		boolean itemInPresets = false;
		// The loop does not stop at the first match; it only sets the flag, so duplicates already
		// in the box are traced more than once.
		for( int i=0; i < box.getItemCount(); i++ ) {
			if( name.equals( box.getItemAt(i) ) ) {
				Debug.trace( name+" is already in presets..." );
				itemInPresets = true;	
			}
		}
		if( !itemInPresets ) {
			box.addItem( name );
		}
		setPreset( preset.getMap() );
		box.setSelectedItem( name );
	}
	
	/** called when PresetsListener receives updated document list */
	public void presetsChanged( Object src, Vector docs ) {
		// A null list is ignored and the previous _docs stays. _docs is assigned before the combo
		// box is refilled: with the default combo model, adding to an emptied box selects the
		// first item, which can reach selectPreset through itemStateChanged.
		if( docs != null ) {
			_docs = docs;
			if( _ui._presetsCB != null ) {
				_ui._presetsCB.removeAllItems();
				for( int i=0; i < docs.size(); i++ ) {
					SFDocument preset = (SFDocument)docs.get(i);
					String name = preset.getName();
					_ui._presetsCB.addItem( name );
				}
			}		
		}
	}

	// ItemListener implementation ----------------------------------
	
	public void itemStateChanged( ItemEvent e ) {
		// Each selection change delivers both a DESELECTED and a SELECTED event; only SELECTED is
		// acted on. Focus moves to the play button after any item event, including events from
		// other sources.
		Object src = e.getSource();
		
		if( _ui._presetsCB != null && src == _ui._presetsCB ) {
			if( e.getStateChange() == ItemEvent.SELECTED ) {
				String name = (String)(_ui._presetsCB.getSelectedItem());
				if( name != null && !name.equals( _currentPreset ) ) { 
					selectPreset( name );
				}
			}
		} 
		
		_ui._oscPlayTB.requestFocus();

	}

	/**
	 * An index at or past the item count is ignored. An index of -1 clears the selection, and a
	 * lower one makes setSelectedIndex throw IllegalArgumentException.
	 */
	public void setPresetsIndex( int index ) {
		int length = _ui._presetsCB.getItemCount();
		if( index < length ) {
			_ui._presetsCB.setSelectedIndex( index );
		}
	}

}
