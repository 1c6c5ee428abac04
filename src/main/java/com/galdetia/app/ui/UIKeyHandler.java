/*
 * Turns keyboard events from the main UI into clicks and state changes on the UI's buttons. When
 * the play-keys toggle is on, it also turns a row of keys into notes. keyPressed reduces each key
 * to lowercase key text, then compares it with shortcut strings read from Resources, checking
 * modifier groups from the most specific to the least and stopping at the first match. keyReleased
 * reverts the controls that a press only holds on, and ends the current note. The last event, key
 * code and key text are kept in fields between press and release for the getters. A nested
 * KeySelectionManager maps digit keys to combo box indices.
 */
package com.galdetia.app.ui;

import com.alletro.util.Debug;
import com.alletro.util.Resources;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

/**
 * Keyboard shortcuts and play keys for the main UI.
 */
public class UIKeyHandler implements KeyListener
{
	// KEYBOARD maps to consecutive keys: a w s e d r f t g y h u j k
	// on a qwerty keyboard
	public static final int KEYBOARD[] = { 
		KeyEvent.VK_A ,KeyEvent.VK_W ,KeyEvent.VK_S ,KeyEvent.VK_E 
		,KeyEvent.VK_D ,KeyEvent.VK_R ,KeyEvent.VK_F ,KeyEvent.VK_T 
		,KeyEvent.VK_G ,KeyEvent.VK_Y ,KeyEvent.VK_H ,KeyEvent.VK_U ,
		KeyEvent.VK_J , KeyEvent.VK_I , KeyEvent.VK_K , KeyEvent.VK_O , 
		KeyEvent.VK_L , KeyEvent.VK_P , KeyEvent.VK_SEMICOLON ,
		KeyEvent.VK_OPEN_BRACKET ,KeyEvent.VK_QUOTE 
		,KeyEvent.VK_CLOSE_BRACKET ,KeyEvent.VK_ENTER ,
		KeyEvent.VK_BACK_SLASH ,KeyEvent.VK_1 
		,KeyEvent.VK_F1 ,KeyEvent.VK_2 ,KeyEvent.VK_F2 ,
		KeyEvent.VK_3 ,KeyEvent.VK_F3 ,KeyEvent.VK_4 ,
		KeyEvent.VK_F4 ,KeyEvent.VK_5 ,KeyEvent.VK_F5 ,
		KeyEvent.VK_6 ,KeyEvent.VK_F6 ,KeyEvent.VK_7 ,KeyEvent.VK_F7 ,
		KeyEvent.VK_8 ,KeyEvent.VK_F8 ,KeyEvent.VK_9 ,
		KeyEvent.VK_0 ,KeyEvent.VK_F9 ,KeyEvent.VK_MINUS ,KeyEvent.VK_F10 ,
		KeyEvent.VK_EQUALS };
		    
	/**
	 * Parent UI whose public buttons and panels every handler reads and clicks; set once by the
	 * constructor and never replaced.
	 */
	private UI _ui;
	/**
	 * Last event, key code and lowercased key text. keyPressed sets them, keyTyped also sets _e,
	 * and keyReleased clears them to null, -1 and null, so the getters describe only a key that
	 * has not yet been released.
	 */
	private KeyEvent _e;
	private int _keyCode;
	private String _key;
	private boolean _playKeysState = false;
	// Index into KEYBOARD of the play key currently held down, -1 if none
	int _playKeyDown = -1;
    long _lastKeyPressTime;
    
    // Meta and option key states; these are passed along to the SamplerPanel
    boolean _metaMode;
    /**
     * Set true on an Alt press and false on an Alt release; no other key changes it.
     */
    boolean _optionMode;
    
	// Create with instance of parent UI object
	public UIKeyHandler(UI ui)
	{
		_ui = ui;
	}
	
