/*
 * Builds the MIDI preferences page. It holds an input-device combo, a touch-sensitivity checkbox
 * and the note, pitch-bend, channel-pressure and patch-change mapping combos. It also has one row
 * per name in "PREF.MidiComponentNames", each with a listen toggle, a controller-number field and
 * a label. The owner reads and writes these values through the getters and setters; the panel
 * itself uses MidiSetup only to list devices, switch input and subscribe to MIDI events. While
 * setListenState(true) is in force, arming a row's listen toggle makes the next control-change
 * message write its controller number into that row, and every message flashes the activity light.
 * initButtonRows must run before initInputDeviceUI, because the latter enables or disables the
 * toggles the former creates.
 */
package com.galdetia.app.ui;

import com.alletro.util.Debug;
import com.alletro.util.Resources;
import com.galdetia.ca.midi.MidiInputEvent;
import com.galdetia.ca.midi.MidiInputListener;
import com.galdetia.ca.midi.MidiSetup;
import com.galdetia.ui.SFActivityLight;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToggleButton;

public class MidiPreferencePanel extends JPanel implements ActionListener, ItemListener, MidiInputListener
{
    /**
     * Holds the same toggles as _listenTB so that resetButtonRow can clear every one except the
     * clicked one.
     */
    Vector _listenButtons = new Vector ();
    JToggleButton[] _listenTB;
    SFActivityLight _activityTB;
    JTextField[] _controllerNumTF;
    JComboBox _inputDeviceComboB;
    JComboBox _pitchBendComboB;
    JComboBox _noteComboB;
    JComboBox _channelPressureComboB;
    JComboBox _patchChangeComboB;
    JCheckBox _touchSensitiveCheckB;
    String[] _cNames;
    MidiSetup _midiSetup;
    /**
     * Row armed for MIDI learn, or -1 when none is armed; handleControlChange writes only into
     * this row.
     */
    int _currControlItem = -1;
    /**
     * Set by setListenState; it also gates live device switching in itemStateChanged.
     */
    boolean _isListening;

    public MidiPreferencePanel (MidiSetup ms)
    {
        setLayout (null);
        setSize (Resources.getDimension ("PREF.MidiPanelSize"));
        _midiSetup = ms;
        initButtonRows ();
        _touchSensitiveCheckB = Resources.getCheckBox ("PREF.MidiTouchSensitiveCheckB");
        if (_touchSensitiveCheckB != null) {
            add (_touchSensitiveCheckB);
        }

        JLabel label = Resources.getLabel ("PREF.MidiInputLabel");
        if (label != null) {
            add (label);
        }

        label = Resources.getLabel ("PREF.MidiControlNumLabel");
        if (label != null) {
            add (label);
        }

        label = Resources.getLabel ("PREF.MidiNoteLabel");
        if (label != null) {
            add (label);
        }

        label = Resources.getLabel ("PREF.MidiPitchBendLabel");
        if (label != null) {
            add (label);
        }

        label = Resources.getLabel ("PREF.MidiChannelPressureLabel");
        if (label != null) {
            add (label);
        }

        label = Resources.getLabel ("PREF.MidiPatchChangeLabel");
        if (label != null) {
            add (label);
        }

        _noteComboB = Resources.getComboBox ("PREF.MidiNoteComboB");
        if (_noteComboB != null) {
            add (_noteComboB);
        }

        _pitchBendComboB = Resources.getComboBox ("PREF.MidiPitchBendComboB");
        if (_pitchBendComboB != null) {
            add (_pitchBendComboB);
        }

        _channelPressureComboB = Resources.getComboBox ("PREF.MidiChannelPressureComboB");
        if (_channelPressureComboB != null) {
            add (_channelPressureComboB);
        }

        _patchChangeComboB = Resources.getComboBox ("PREF.MidiPatchChangeComboB");
        if (_patchChangeComboB != null) {
            add (_patchChangeComboB);
        }

        _activityTB = new SFActivityLight ();
        if (_activityTB != null) {
            _activityTB.setLocation (Resources.getPoint ("PREF.MidiActivityLightLoc"));
            add (_activityTB);
        }

        _inputDeviceComboB = Resources.getComboBox ("PREF.MidiInputDeviceComboB");
        if (_inputDeviceComboB != null) {
            add (_inputDeviceComboB);
            _inputDeviceComboB.addItemListener (this);
        }
        // Fills the device combo and sets enablement; this needs the _listenTB array built by
        // initButtonRows above.
        initInputDeviceUI ();
    }

