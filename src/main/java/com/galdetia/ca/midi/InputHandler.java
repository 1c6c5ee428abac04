/*
 * Receives raw MIDI byte messages through mmj and splits the status byte into a command nibble and
 * a channel nibble. It then hands each channel message to every registered MidiInputListener as
 * one MidiInputEvent. fireMidiEvent picks the listener method that matches the command. Any
 * exception while decoding is caught and only traced.
 */
package com.galdetia.ca.midi;

import com.alletro.util.Debug;

import de.humatic.mmj.MidiListener;

import java.util.Enumeration;
import java.util.Vector;

/** This is just a listener that filters the MidiInputEvents according to the different MIDI commands
 *  and send them off to whoever is interested.
 */
public class InputHandler implements MidiListener {

    private int _transposeValue;
    private int _useChannel;
    private boolean _inSysEx;
    private boolean _sendErrors = false;
    int _patch;
    int _volume;
    Vector _listeners = new Vector();

    public InputHandler() {
        super();
        _inSysEx = false;
        _volume = 127;
    }

    // ---------------------------------- MidiListener
// this guy gets the midi events up here to handle.. run it through the pipe
    public void midiInput(byte[] data) {
        try {
            // The upper nibble is the command and the lower one the channel; for example 0x93
            // gives command 0x90 (NOTE_ON) on channel 3.
            int command = (data[0] & 0xF0);
            int channel = (data[0] & 0x0F);
            int data1 = 0;
            int data2 = 0;
            

            // Data bytes that are not present stay 0; masking with 0xFF turns a signed byte into 0
            // to 255.
            if (data.length > 1) {
                data1 = data[1] & 0xFF;
            }

            if (data.length > 2) {
                data2 = data[2] & 0xFF;
            }

            switch (command) {
                case MidiInputEvent.NOTE_OFF:               // 2 data params
                case MidiInputEvent.NOTE_ON:                // 2 data params
                    // Note-off events always carry 0 as data2, whatever release velocity was sent.
                    fireMidiEvent(command, data1, ((command == MidiInputEvent.NOTE_OFF) ? 0 : data2));
                    break;
                case MidiInputEvent.PATCH_CHANGE:
                    fireMidiEvent(command, data1, data2);
                    break;
                default:
                    // Commands of 240 (0xF0) and above are dropped; a first byte below 0x80 yields
                    // a command that fireMidiEvent matches to no handler.
                    if (command < 240) {
                        fireMidiEvent(command, data1, data2);
                    }
            }


        } catch (Exception err) {
            Debug.trace("InputHandler.midiInput() " + err.getMessage());
        }
    }

    public void setErrorMessageEnabled(boolean state) {
        _sendErrors = state;
    }

    public void addMidiInputListener(MidiInputListener l) {
        // Null is ignored; adding the same listener twice makes it receive each event twice.
        if (l != null) {
            _listeners.add(l);
        }
    }

    public void removeMidiInputListener(MidiInputListener l) {
        if (l != null) {
            _listeners.remove(l);
        }
    }

    protected void fireMidiError(String err) {
        if (_listeners.isEmpty()) {
            return;
        }
        Enumeration e = _listeners.elements();
        while (e.hasMoreElements()) {
            MidiInputListener listener = (MidiInputListener) e.nextElement();
            listener.handleMidiError(err);
        }
    }

    protected void fireMidiEvent(int command, int data1) {
        // The two-argument form passes -1 as the second data value.
        fireMidiEvent(command, data1, -1);
    }

    protected void fireMidiEvent(int command, int data1, int data2) {

        if (_listeners.isEmpty()) {
            return;
        }
        Enumeration e = _listeners.elements();
        // One event object is built per message and shared by every listener in the loop.
        MidiInputEvent evt = new MidiInputEvent(this, command, data1, data2);
        while (e.hasMoreElements()) {
            MidiInputListener listener = (MidiInputListener) e.nextElement();
            // A command with no case here still creates the event but calls nothing.
            switch (command) {
                case MidiInputEvent.NOTE_ON:
                    listener.handleNoteOn(evt);
                    break;
                case MidiInputEvent.NOTE_OFF:
                    listener.handleNoteOff(evt);
                    break;
                case MidiInputEvent.PATCH_CHANGE:
                    listener.handlePatchChange(evt);
                    break;
                case MidiInputEvent.PITCH_BEND:
                    listener.handlePitchBend(evt);
                    break;
                case MidiInputEvent.CHANNEL_PRESSURE:
                    listener.handleChannelPressure(evt);
                    break;
                case MidiInputEvent.KEY_PRESSURE:
                    listener.handleKeyPressure(evt);
                    break;
                case MidiInputEvent.CONTROL_CHANGE:
                    listener.handleControlChange(evt);
                    break;
            }
        }
    }
}