	/**
	 * Modifier groups run in a fixed order: Meta+Shift, Alt+Meta, Alt+Ctrl, Alt+Shift, Meta, Alt,
	 * Ctrl, Shift. A combination with no match in its two-modifier group falls through to each
	 * single-modifier group whose modifier is down. For example, an unmatched Meta+Shift key next
	 * tries the Meta group and then the Shift group.
	 */
	public void keyPressed(KeyEvent e)
	{
		try
		{
			// The fields are filled before any matching, so code reached through the clicks below
			// can read this key through the getters.
			_keyCode = e.getKeyCode();
			_e = e;

			// Try to convert keycode to text and make it lowercase for
			// convenience
			_key = KeyEvent.getKeyText(_keyCode).toLowerCase();

			// Space is forced to the fixed text "space", whatever getKeyText returns. A typed
			// space character also counts, even under another key code.
			if ((e.getKeyChar() == ' ') || (e.getKeyCode() == KeyEvent.VK_SPACE))
			{
				_key = "space";
			}
		    
			if (e.getKeyCode() == KeyEvent.VK_ESCAPE)
			{
				_key = "escape";
			}
			
			// Set flags for meta and option key presses
			if (_keyCode == KeyEvent.VK_META) setMetaMode(true);
			// The Meta and Alt flags are set before any shortcut can return early, so the sampler
			// panel always learns of the modifier.
			if (_keyCode == KeyEvent.VK_ALT) setOptionMode(true);
							
			// META-SHIFT ---------------------------------------------------------------------------------
			if (e.isMetaDown() && e.isShiftDown())
			{
				// Only the first character of the resource string is compared, case-insensitively,
				// with the key text, so a single key letter matches. A resource string shorter
				// than the slice throws, and the catch at the end absorbs it.
				if (_key.equalsIgnoreCase(Resources
						.getString("GUI.ListLoadRecursiveButtonCmdKey").substring(0, 1)))
			    {
				    // doClick runs the button's own action, so the shortcut and a mouse click
				    // behave the same.
				    _ui._listLoadRecursiveB.doClick();
				    return;
			    }
				
				if (_key.equalsIgnoreCase(Resources
						.getString("GUI.HelpButtonCmdKey").substring(0, 1)))
			    {
				    _ui._helpB.doClick();
				    return;
			    }
			}

			// ALT-META shortcuts ------------------------------------------------------------------------------------------
			if (e.isAltDown() && e.isMetaDown())
			{
				if (_key.equalsIgnoreCase(Resources
						.getString("GUI.OSCEnvButton2CmdKey").substring(0, 1)))
				{
		            _ui._envelopeP._envelopeTB[1].doClick(); // Toggle second envelope
		            return;
				}
			    
			    if (_key.equalsIgnoreCase(Resources
						.getString("GUI.ListStreamToOscButton1CmdKey").substring(0, 1)))
				{
					_ui._listStreamTB[0].doClick();
				    return;
				}
				
				if (_key.equalsIgnoreCase(Resources
						.getString("GUI.ListStreamToOscButton2CmdKey").substring(0, 1)))
				{
					_ui._listStreamTB[1].doClick();
				    return;
				}
			}
					
			// ALT-CTRL shortcuts ---------------------------------------------------------------------
			if (e.isAltDown() && e.isControlDown())
			{
				// Check all sampler input buttons
			    for (int i = 0; i < _ui.getSamplerPanel().SAMPLER_COUNT; i++)
			    {
			    	// Resource keys are numbered from 1 while sampler indices start at 0; sampler
			    	// i reads "...Button" + (i + 1) + "CmdKey".
			    	int resNum = i + 1;
				    // This uses plain equals rather than equalsIgnoreCase; _key is lowercase, so
				    // only a lowercase resource string can match. The Alt, Ctrl and unmodified
				    // loops reuse this same resource, so one key per sampler chooses input,
				    // record, load or play by modifier.
				    if (_key.equals(Resources.getString("SF.InputSamplerButton" + resNum + "CmdKey")))
				    {
					    _ui.getSamplerPanel().getSampler(i).getInputButton().doClick();
					    return;
				    }	
			    }
			    	
				if (_key.equalsIgnoreCase(Resources
						.getString("GUI.YToXLockButtonCmdKey").substring(0, 1)))
				{
					// Alt+Ctrl toggles with doClick and latches. The revert in keyReleased needs
					// Ctrl up, so releasing the key while Ctrl is still down leaves the state as
					// set.
					_ui._yToXTB.doClick();
                    return;
				}
				
				if (_key.equalsIgnoreCase(Resources
						.getString("GUI.XYFollowButtonCmdKey").substring(0, 1)))
				{
					_ui._xyFollowMouseTB.doClick();
                    return;
				}
			}

			// ALT-SHIFT shortcuts -------------------------------------------------------------------------------
			if (e.isAltDown() && e.isShiftDown())
			{
			    // This compares the whole resource string, not just its first character.
			    if (_key.equalsIgnoreCase(Resources
						.getString("GUI.MasterStopButtonCmdKey1")))
			    {
			    	_ui._panicB.doClick();
                    return;
			    }
			}
			
			// META shortcuts -------------------------------------------------------------
			if (e.isMetaDown())
			{
				if (_key.equalsIgnoreCase(Resources
						.getString("GUI.ListLoadButtonCmdKey").substring(0, 1)))
				{
					_ui._listLoadB.doClick();
                    return;
				}

				if (_key.equalsIgnoreCase(Resources
						.getString("GUI.PrefsButtonCmdKey").substring(0, 1)))
				{
					_ui._prefsB.doClick();
                    return;
				}

				if (_key.equalsIgnoreCase(Resources
						.getString("GUI.ListLoadToOscButton1CmdKey").substring(0, 1)))
				{
                    // Loads the list selection straight into oscillator slot 0 through the list
                    // handler, without going through a button.
                    _ui._listHandler.loadSampleFromSelection(0);
                    return;
				}
					
				if (_key.equalsIgnoreCase(Resources
						.getString("GUI.ListLoadToOscButton2CmdKey").substring(0, 1)))
				{
					_ui._listHandler.loadSampleFromSelection(1);
                    return;
				}

				if (_key.equalsIgnoreCase(Resources
						.getString("GUI.RecordButtonCmdKey").substring(0, 1)))
				{
					_ui._recordTB.doClick();
                    return;
				}
				
				if (_key.equalsIgnoreCase(Resources
						.getString("GUI.OSCEnvButton1CmdKey").substring(0, 1)))
				{
		            _ui._envelopeP._envelopeTB[0].doClick(); // Toggle first envelope
		            return;
				}
				
				if (_key.equalsIgnoreCase(Resources
						.getString("GUI.ListSaveButtonCmdKey").substring(0, 1)))
				{
					_ui._listSaveB.doClick();
		            return;
				}
				
				if (_key.equalsIgnoreCase(Resources
						.getString("GUI.ListLoadSamplerButtonCmdKey").substring(0, 1)))
				{
					_ui._listLoadSamplerB.doClick();
		            return;
				}
				
			}

			// ALT shortcuts ----------------------------------------------------------------
			if (e.isAltDown())
			{
			    // The first five characters are compared, so this matches only key text exactly
			    // five characters long, such as "space".
			    if (_key.equalsIgnoreCase(Resources
						.getString("GUI.ListPlayButtonCmdKey").substring(0, 5)))
			    {
				    _ui._listPlayB.doClick();
                    return;
			    }

				if (_key.equalsIgnoreCase(Resources
						.getString("GUI.OSCFilterButton1CmdKey").substring(0, 1)))
				{
					_ui._filterP._filterTB[0].doClick(); // Toggle first filter
                    return;
				}

				if (_key.equalsIgnoreCase(Resources
						.getString("GUI.OSCDelayButton1CmdKey").substring(0, 1)))
				{
					_ui._delayP._delayTB[0].doClick(); // Toggle first delay
                    return;
				}
				
				if (_key.equalsIgnoreCase(Resources
						.getString("GUI.YToXLockButtonCmdKey").substring(0, 1)))
				{
				    // Alt only switches this on. keyReleased with Alt down and Ctrl up clicks it
				    // off again, so Alt+key acts as a hold, unlike the latching Alt+Ctrl toggle
				    // above.
				    if (!_ui._yToXTB.isSelected())
				    {
					    _ui._yToXTB.doClick();
				    }
                    return;
				}
				
				if (_key.equalsIgnoreCase(Resources
						.getString("GUI.XYFollowButtonCmdKey").substring(0, 1)))
				{
				    if (!_ui._xyFollowMouseTB.isSelected())
				    {
					    _ui._xyFollowMouseTB.doClick();
				    }
                    return;
				}
				      
				if (_key.equalsIgnoreCase(Resources.getString(
						"GUI.PitchFollowYButtonCmdKey").substring(0, 1)))
				{
					_ui.getPitchFollowerPanel()._pitchFollowYTB.doClick();
                    return;
				}				
			
				// Check all sampler record buttons
			    for (int i = 0; i < _ui.getSamplerPanel().SAMPLER_COUNT; i++)
			    {
			    	int resNum = i + 1;
				    if (_key.equals(Resources.getString("SF.InputSamplerButton" + resNum + "CmdKey")))
				    {
					    // Same per-sampler key as the Alt+Ctrl input loop; with Alt alone it
					    // reaches the record button instead.
					    _ui.getSamplerPanel().getSampler(i).getRecordButton().doClick(); // Start sampler recording
					    return;
				    }	
			    }
			}
			
			// CTRL shortcuts ---------------------------------------------------------------
			if (e.isControlDown())
			{
				// Check all sampler load shortcuts
			    for (int i = 0; i < _ui.getSamplerPanel().SAMPLER_COUNT; i++)
			    {
			    	int resNum = i + 1;
				    if (_key.equals(Resources.getString("SF.InputSamplerButton" + resNum + "CmdKey")))
				    {
					    // Ctrl with a sampler's key loads the current list selection into sampler
					    // i.
					    _ui.getListHandler().loadSamplerOfIndexFromSelection(i); // Load sample into sampler
					    return;
				    }	
			    }
			    
			    // Check all XY axis lock buttons
			    for (int i = 0; i < _ui._oscCount; i++)
			    {
			    	int resNum = i + 1;
				    if (_key.equalsIgnoreCase(Resources
						    .getString("GUI.XYAxisLockButton" + resNum + "CmdKey")))
				    {
				    	// Ctrl latches the axis lock with doClick. The unmodified press below only
				    	// holds it, by setting the selection directly, until a release without
				    	// Ctrl.
				    	_ui._axisLockTB[i].doClick();
					    return;
				    }
			    }	    
			    
			    if (_key.equalsIgnoreCase(Resources
							.getString("GUI.ListLoopButtonCmdKey").substring(0, 5)))
			    {
				    _ui._listLoopB.doClick();
				    return;
			    }
			    
			    if (_key.equalsIgnoreCase(Resources
			    		.getString("GUI.MixerMuteButton1CmdKey").substring(0, 1)))
				{
					_ui._mixerMuteTB[0].doClick(); // Mute first oscillator
					return;
				}

			    // Ctrl latches sustain, pitch lock and snap back with doClick; the unmodified
			    // presses further down hold them only until the key is released.
			    if (_key.equalsIgnoreCase(Resources
			    		.getString("GUI.OSCSustainButtonCmdKey")))
				{
					_ui._oscSustainTB.doClick(); // Sustain
					return;
				}

			    if (_key.equalsIgnoreCase(Resources
			    		.getString("GUI.XYPitchLockButtonCmdKey")))
				{
					_ui._pitchLockTB.doClick(); // XY pitch lock
					return;
				}

			    if (_key.equalsIgnoreCase(Resources
			    		.getString("GUI.XYSnapBackButtonCmdKey")))
				{
					_ui._snapBackTB.doClick(); // XY snapBack
					return;
				}
			    
			    if (_key.equalsIgnoreCase(Resources.getString(
				"GUI.PresetsSaveButtonCmdKey").substring(0, 1)))
			    {
			        _ui._presetsSaveB.doClick();
	                return;
			    }
			    
			    if (_key.equalsIgnoreCase(Resources.getString(
			    		"GUI.PitchFollowXButtonCmdKey").substring(0, 1)))
				{
					_ui.getPitchFollowerPanel()._pitchFollowXTB.doClick();
	                return;
				}
			}
			
			// SHIFT shortcuts ---------------------------------------------------------------
			if (e.isShiftDown())
			{
				if (_key.equalsIgnoreCase(Resources
						.getString("GUI.ListStopButtonCmdKey").substring(0, 5)))
			    {
				    _ui._listStopB.doClick();
				    return;
				}
				
				if (_key.equalsIgnoreCase(Resources.getString(
			    		"GUI.PitchFollowerXYButton2CmdKey").substring(0, 1)))
				{
					// Only ever selects the button; pressing the shortcut again while it is
					// selected does nothing.
					if (!_ui.getPitchFollowerPanel()._pitchFollowFileTB.isSelected())
					{
						_ui.getPitchFollowerPanel()._pitchFollowFileTB.doClick();
					}
	                return;
				}
			}
			
		    // All of the remaining keys only work without modifier keys
		    if (e.isMetaDown() || e.isAltDown() || e.isControlDown() || e.isShiftDown())
		    {
			    // Any combination that no group above matched stops here, so button shortcuts and
			    // play keys never fire with a modifier held.
			    return;
		    }

			// Button shortcuts if play keys toggle is not selected
			if (!_ui._playKeysTB.isSelected())
			{
				// Check all sampler play buttons
			    for (int i = 0; i < _ui.getSamplerPanel().SAMPLER_COUNT; i++)
			    {
			    	int resNum = i + 1;
				    if (_key.equals(Resources.getString("SF.InputSamplerButton" + resNum + "CmdKey")))
				    {
					    // Unmodified sampler keys play their sampler only when play-keys mode is
					    // off.
					    _ui.getSamplerPanel().getSampler(i).getPlayButton().doClick();
					    return;
				    }	
			    }
		    	
				// Oscillator buttons
				for (int i = 0; i < _ui._oscCount; i++)
				{
					// For oscillator i, each control's resource is numbered i + 1. The outer loop
					// tries oscillators in order, so a key listed for two oscillators reaches only
					// the lower index.
					int resNum = i + 1;
					
					if (_key.equalsIgnoreCase(Resources
									.getString("GUI.SineButton" + resNum + "CmdKey")))
					{
						_ui._sineTB[i].doClick();
						return;
					}
					if (_key.equalsIgnoreCase(Resources
									.getString("GUI.TriangleButton" + resNum + "CmdKey")))
					{
						_ui._triangleTB[i].doClick();
						return;
					}
					if (_key.equalsIgnoreCase(Resources
									.getString("GUI.SawButton" + resNum + "CmdKey")))
					{
						_ui._sawTB[i].doClick();
						return;
					}
					if (_key.equalsIgnoreCase(Resources.getString("GUI.InverseSawButton" + resNum + "CmdKey")))
					{
					    _ui._isawTB[i].doClick();
					    return;
					}
					if (_key.equalsIgnoreCase(Resources.getString(
							"GUI.SquareButton" + resNum + "CmdKey")))
					{
						_ui._squareTB[i].doClick();
						return;
					}
					if (_key.equalsIgnoreCase(Resources.getString(
							"GUI.PulseButton" + resNum + "CmdKey")))
					{
						_ui._pulseTB[i].doClick();
						return;
					}
					if (_key.equalsIgnoreCase(Resources.getString(
							"GUI.NoiseButton" + resNum + "CmdKey")))
					{
						_ui._noiseTB[i].doClick();
						return;
					}
					if (_key.equalsIgnoreCase(Resources.getString(
							"GUI.StreamInputButton" + resNum + "CmdKey")))
					{
						_ui._inputStreamTB[i].doClick();
						return;
					}
					if (_key.equalsIgnoreCase(Resources.getString(
							"GUI.SampleButton" + resNum + "CmdKey")))
					{
						_ui._sampleTB[i].doClick();
						return;
					}
					
					if (_key.equalsIgnoreCase(Resources.getString(
							"GUI.DirectionButton" + resNum + "CmdKey")))
					{
						_ui._directionTB[i].doClick();
						return;
					}
					if (_key.equalsIgnoreCase(Resources.getString(
							"GUI.ScrambleButton" + resNum + "CmdKey")))
					{
						_ui._scrambleB[i].doClick();
						return;
					}

					// Hold-down XY axis lock buttons
					if (_key.equalsIgnoreCase(Resources
						.getString("GUI.XYAxisLockButton" + resNum + "CmdKey")))
					{
					    // Sets the selection directly instead of clicking. keyReleased clears it
					    // when the key goes up without Ctrl.
					    if (!_ui._axisLockTB[i].isSelected()) _ui._axisLockTB[i].setSelected(true);
						return;
					}
				}
			}
			else
			// handle play keys pressed since play keys toggle is selected
			{
				// After the note starts, control falls through to the shared controls below, so a
				// key that is both in KEYBOARD and named by one of those shortcuts does both.
				handlePlayKeysPressed(_keyCode);
			}
			
			// Controls handled in either mode

		    if (_key.equalsIgnoreCase(Resources
					.getString("GUI.OSCPlayButtonCmdKey1")))
		    {
			    // The play button latches: each press toggles it, and keyReleased does not revert
			    // it.
			    _ui._oscPlayTB.doClick(); // latching toggle
			    return;
		    }

		    if (_key.equalsIgnoreCase(Resources
					.getString("GUI.MasterStopButtonCmdKey2")))
		    {
			    // Extra shortcut for panic button
			    _ui._panicB.doClick();
			    return;
		    }
		    
			if (_key.equalsIgnoreCase(Resources
		    		.getString("GUI.MixerMuteButton1CmdKey")))
			{
				// Held mute: a press clicks it on only if it is off, and an unmodified release
				// clicks it off.
				if (!_ui._mixerMuteTB[0].isSelected()) _ui._mixerMuteTB[0].doClick();
				return;
			}

			if (_key.equalsIgnoreCase(Resources.getString("GUI.OSCSustainButtonCmdKey")))
			{
				// The press selects without clicking, while keyReleased turns it off with doClick.
				if (!_ui._oscSustainTB.isSelected()) _ui._oscSustainTB.setSelected(true);
				return;
			}
			
			if (_key.equalsIgnoreCase(Resources.getString("GUI.XYPitchLockButtonCmdKey")))
			{
				if (!_ui._pitchLockTB.isSelected()) _ui._pitchLockTB.setSelected(true);
				return;
			}
		    
			if (_key.equalsIgnoreCase(Resources.getString("GUI.XYSnapBackButtonCmdKey")))
			{
				if (!_ui._snapBackTB.isSelected()) _ui._snapBackTB.doClick();
				return;
			}
			
			// XY input source buttons -----------------------------------------------------------------------------------------
			if (_key.equalsIgnoreCase(Resources.getString("GUI.MouseXYButtonCmdKey")))
			{
				// The XY source buttons are only ever selected here and have no release handling,
				// so they stay on once chosen.
				if (!_ui._mouseXYTB.isSelected()) _ui._mouseXYTB.doClick();
				return;
			}
			
			if (_key.equalsIgnoreCase(Resources.getString("GUI.MidiXYButtonCmdKey")))
			{
				if (!_ui._midiXYTB.isSelected()) _ui._midiXYTB.doClick();
				return;
			}

			if (_key.equalsIgnoreCase(Resources.getString("GUI.PlayKeysButtonCmdKey")))
			{
				// Holding this key turns play-keys mode on; an unmodified release clicks it off,
				// so the mode lasts only while the key is held.
				if (!_ui._playKeysTB.isSelected()) _ui._playKeysTB.doClick();
				return;
			}
			
			if (_key.equalsIgnoreCase(Resources.getString("GUI.PitchFollowerXYButton1CmdKey")))
			{
				if (!_ui.getPitchFollowerPanel()._pitchFollowInputTB.isSelected()) _ui.getPitchFollowerPanel()._pitchFollowInputTB.doClick();
				return;
			}
		}
		catch (Exception err)
		{
			// Any exception stops handling for this event, is traced, and is not rethrown, so the
			// event thread carries on.
			Debug.trace("ERROR in keyPressed() " + err.toString());
		}
	}