    public void initInputDeviceUI ()
    {
        if (_inputDeviceComboB != null) {
            // Clearing first makes repeated calls replace the list rather than append to it.
            _inputDeviceComboB.removeAllItems ();
            // A null MidiSetup counts as zero devices.
            int numDevice = (_midiSetup != null) ? _midiSetup.getNumIns () : 0;
            try {
                boolean hasInput = (numDevice > 0);
                if (!hasInput) {
                    // With no devices the combo holds only a message string and is disabled, so
                    // getSelectedDeviceName and getSelectedDeviceID return null rather than that
                    // message.
                    _inputDeviceComboB.addItem (Resources.getString ("PREF.MidiNoDeviceFoundMessage"));
                } else {

                    Debug.trace ("MidiPreferencePanel: adding " + numDevice + " input devices ");
                    // Combo item i is MidiSetup input i; getSelectedDeviceID and applyChanges rely
                    // on this positional match.
                    for (int i = 0; i < numDevice; i++) {
                        _inputDeviceComboB.addItem (_midiSetup.getInputNameAt (i));
                    }
                }

                for (int i = 0; i < _listenTB.length; i++) {
                    _listenTB[i].setEnabled (hasInput);
                }
                _inputDeviceComboB.setEnabled (hasInput);
                _touchSensitiveCheckB.setEnabled (hasInput);
            } catch (Exception err)
                {
                // An exception here is only traced, and the enable calls after the failing one are
                // skipped.
                Debug.trace ("MidiPreferencePanel: " + err.toString ());

            }
        }
    }

    private void initButtonRows ()
    {
        // These start values are replaced by the first listen toggle's resource position when i is
        // 0.
        int x = 15;
        int y = 25;
        _cNames = Resources.getStringArray ("PREF.MidiComponentNames");
        int len = _cNames.length;
        _listenTB = new JToggleButton[len];
        _controllerNumTF = new JTextField[len];
        // colIndex counts from 0 to 11 before wrapping, so each column holds twelve rows and the
        // thirteenth row starts a new column at the top.
        int colCount = 11;
        int colIndex = 0;
        for (int i = 0; i < _cNames.length; i++) {
            _listenTB[i] = Resources.getToggleButton ("PREF.MidiListenButton", this);

            if (i == 0) {
                x = _listenTB[i].getX ();
                y = _listenTB[i].getY ();
            } else {

                _listenTB[i].setLocation (x, y);
            }
            add (_listenTB[i]);
            _listenButtons.addElement (_listenTB[i]);
            x += _listenTB[i].getBounds ().width + 4;
            _controllerNumTF[i] = Resources.getTextField ("PREF.MidiControllerNumField");
            _controllerNumTF[i].setLocation (x, y);
            add (_controllerNumTF[i]);
            x += _controllerNumTF[i].getBounds ().width + 4;

            JLabel name = Resources.getLabel ("PREF.MidiComponentLabel");
            name.setText (_cNames[i]);
            name.setLocation (x, y);
            add (name);

            // On a wrap, the next row starts 82 pixels right of this row's label, at the first
            // toggle's y. Otherwise it moves down one field height plus 4, back to this toggle's
            // x. Example: with toggle x 15, toggle width 20 and field width 30, the label sits at
            // 15+24+34=73, so column two starts at 155.
            if (colIndex == colCount) {
                x += 82;
                y = _listenTB[0].getY ();
                colIndex = 0;
            } else {

                y += _controllerNumTF[i].getBounds ().height + 4;
                x = _listenTB[i].getX ();
                colIndex++;
            }
        }
    }

