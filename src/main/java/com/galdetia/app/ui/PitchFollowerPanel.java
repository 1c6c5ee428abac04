/*
 * Drives the synth's pitch follower. Two source toggles (live input and file) exclude each other,
 * and X and Y toggles choose which axis follows pitch. An interval slider is kept in step with a
 * BPM text field. Selecting a source calls setState(true), which enables the follower and MIDI
 * input and deselects the UI's mouse, MIDI and key XY toggles; deselecting a source clicks the
 * UI's mouse-XY toggle instead. Slider moves go through updateInterval and typed tempos through
 * updateBPM; both end in PitchFollower.setInterval, in milliseconds.
 */
package com.galdetia.app.ui;

import com.alletro.util.Debug;
import com.alletro.util.Resources;
import com.galdetia.ui.SFSlider;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Component wrapper for the Pitch Follower UI
 */
public class PitchFollowerPanel extends JPanel implements ActionListener, ChangeListener
{
    protected JToggleButton _pitchFollowInputTB, _pitchFollowFileTB, _pitchFollowXTB, _pitchFollowYTB;
    protected SFSlider _pitchFollowerIntervalS;
    protected JLabel _label, _bpmlabel;
    protected JTextField _field;
    UI _ui;
    /**
     * True once setState(true) has run; it keeps a switch between sources from enabling the
     * follower again.
     */
    boolean _state = false;

    public PitchFollowerPanel (UI ui)
    {
        setLayout (null);
        _ui = ui;

        _pitchFollowInputTB = Resources.getToggleButton ("GUI.PitchFollowerXYButton1", this);
        if (_pitchFollowInputTB != null) {
            _pitchFollowInputTB.addMouseListener (_ui._toolTipHandler);
            add (_pitchFollowInputTB);
        }

        _pitchFollowFileTB = Resources.getToggleButton ("GUI.PitchFollowerXYButton2", this);
        if (_pitchFollowFileTB != null) {
            _pitchFollowFileTB.addMouseListener (_ui._toolTipHandler);
            add (_pitchFollowFileTB);
        }

        _pitchFollowXTB = Resources.getToggleButton ("GUI.PitchFollowXButton", this);
        if (_pitchFollowXTB != null) {
            add (_pitchFollowXTB);
            _pitchFollowXTB.addMouseListener (_ui._toolTipHandler);
            // doClick fires actionPerformed, so X-follow starts selected and is passed to the
            // follower handler if one exists; Y starts off.
            _pitchFollowXTB.doClick ();

        }

        _pitchFollowYTB = Resources.getToggleButton ("GUI.PitchFollowYButton", this);
        if (_pitchFollowYTB != null) {
            add (_pitchFollowYTB);
            _pitchFollowYTB.addMouseListener (_ui._toolTipHandler);
        }

        _field = Resources.getTextField ("GUI.PitchFollowField1");
        if (_field != null) {
            add (_field);
            _field.setBorder (BorderFactory.createLineBorder (new Color (200, 200, 200), 1));
            // Pressing Enter in the field runs updateBPM.
            _field.addActionListener (this);
            _field.addMouseListener (_ui._toolTipHandler);
        }

        _pitchFollowerIntervalS = Resources.getSFSlider ("GUI.PitchFollowSlider1");
        if (_pitchFollowerIntervalS != null) {
            _pitchFollowerIntervalS.addChangeListener (this);
            add (_pitchFollowerIntervalS);
            // Fills the BPM field from the slider's starting value; _field is loaded above, so it
            // is available here.
            updateInterval ();
            _pitchFollowerIntervalS.addMouseListener (_ui._toolTipHandler);
        }

        _label = Resources.getLabel ("GUI.PitchFollowerLabel");
        if (_label != null) {
            add (_label);
        }

        _bpmlabel = Resources.getLabel ("GUI.PitchFollowerBPMLabel");
        if (_bpmlabel != null) {
            add (_bpmlabel);
        }
    }