	/**
	 * Modifier state is read at release time. Releasing a key while a different modifier is down
	 * skips that key's revert, which leaves its control on.
	 */
	public void keyReleased(KeyEvent e)
	{
	    int keyCode = e.getKeyCode();
	     
	    // Reset flags
	    if (keyCode == KeyEvent.VK_META) setMetaMode(false);
        if (keyCode == KeyEvent.VK_ALT) setOptionMode(false);
	    
		// In play mode every released key, modifiers included, ends the note, and this happens
		// before any revert below.
		if (_ui._playKeysTB.isSelected()) this.handlePlayKeysReleased(keyCode);
        
	     // This key text gets no "space" or "escape" override, unlike the text in keyPressed.
	     String k = KeyEvent.getKeyText(keyCode).toLowerCase();
	     
	    // These buttons need to revert state on key-up -----------------------------------    
		if (e.isAltDown() && (!e.isControlDown()))
		{
			// Reverts the Alt holds from keyPressed; in this else-if chain only the first matching
			// button is reverted.
			if (k.equalsIgnoreCase(Resources.getString("GUI.YToXLockButtonCmdKey").substring(0, 1)))
			{
			    if (_ui._yToXTB.isSelected()) _ui._yToXTB.doClick();
			}
			else if (k.equalsIgnoreCase(Resources.getString("GUI.XYFollowButtonCmdKey").substring(0, 1)))
			{
			    if (_ui._xyFollowMouseTB.isSelected()) _ui._xyFollowMouseTB.doClick();
			}
		}
            
		if (!e.isControlDown())
		{
			for (int i = 0; i < _ui._oscCount; i++)
			{
				int resNum = i + 1;
				if (k.equalsIgnoreCase(Resources
						.getString("GUI.XYAxisLockButton" + resNum + "CmdKey")))
				{
				    // Clears with setSelected to mirror the press. Unlike the else-if chains, this
				    // loop clears every oscillator whose shortcut matches.
				    if (_ui._axisLockTB[i].isSelected()) _ui._axisLockTB[i].setSelected(false);
				}
			}
		}

	    // Reverts the unmodified holds; the chain stops at the first shortcut the key matches.
	    if ((!e.isMetaDown()) && (!e.isAltDown()) && (!e.isControlDown()) && (!e.isShiftDown()))
	    {
				if (k.equalsIgnoreCase(Resources
						.getString("GUI.MixerMuteButton1CmdKey")))
				{
				    if (_ui._mixerMuteTB[0].isSelected()) _ui._mixerMuteTB[0].doClick();
				}
				else if (k.equalsIgnoreCase(Resources.getString("GUI.PlayKeysButtonCmdKey")))
				{
				    if (_ui._playKeysTB.isSelected()) _ui._playKeysTB.doClick();
				}
				else if (k.equalsIgnoreCase(Resources.getString("GUI.OSCSustainButtonCmdKey")))
				{
				    if (_ui._oscSustainTB.isSelected()) _ui._oscSustainTB.doClick();
				}
				else if (k.equalsIgnoreCase(Resources.getString("GUI.XYPitchLockButtonCmdKey")))
				{
				    if (_ui._pitchLockTB.isSelected()) _ui._pitchLockTB.doClick();
				}
				else if (k.equalsIgnoreCase(Resources.getString("GUI.XYSnapBackButtonCmdKey")))
				{
				    if (_ui._snapBackTB.isSelected()) _ui._snapBackTB.doClick();
				}
		}

	     // Cleared on any release, even while another key is still down, so the getters then
	     // report no key.
	     _e = null;
	     _keyCode = -1;
	     _key = null;
	}