    public void applyChanges ()
    {
        try {
            Debug.trace ("MidiPreferencePanel.applyChanges() " + _midiSetup.getNumIns () + " selectedIndex: " + _inputDeviceComboB.getSelectedIndex ());
            // Switching input needs at least one device and a selected item; the selected index
            // goes straight to setInput.
            if (_midiSetup.getNumIns () > 0 && _inputDeviceComboB.getSelectedIndex () != -1) {

                _midiSetup.setInput (_inputDeviceComboB.getSelectedIndex ());
            }
        } catch (Exception err)
            {
            // Failures are traced here, not rethrown.
            Debug.trace ("MidiPreferencePanel.applyChanges() " + err.toString ());
        }
    }

    public int getControlNumLength ()
    {
        return _controllerNumTF.length;
    }

    public void setControlNumValue (int which, String value)
    {
        // which is used as a raw array index and must be below getControlNumLength.
        _controllerNumTF[which].setText (value);
    }

    public String getControlNumValue (int which)
    {
        String value = "";
        try {
            // Returns the text only if it parses as an int, else an empty string. "7" and "007"
            // come back unchanged, while "7a" and " 7" yield "" because parseInt does not trim.
            Integer.parseInt (_controllerNumTF[which].getText ());
            value = _controllerNumTF[which].getText ();
        } catch (Exception err)
            {
            // do nothing
        }
        return value;
    }

    public String getSelectedDeviceName ()
    {
        String out = null;
        // Returns null while the combo is disabled, which initInputDeviceUI does when no device
        // exists.
        if (_inputDeviceComboB.isEnabled ()) {
            out = (String)_inputDeviceComboB.getSelectedItem ();
        }
        return out;
    }

    public String getSelectedDeviceID ()
    {
        String out = null;
        int index = _inputDeviceComboB.getSelectedIndex ();
        try {
            // The combo index doubles as the MidiSetup input index.
            if (_inputDeviceComboB.isEnabled () && index != -1) {
                out = _midiSetup.getInputIDAt (index);
            }
        } catch (Exception err)
            {
            err.printStackTrace ();
        }
        return out;
    }

    public void setSelectedDeviceID (String id)
    {
        Debug.trace ("MidiPreferencePanel.setSelectedDeviceId() " + id);
        try {

            int index = _midiSetup.getIndexOfInputID (id);
            // An unknown id (index -1) leaves the current selection as it is.
            if (index != -1) {
                setSelectedDeviceIndex (index);
            }
        } catch (Exception err)
            {
            err.printStackTrace ();
        }
    }

    public int getSelectedDeviceIndex ()
    {
        return _inputDeviceComboB.getSelectedIndex ();
    }

    public void setSelectedDeviceIndex (int index)
    {
        // Passed straight to JComboBox, which accepts -1 to clear the selection and throws for
        // indexes outside the item range.
        _inputDeviceComboB.setSelectedIndex (index);
    }

    public void setSelectedDeviceName (String name)
    {
        _inputDeviceComboB.setSelectedItem (name);
    }

    public int getSelectedNoteIndex ()
    {
        return _noteComboB.getSelectedIndex ();
    }

    public void setSelectedNoteIndex (int index)
    {
        // Indexes at or beyond the item count are ignored; the pitch-bend and channel-pressure
        // setters keep the same rule.
        if (index < _noteComboB.getItemCount()) {
            _noteComboB.setSelectedIndex (index);
        }
    }

    public int getSelectedPitchBendIndex ()
    {
        return _pitchBendComboB.getSelectedIndex ();
    }