    public void actionPerformed (ActionEvent e)
    {
        Object src = e.getSource ();
        if (src.equals (_pitchFollowInputTB)) {
            if (_pitchFollowInputTB.isSelected ()) {
                // Clearing the other source button with setSelected rather than a click keeps that
                // button's own action branch from running.
                _pitchFollowFileTB.setSelected (false);
                if (!_state) {
                    setState (true);
                }
                try {
                    // Live input is reset each time it is selected; any failure is only printed.
                    _ui._jsyn.getPitchFollower ().resetInput ();

                } catch (Exception err)
                    {
                    err.printStackTrace ();
                }
            } else {

                // Releasing a source hands XY control back to the mouse through a programmatic
                // click on the UI's toggle.
                _ui._mouseXYTB.doClick ();
            }
        } else if (src.equals (_pitchFollowFileTB)) {
            if (_pitchFollowFileTB.isSelected ()) {
                _pitchFollowInputTB.setSelected (false);
                if (!_state) {
                    setState (true);
                }
            } else {

                _ui._mouseXYTB.doClick ();
            }
        } else if (src.equals (_pitchFollowXTB)) {
            if (_ui._jsyn.getPitchFollowerHandler () != null) {
                _ui._jsyn.getPitchFollowerHandler ().setFollowX (_pitchFollowXTB.isSelected ());
            }
        } else if (src.equals (_pitchFollowYTB)) {
            if (_ui._jsyn.getPitchFollowerHandler () != null) {
                _ui._jsyn.getPitchFollowerHandler ().setFollowY (_pitchFollowYTB.isSelected ());
            }
        } else if (src == _field) {
            updateBPM();
        }
    }

    public void setState (boolean state)
    {
        _state = state;
        if (state) {
            _ui._jsyn.setPitchFollowerState (true);
            _ui._actionHandler. setMidiInputState (true);
            _ui._mouseXYTB.setSelected (false);
            _ui._midiXYTB.setSelected (false);
            _ui._playKeysTB.setSelected (false);
            // Keeps at least one axis following: if neither is selected, X is clicked so its
            // action branch also informs the follower handler.
            if (!_pitchFollowXTB.isSelected () && !_pitchFollowYTB.isSelected ()) {
                _pitchFollowXTB.doClick ();
            }
        } else {
            // The off branch only unchecks the source buttons; it leaves the synth and the other
            // UI toggles as they are.
            _pitchFollowInputTB.setSelected (false);
            _pitchFollowFileTB.setSelected (false);
        }
    }

    public void stateChanged (ChangeEvent e)
    {
        // Slider events that arrive before the synth exists are ignored.
        if (_ui._jsyn == null) {
            return;
        }
        Object src = e.getSource ();
        if (src == _pitchFollowerIntervalS) {
            updateInterval ();
        }
    }

    public void updateInterval ()
    {
        if (_ui._jsyn.getPitchFollower () == null) {
            return;
        }
        int ms = _pitchFollowerIntervalS.getValue ();
        // Example: 500 ms gives 120 BPM; 700 ms gives 85.71, shown as 85 because the cast
        // truncates.
        double bpm = 60000.0 / ms;
        _field.setText ("" + (int)bpm);
        _ui._jsyn.getPitchFollower ().setInterval (ms);
    }

    public void updateBPM ()
    {
        if (_ui._jsyn.getPitchFollower () == null) {
            return;
        }
        String t = _field.getText ();
        // Input is cut to four characters, so "12000" becomes "1200".
        if (t.length () > 4) {
            t = t.substring (0, 4);
            _field.setText (t);
        }
        try {
            int v = Integer.parseInt (t);
            // Integer division: 90 BPM gives 666 ms and 1200 gives 50 ms. Zero throws
            // ArithmeticException and non-numbers throw NumberFormatException; both clear the
            // field and leave the interval unchanged.
            int ms = 60000 / v;
            Debug.trace ("ms: " + ms);
            _ui._jsyn.getPitchFollower ().setInterval (ms);
            // Moves the slider to match the typed tempo.
            _pitchFollowerIntervalS.setValue (ms, false);
        } catch (NumberFormatException | ArithmeticException err)
            {
            _field.setText ("");
        }
    }
}