	public void keyTyped(KeyEvent e)
	{
		// Records only the event; the key code and text stay as the last press left them.
		_e = e;
	}

	/**
	 * Plays the note mapped to the given key code and moves the XY position to match.
	 */
	public void handlePlayKeysPressed(int keyCode)
	{
		// Notes only held down for length of key press
		int len = KEYBOARD.length - 1;

		// len is the last index (45 for the 46 entries). It is both the loop bound and the x
		// divisor, so the first key lands at x 0 and the last at the full width.
		// setPlayState(true) runs on every pass, so any key press in play mode sets the play
		// state, even a key not in KEYBOARD.
		for (int i = 0; i <= len; i++)
		{
			// Turn on note -----------------------------------------------------
			_ui.setPlayState(true);
			if ((keyCode == KEYBOARD[i]) && (i != this._playKeyDown)) // i != this._playKeyDown check is needed to prevent note flipping on autorepeat
			{
				// Remembering the index makes autorepeat of the same key skip this block;
				// handlePlayKeysReleased resets it to -1.
				_playKeyDown = i;
				_ui.noteOn();
				// The scale degree is the key's index in KEYBOARD. The Y-to-X toggle state is
				// passed along as well.
				_ui._jsyn.setMidiPitchFromScaleDegree(0, i, _ui._yToXTB.isSelected());

				// The modulator phase is reset before it plays, so each new note starts its
				// modulation from the reset phase.
				_ui.resetJSynModPhase();
				_ui._jsyn.getModulator().play(); // key down
				// In x proportion to the key position
				double size = (double) _ui._xyP.getSize().width / len;
				// For example, with a width of 450, size is 450 / 45 = 10, so 'd' at index 4 gives
				// x 40 and '=' at index 45 gives 450. The cast truncates any fraction.
				int xMouse = (int) (size * i);
				_ui.setMouseX(xMouse);

				// Create a counter-proportional look by making y & x the same
				if (_ui._yToXTB.isSelected())
				{
					// Y gets the same pixel value as X, so the point runs along the diagonal.
					_ui.setMouseY(xMouse);
				}
				// Runs after both coordinates are set.
				_ui.setXYCoordinates();
			}
		}
	}