    public void setSelectedPitchBendIndex (int index)
    {
        if (index < _pitchBendComboB.getItemCount()) {
            _pitchBendComboB.setSelectedIndex (index);
        }
    }

    public int getSelectedChannelPressureIndex ()
    {
        return _channelPressureComboB.getSelectedIndex ();

    }

    public void setSelectedChannelPressureIndex (int index)
    {
        if (index < _channelPressureComboB.getItemCount()) {
            _channelPressureComboB.setSelectedIndex (index);
        }
    }

    public boolean getTouchSensitive ()
    {
        return _touchSensitiveCheckB.isSelected ();
    }

    public void setTouchSensitive (boolean state)
    {
        _touchSensitiveCheckB.setSelected (state);
    }

    public void setListenState (boolean state)
    {
        _isListening = state;
        // Listening subscribes this panel to MidiSetup events. Stopping unsubscribes it, unchecks
        // every listen toggle and disarms the learn row.
        if (state) {

            if (_midiSetup != null) _midiSetup.addMidiInputListener (this);
        } else {
            if (_midiSetup != null) _midiSetup.removeMidiInputListener (this);
            // turn off listen buttons
            for(int i = 0; i < _listenTB.length; i++) {
                _listenTB [i].setSelected (false);
            }
            _currControlItem = -1;
        }
    }

    public void resetButtonRow (Object src)
    {
        // Makes the listen toggles behave like a radio group, sparing src.
        Enumeration en = _listenButtons.elements ();
        JToggleButton b;
        while (en.hasMoreElements ()) {
            b = (JToggleButton)en.nextElement ();
            if (b != src) {

                b.setSelected (false);
            }
        }
    }

    public void actionPerformed (ActionEvent e)
    {
        Object src = e.getSource ();
        // A click on the activity light flips its own selection and skips the listen-row scan.
        if (src == _activityTB) {
            _activityTB.setSelected (!_activityTB.isSelected ());
            return;
        }
        // Selecting a toggle arms its row and unchecks the others; deselecting it disarms
        // learning. The loop stops at the matching toggle.
        for (int i = 0; i < _listenTB.length; i++) {
            if (src == _listenTB[i] && _listenTB[i].isSelected ()) {
                _currControlItem = i;
                resetButtonRow (src);
                break;
            } else if (src == _listenTB[i] && !_listenTB[i].isSelected ()) {
                _currControlItem = -1;
                break;

            }
        }
    }

    public void itemStateChanged (ItemEvent e)
    {
        Object src = e.getSource ();
        // A device change takes effect at once only while listening; otherwise applyChanges must
        // be called.
        if (src == _inputDeviceComboB && _isListening) {
            applyChanges ();
        }
    }

    public void handleControlChange (MidiInputEvent e)
    {
        // data1 of a control-change message is the controller number. The row stays armed, so each
        // later control change overwrites the field until the toggle is released.
        if (_currControlItem != -1) {
            int controlNum = e.getData1();
            _controllerNumTF[_currControlItem].setText (String.valueOf (controlNum));
        }
        handleActivity ();
    }

    public void handleNoteOn (MidiInputEvent e)
    {
        handleActivity ();
    }

    public void handleNoteOff (MidiInputEvent e)
    {
        handleActivity ();
    }

    public void handlePitchBend (MidiInputEvent e)
    {
        handleActivity ();
    }

    public void handlePatchChange (MidiInputEvent e)
    {
        handleActivity ();
    }

    public void handleKeyPressure (MidiInputEvent e)
    {
        handleActivity ();
    }

    public void handleChannelPressure (MidiInputEvent e)
    {
        handleActivity ();
    }

    public void handleMidiError (String err)
    {
    }

    // Shared code to handle any midi activity
    public void handleActivity ()
    {
        // Every handler except handleMidiError ends here, so each incoming message flashes the
        // light once.
        _activityTB.flash ();
    }
}
