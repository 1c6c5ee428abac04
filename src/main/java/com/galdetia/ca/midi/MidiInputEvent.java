/*
 * Carries one MIDI command together with its two data values from InputHandler to listeners. The
 * constants are upper-nibble status values that are matched against the masked status byte.
 */
package com.galdetia.ca.midi;

import java.util.EventObject;

public class MidiInputEvent extends EventObject {

    public static final int NOTE_OFF = 0x80;
    public static final int NOTE_ON = 0x90;
    public static final int KEY_PRESSURE = 0xA0;
    public static final int CONTROL_CHANGE = 0xB0;
    public static final int PATCH_CHANGE = 0xC0;
    public static final int CHANNEL_PRESSURE = 0xD0;
    public static final int PITCH_BEND = 0xE0;
                
    int _cmd;
    int _data1;
    /**
     * 0 when the byte was missing or the event is a note-off, and -1 when the two-argument fire
     * method built the event.
     */
    int _data2;
    
    public MidiInputEvent(Object src, int cmd, int data1, int data2) {
        super(src);
        _cmd = cmd;
        _data1 = data1;
        _data2 = data2;
    }
    
    public int getCommand() {
        return _cmd;
    }
    
    public int getData1() {
        return _data1;
    }
    
    public int getData2() {
        return _data2;
    }
    
}