	/**
	 * With sustain selected the note keeps sounding. _playKeyDown is cleared either way, so the
	 * next press of the same key starts a note again.
	 */
	public void handlePlayKeysReleased(int keyCode)
	{
		// Turn off note -----------------------------------------------------			
		if (!_ui._oscSustainTB.isSelected()) _ui.noteOff();
		_playKeyDown = -1;
	}

	public KeyEvent getLastEvent()
	{
		return _e;
	}

	public int getLastKeyCode()
	{
		return _keyCode;
	}

	public String getLastKeyString()
	{
		return _key;
	}
	
	//////////////////////////////////////////////////////////////////////
	// Meta and option mode getters and setters; the setters also pass
	//   the state on to the sampler panel.
	
	public void setOptionMode(boolean state)
	{
		// Both setters store the flag and also forward it to the sampler panel; keyPressed and
		// keyReleased call them for Meta and Alt.
		_optionMode = state;
		_ui.getSamplerPanel().setOptionMode(state);
	}
	public void setMetaMode(boolean state)
	{
		_metaMode = state;
		_ui.getSamplerPanel().setMetaMode(state);
	}

	public boolean getOptionMode() { return _optionMode; }
	public boolean getMetaMode() { return _metaMode; }
	
	//////////////////////////////////////////////////////////////////////
	
