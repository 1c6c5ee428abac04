/*
 * Starts the mmj MIDI system with the given virtual source and destination names. It creates a
 * single InputHandler, but only if input devices exist. It then switches the open input and output
 * devices by index, routing the open input's messages into that handler. Registering listeners and
 * choosing an input do nothing until init has created the handler. The static term closes the
 * whole MIDI system.
 */
package com.galdetia.ca.midi;

import com.alletro.util.Debug;

import de.humatic.mmj.CoreMidiDevice;
import de.humatic.mmj.MidiInput;
import de.humatic.mmj.MidiOutput;
import de.humatic.mmj.MidiSystem;

/**
 * This class manages the MIDI input and output devices through mmj.
 */
public class MidiSetup {
    // MIDI

    MidiInput _input;
    MidiOutput _output;
    InputHandler _inputHandler;
    // channels
    int _currInputNum = -1;
    int _currOutputNum = -1;

    public MidiSetup(String virtualSource, String virtualDestination) throws Exception {
        init(virtualSource, virtualDestination);
    }

    public void init(String virtualSource, String virtualDestination) throws Exception {
        Debug.trace("MidiSetup.init()");
        MidiSystem.initMidiSystem(virtualSource, virtualDestination);
        Debug.trace("MIDISetup, number of inputs: " + getNumIns());
        Debug.trace("MIDISetup, number of outputs: " + getNumOuts());

        // With no inputs the handler stays null, so listener registration and setInput silently do
        // nothing.
        if (getNumIns() == 0) {
            // cant continue, no input devices
            return;
        }

        // A repeated init keeps the existing handler and its listeners.
        if (_inputHandler == null) {
            _inputHandler = new InputHandler();
        }


    }

    public void addMidiInputListener(MidiInputListener l) {
        if (_inputHandler != null) {
            _inputHandler.addMidiInputListener(l);
        }
    }

    public void removeMidiInputListener(MidiInputListener l) {
        if (_inputHandler != null) {
            _inputHandler.removeMidiInputListener(l);
        }
    }

    public void setInput(int index) throws Exception {
        if (getNumIns() > 0 && _inputHandler != null) {
            Debug.trace("MidiSetup.setInput() " + "previous: " + _currInputNum + " set to: " + index);
            // The old input is detached and closed before the new one opens, so the handler never
            // hears two devices; picking the same index reopens it.
            if (_currInputNum != -1 && _input != null) {
                Debug.trace("MidiSetup.setInput() closing open device...");
                _input.removeMidiListener(_inputHandler);
                _input.close();
                _input = null;
            }
            // If opening fails, _input stays null and _currInputNum keeps its old value.
            _input = MidiSystem.openMidiInput(index);
            _input.addMidiListener(_inputHandler);
            _currInputNum = index;

        }
    }

    public MidiInput getInput() {
        return _input;
    }

    public int getSelectedInputIndex() {
        return _currInputNum;
    }

    public void setOutput(int index) throws Exception {
        // Picking the current output index again does nothing.
        if (getNumOuts() > 0 && _currOutputNum != index) {
            Debug.trace("MidiSetup.setOutput() " + "previous: " + _currOutputNum + " set to: " + index);
            // The previous output is closed once the new one is open.
            MidiOutput previous = _output;
            _output = MidiSystem.openMidiOutput(index);
            _currOutputNum = index;
            if (previous != null) {
                previous.close();
            }
        }
    }

    public MidiOutput getOutput() {
        return _output;
    }

    public String getInputIDAt(int index) throws Exception {
        Debug.trace("MidiSetup.getInputIDAt() " + index);
        // An input's ID is its name, as returned by getInputNameAt.
        return getInputNameAt(index);
    }

    public String getInputNameAt(int index) throws Exception {
        Debug.trace("MidiSetup.getInputNameAt() " + index + " inputs: " + MidiSystem.getInputs());
        // An index outside the list throws ArrayIndexOutOfBoundsException.
        return MidiSystem.getInputs()[index];
    }

    public String getOutputNameAt(int index) throws Exception {
        Debug.trace("MidiSetup.getOutputNameAt() " + index + " outputs: " + MidiSystem.getOutputs());
        return MidiSystem.getOutputs()[index];
    }

    public int getIndexOfInputID(String id) throws Exception {
        CoreMidiDevice[] devices = MidiSystem.getDevices();
        // Searches input names in order and returns the first exact match.
        for (int i = 0; i < getNumIns(); i++) {
            String thisID = getInputNameAt(i);
            Debug.trace("MidiSetup.getIndexOfInputID() device " + i + ":" + thisID + ", requested: " + id);
            if (thisID.equals(id)) {
                Debug.trace(" * returning " + id + " at index " + i);
                return i;
            }
        }

        // default to the first entry
        if (devices.length >= 1) {
            return 0;
        } else {
            return -1;
        }
    }

    /* Tells how many valid MIDI input devices are available.
     */
    public int getNumIns() {
        return MidiSystem.getNumberOfInputs();
    }

    /* Tells how many valid MIDI output devices are available.
     */
    public int getNumOuts() {

        return MidiSystem.getNumberOfOutputs();
    }

    public InputHandler getInputHandler() {
        return _inputHandler;
    }

    public String getDescription() {
        // Always returns an empty string.
        return "";
    }

    /** Closes the MIDI system.
     */
    public static void term() {
        MidiSystem.closeMidiSystem();
    }
}