    /**
     *  NumericalComboBoxKeyHandler
     * 
     * allow keyboard shortcut for choosing a number in the numerical 
     * combo box: a digit jumps to a fixed index, '`' to the first item.
     */
    public static class NumericalComboBoxKeyHandler implements JComboBox.KeySelectionManager 
    {
        /**
         * Package-private, so only code in this package can create one.
         */
        NumericalComboBoxKeyHandler()
        {
            
        }
 
        /**
         * Maps a typed character to a row index without reading aModel. A digit k gives k * 10 -
         * 1, '0' and '`' give 0, and anything else gives -1, which JComboBox takes as no match and
         * so leaves the selection unchanged.
         */
        public int selectionForKey(char aKey, ComboBoxModel aModel) 
        {
            String c = new Character(aKey).toString();
           
            int key = -1;
            if (Character.isDigit(aKey))
            {
                // A single digit character parses to its value 0 to 9; any other character leaves
                // key at -1, and the loop below matches nothing.
                key = Integer.parseInt(c);
            }
            for (int k = 0; k <= 9; k++)
            { // press 1 for 9, 2 for 19 etc.
               
                if (key == k)
                {
                    // For example, '3' gives 3 * 10 - 1 = 29 and '1' gives 9. '0' would give -1,
                    // so it is set to 0 instead.
                    int r = (k * 10) - 1;
                    if (k == 0) r = 0;
                    return r; // 0 goes to the first spot
                }
            }
            // Backtick is a second way to choose the first item.
            if (aKey == '`') return 0;
          
            return -1;
        }
             
    }

}
