/*
 * Routes incoming MIDI messages to the synthesizer's user interface. Controller changes are
 * matched against a table of controller numbers that runs parallel to a table of UI targets. Each
 * match scales the 0..127 value and passes it to that target's setValue. Note-on, pitch bend and
 * channel pressure are dispatched by mode fields that callers set. They drive the XY pad, presets,
 * library sample playback or single sliders. Small inner SFComponent subclasses let toggle
 * buttons, list selections and the XY pad sit in the same table as the sliders, and the
 * constructor builds both tables before any event can be routed.
 */
package com.galdetia.app.ui;

import com.alletro.util.Debug;
import com.galdetia.ca.midi.MidiInputEvent;
import com.galdetia.ca.midi.MidiInputListener;
import com.galdetia.jsyn.JSyn;
import com.galdetia.ui.SFComponent;

import java.util.Vector;

public class UIMidiInputHandler implements MidiInputListener
{
    // actions

    public static final int NOTE_ACTION_X = 0;
    public static final int NOTE_ACTION_Y = 1;
    public static final int NOTE_ACTION_PATCH = 2;
    public static final int NOTE_ACTION_SAMPLE_TRIGGER = 3;

    /**
     * Modes for handlePitchBend; processChannelPressure reuses the same four values through
     * _channelPressureAction.
     */
    public static final int PITCH_BEND_ACTION_Y = 0;
    public static final int PITCH_BEND_ACTION_X = 1;
    public static final int PITCH_BEND_ACTION_MOD_DEPTH = 2;
    public static final int PITCH_BEND_ACTION_CUTOFF = 3;
    

    // when this is true, the velocity of a note also sets the volume slider

    boolean _useTouchSensitive = false;


    /**
     * The shared UI whose sliders, toggles, panels and synth object every handler here reads and
     * writes.
     */
    UI _ui;
    Vector _uiComponents = new Vector();
    /**
     * _uiItem[i] is driven by the controller whose number is stored in _controlNumbers[i], and its
     * values are scaled by _itemScalar[i]; the three arrays must keep the same length and order.
     */
    SFComponent[] _uiItem;
    /**
     * An entry of -1 marks an item with no controller; handleControlChange compares these entries
     * directly with incoming controller numbers.
     */
    int[] _controlNumbers;

    // what to do with a NOTE_ON or PITCH-BEND 

    int _noteOnAction = NOTE_ACTION_X;
    int _pitchBendAction = PITCH_BEND_ACTION_Y; 
    
    /**
     * Channel pressure takes the PITCH_BEND_ACTION values and, like pitch bend, starts on Y.
     */
    int _channelPressureAction = PITCH_BEND_ACTION_Y;
   
    
    // actual handlers

    XPitchHandler _xpHandler = new XPitchHandler();
    YPitchHandler _ypHandler = new YPitchHandler();

    /**
     * These handlers extend SFComponent only so that they can occupy slots in _uiItem; each
     * setValue turns the scaled controller value into a button click, a list selection or an XY
     * move.
     */
    OscControlHandler _oscControlHandler = new OscControlHandler();
    OscMuteHandler _oscMuteHandler = new OscMuteHandler();
    OscSustainHandler _oscSustainHandler = new OscSustainHandler();
    OscSnapBackHandler _oscSnapBackHandler = new OscSnapBackHandler();
    OscFilterControlHandler _filterControlHandler = new OscFilterControlHandler();
    OscFilterSelectHandler _filterSelectHandler = new OscFilterSelectHandler();
    OscDelayControlHandler _delayControlHandler = new OscDelayControlHandler();

    LibPlayControlHandler _libPlayControlHandler = new LibPlayControlHandler();
    LibLoopPlayControlHandler _libLoopPlayControlHandler = new LibLoopPlayControlHandler();
    LibLoad1ControlHandler _libLoad1ControlHandler = new LibLoad1ControlHandler();
    LibLoad2ControlHandler _libLoad2ControlHandler = new LibLoad2ControlHandler();
    LibStream1ControlHandler _libStream1ControlHandler = new LibStream1ControlHandler();
    LibStream2ControlHandler _libStream2ControlHandler = new LibStream2ControlHandler();
    LibSelectHandler _libSelectHandler = new LibSelectHandler();
    PresetSelectHandler _presetSelectHandler = new PresetSelectHandler();
    PitchFollowerIntervalHandler _pitchFollowerIntervalHandler = new PitchFollowerIntervalHandler();

    LibPlaylistSelectHandler _libPlaylistSelectHandler = new LibPlaylistSelectHandler();



    // scalars
 
    double filterScalar = (7.f / 128.f);

    // different scalars for handling velocity in different modes. 

    double[] _itemScalar = { 

        (101.f / 128.f), // mixer volume
        (101.f / 128.f),
        (101.f / 128.f),
        (50.f / 128.f), 
        (101.f / 128.f),
        (101.f / 128.f),
        (50.f / 128.f), 
        1,
        filterScalar,
        79.8,
        (101.f / 128.f),
        (101.f / 128.f),
        (101.f / 128.f),
        (101.f / 128.f),
        1,
        (101.f / 128.f),
        (101.f / 128.f),
        (101.f / 128.f),
        (101.f / 128.f),
        (101.f / 128.f),
        (101.f / 128.f),
        (101.f / 128.f),
        (101.f / 128.f),
        (101.f / 128.f),
        (101.f / 128.f),
        (101.f / 128.f),
        (101.f / 128.f),
        (101.f / 128.f),
        (101.f / 128.f),
        (101.f / 128.f),
        (101.f / 128.f),
        (101.f / 128.f),
        1,
        1,
        1,
        1,
        1,
        1,
        1,
        1,
        1,
        1,
        1,
        1,
        1,
        1,
        1,
        1
    };
    

    public UIMidiInputHandler(UI ui)
    {
        _ui = ui;
        // initUIItems dereferences _ui, so it must be assigned first, and the UI's mixer,
        // oscillator, filter and delay sliders must already exist because their references are
        // captured into the table now.
        initUIItems();
     }


    // create the items array 

    public void initUIItems()
    {
        // Positions in this array are the indices used by assignControlNumber and _itemScalar. The
        // code also hard-wires 0 (mixer volume), 4 (modulation depth), 9 (cutoff) and 30 (sample
        // trigger volume). Reordering shifts all of these. Entries 32 onward have scalar 1 and
        // receive raw 0..127 values.
        SFComponent[] items = {
            
            _ui._mixerS[0], 
            _ui._mixerS[3],
            _ui._oscS[0], 
            _ui._oscS[3], 
            _ui._oscS[2], 
            _ui._oscS[1],
            _ui._oscS[4],
            _filterControlHandler,
            _filterSelectHandler,
            _ui._filterP._filterS[0],
            _ui._filterP._filterS[1], 
            _ui._filterP._filterS[2], 
            _ui._filterP._filterS[3], 
            _ui._filterP._filterS[4],
            _delayControlHandler,
            _ui._delayP._delayS[0],
            _ui._delayP._delayS[1],
            _ui._delayP._delayS[6],
            _ui._delayP._delayS[2],
            _ui._delayP._delayS[7],
            _ui._delayP._delayS[3],
            _ui._delayP._delayS[8],
            _ui._delayP._delayS[4],
            _ui._delayP._delayS[9],
            _ui._delayP._delayS[5],
            _ui._delayP._delayS[10],
            _ui._delayP._delayS[11],
            _ui._delayP._delayS[12],
            _ui._delayP._delayS[13],

            _ui._mixerS[1],
            _ui._mixerS[2],
            _ui._mixerS[4],
            _libPlayControlHandler, 
            _libLoopPlayControlHandler, 
            _libLoad1ControlHandler,
            _libLoad2ControlHandler,
            _libStream1ControlHandler,
            _libStream2ControlHandler,
            _libSelectHandler,
            _libPlaylistSelectHandler, 
            _presetSelectHandler, 
            _xpHandler, 
            _ypHandler, 
            _oscControlHandler, 
            _oscMuteHandler, 
            _oscSustainHandler, 
            _pitchFollowerIntervalHandler,
            _oscSnapBackHandler, 
        };

        // The table holds the component references read at this moment; if the UI later puts a
        // different object into one of those fields, this handler keeps driving the old one.
        _uiItem = items;

        // initialize the controlnumber array 

        _controlNumbers = new int[items.length];

        // Every item starts unassigned, so no controller does anything until assignControlNumber
        // is called.
        for(int i=0; i<_controlNumbers.length;i++)
        {
            _controlNumbers[i] = -1;
        }

    }

    public int getControlItemsLength()
    {
        // Equals the number of table entries (48); the which argument of assignControlNumber must
        // be below this.
        return _controlNumbers.length;
    }

    // when an element of the items array a controlnumber is assigned, each will correspond 
    // with the corresponding items array element

    public void assignControlNumber(int which, int value)
    {
        // Indices at or past the end are ignored. The same controller number may be given to
        // several items.
        if(which < _controlNumbers.length)
        {
            _controlNumbers[which] = value;
        }
    }

    public void setTouchSensitive(boolean state)
    {
        _useTouchSensitive = state;
    }

    public void setNoteOnAction(int action)
    {
        _noteOnAction = action;
    }

    public void setPitchBendAction(int action)
    {
        _pitchBendAction = action; 
    }

    public void setChannelPressureAction(int action)
    {
        _channelPressureAction = action; 
     }

    // received a controlchange event 


    public void handleControlChange(MidiInputEvent e)
    {
        // The first data byte is the controller number and the second is its value.
        int controlNum = e.getData1();
        int value = e.getData2();

        // The loop does not stop at the first match, so one controller can drive several items at
        // once.
        for(int i=0; i< _controlNumbers.length;i++) 
        {
            if(controlNum == _controlNumbers[i])
            {
                setControlItem(i, value);
            }
        }        
    }

    public void setControlItem(int which, int value)
    {
        // The scale truncates toward zero: with 101/128, 127 becomes (int)100.21 = 100 and 64
        // becomes 50. Entry 8 (7/128) turns 127 into 6, giving filter indices 0..6. Entry 9 (79.8)
        // turns 127 into 10134. Entries with scalar 1 pass the raw value through.
        int val = (int) (value * _itemScalar[which]);
      
        _uiItem[which].setValue(val);
        return;
    }

    // we received a noteon 

    public void handleNoteOn(MidiInputEvent e)
    {
        // not playing MIDI keyboard ?  

        if(!_ui._midiXYTB.isSelected() && _noteOnAction == NOTE_ACTION_X) return;
 
        // The XY-pad toggle only gates the X mode; the Y, patch and sample modes act on notes even
        // when it is off.
        int note = e.getData1();
        int velocity = e.getData2();

        // Any _noteOnAction outside these four cases matches nothing and the note is dropped.
        switch(_noteOnAction)
        {
            case NOTE_ACTION_X:
            {
                processNoteOn(note,velocity); 
            }
            break;


            // Velocity is ignored here, so a note-on with velocity 0 still moves Y.
            case NOTE_ACTION_Y:
            {
                setXY(1,note);
            }
            break;

            // NOTE is a patch change 
            case NOTE_ACTION_PATCH:
            {
                // The note number itself becomes the preset index.
                processPatchChange(note);
            }
            break;

            case NOTE_ACTION_SAMPLE_TRIGGER:
            {
                processSampleTrigger(note,velocity);
            }
            break;
        }
    }

    // we received a noteon, and we take the velocity as volume 

    public void processNoteOn(int note,int velocity)
    {
        // process NOTE ON velocity 0 as a NOTE OFF Message

        if(velocity == 0)
        {
            // handleNoteOff does not read its argument, so passing null works.
            handleNoteOff(null);
            return;
        }

        // calculate velocity, so it maps onto correct value of slider, scale it

        if(_useTouchSensitive)
        {
            // Velocity is scaled into the mixer volume at item 0: 127 gives 100 and 64 gives 50.
            int val = (int)(velocity * _itemScalar[0]);

            _uiItem[0].setValue(val);
        }
        // The UI is switched on and the modulation phase reset before the modulator starts; the
        // pitch and pad position then follow from the note through setXY.
        _ui.noteOn(); // cause the OSC's to go on, too. 

        _ui.setPlayState(true);

        _ui.resetJSynModPhase();

        // start the modulator oscillators

        _ui._jsyn.getModulator().play();
     
        setXY(0,note);
    }

    // note off: stop the oscillators unless sustain is on

    public void handleNoteOff(MidiInputEvent e)
    {
         // not playing MIDI keyboard ?  
        
        if(!_ui._midiXYTB.isSelected()) return;
         
        // With sustain selected a note-off is ignored entirely. Otherwise the whole UI is switched
        // off with no note argument, so overlapping keys are not tracked separately.
        if(!_ui._oscSustainTB.isSelected())
        {
             _ui.noteOff();
        }
    }

 
    // depending on pitchbend mode, a pitch bend message gets interpreted in a specific way. 

    public void handlePitchBend(MidiInputEvent e)
    {
        // Only the second data byte is read, so bends move in 128 steps from 0 to 127 and the
        // first byte is dropped.
        int value = e.getData2();

        switch(_pitchBendAction)
        {
            case PITCH_BEND_ACTION_Y:
            {
                setXY(1,value);
            }
            break;

            case PITCH_BEND_ACTION_X:
            {
                setXY(0,value);
            }
            break;

            case PITCH_BEND_ACTION_MOD_DEPTH:
            {
                // set the modulation depth value

                setControlItem(4,value);
            }
            break;

            case PITCH_BEND_ACTION_CUTOFF:
            {
                // Item 9 has scalar 79.8, so the 0..127 bend spans 0..10134 on that slider.
                setControlItem(9,value);
            }
            break;
             
        }
    }

    // x or y, based on note value 

    public void setXY(int which,int note)
    {
        // The synth pitch is set first from the raw 0..127 value, with the Y-to-X toggle passed
        // along; the pad position is then derived separately.
        _ui._jsyn.setMidiPitch(which,note,_ui._yToXTB.isSelected());

        // Maps 0..127 onto the pad width: for a 256-pixel pad, size is 2.0, so note 64 gives 128
        // and note 127 gives 254.
        double size = (double)_ui._xyP.getSize().width / 128.0;

        int mouse = (int)(size * note);

        if(which == 0)
        {
            _ui.setMouseX(mouse);
                
            // With Y-to-X selected, an X move also sets Y to the same pixel value.
            if(_ui._yToXTB.isSelected())
                _ui.setMouseY(mouse);
        }
        else if (which == 1)
        {
            _ui.setMouseY(mouse);
        }    

        // Called in every case, even when which is neither 0 nor 1 and no coordinate changed.
        _ui.setXYCoordinates();
    }

    // If we receive a patchchange message, we do something with it 

    public void handlePatchChange(MidiInputEvent e)
    {
        int value = e.getData1();
        processPatchChange(value);
    }

    public void processPatchChange(int value)
    {
        Debug.trace("UIMidiInputHandler, patch: " + value);
        // The value is passed unchanged as a preset index.
        _ui.getPresetsHandler().setPresetsIndex(value);
    }

    // handle a NOTE_ON for triggering a sample in the library

    public void processSampleTrigger(int note,int velocity)
    {
        Debug.trace("UIMidiInputHandler, sample: " + note + " @ " + velocity);

        // A velocity-0 note-on is ignored rather than stopping the sample.
        if(velocity == 0) return;

        // calculate velocity, so it maps onto correct value of slider, scale it

        if(_useTouchSensitive)
        {
            // The velocity is scaled with the mixer volume factor (127 gives 100) and applied to
            // item 30.
            int val = (int)(velocity * _itemScalar[0]);

            _uiItem[30].setValue(val);
        }

        try 
        {
            // The note number is used directly as the index of the library entry to play; any
            // exception from the list handler is dropped without a trace.
            _ui.getListHandler().handleIndexAction(note,JSyn.PLAY);
        }
        catch(Exception err)
        {
        }

    }

    public void handleKeyPressure(MidiInputEvent e)
    {
    }

    public void handleChannelPressure(MidiInputEvent e)
    {
        // Channel pressure carries its amount in the first data byte, whereas pitch bend is read
        // from the second.
        processChannelPressure(e.getData1());
    }

    public void handleMidiError(String err)
    {
    }

    
    // channel pressure maps onto the same actions as pitch bend

    public void processChannelPressure(int value)
    {
        // Same mapping as handlePitchBend; an unknown mode does nothing.
        switch(_channelPressureAction)
        {
            case PITCH_BEND_ACTION_Y:
            {
                setXY(1,value);
            }
            break;

            case PITCH_BEND_ACTION_X:
            {
                setXY(0,value);
            }
            break;

            case PITCH_BEND_ACTION_MOD_DEPTH:
            {
                // set the modulation depth value

                setControlItem(4,value);
            }
            break;

            case PITCH_BEND_ACTION_CUTOFF:
            {
                setControlItem(9,value);
            }
            break;              
        }
    }

    /**
     * Lets a controller move the pad's X axis exactly as a note does, through setXY.
     */
    class XPitchHandler extends SFComponent
    {
        public void setValue(int value)
        {
            setXY(0,value);
        }
    }

    class YPitchHandler extends SFComponent
    {
        public void setValue(int value)
        {
            setXY(1,value);
        }
    }

    class OscControlHandler extends SFComponent
    {
        public void setValue(int value)
        {
            // A value above 0 counts as a press and 0 is ignored, so an on/off button clicks once
            // when pressed and not on release; every further non-zero value clicks again. The
            // handlers below follow the same rule.
            boolean state = (value > 0);              
            if(state) _ui._oscPlayTB.doClick();
         }
    }

    class OscMuteHandler extends SFComponent
    {
        public void setValue(int value)
        {
           boolean state = (value > 0);     
        
           if(state) _ui._mixerMuteTB[0].doClick();
        }
    }

    class OscSustainHandler extends SFComponent
    {
        public void setValue(int value)
        {
            boolean state = (value > 0);     
        
            if(state) _ui._oscSustainTB.doClick(); 
        }
    }

    class OscSnapBackHandler extends SFComponent
    {
        public void setValue(int value)
        {
            boolean state = (value > 0);     
        
            if(state) _ui._snapBackTB.doClick(); 
        }
    }

 
    class OscFilterControlHandler extends SFComponent
    {
        public void setValue(int value)
        {
            boolean state = (value > 0);			
           			
            if(state) _ui._filterP._filterTB[0].doClick(); 
        }
    }

    class OscDelayControlHandler extends SFComponent
    {
        public void setValue(int value)
        {
            boolean state = (value > 0);			
           			
            if(state) _ui._delayP._delayTB[0].doClick(); 
        }
    }


    class OscFilterSelectHandler extends SFComponent
    {
        public void setValue(int value)
        {
            // Receives the value after the 7/128 scale at item 8, so 0..127 selects filters 0..6.
            _ui._filterP.setSelectedFilterIndex(value);
        }
    }

    /**
     * Plays or stops the selected library entry: with state true it runs action unless the entry's
     * display name already contains playToken, and with false it sends STOP. Failures are traced
     * with the entry name.
     */
    private void setListFilePlay(boolean state,int action, String playToken)
    {
        int index = _ui._list.getList().getSelectedIndex();
        String name = (String)_ui._list.getListDisplayData().get(index);
        
        try 
        {
            if(state)
            {
                if(name.indexOf(playToken) == -1)
                {
                    _ui.getListHandler().handleIndexAction(index,action);
                }                  
            }
            else
            {
                _ui.getListHandler().handleIndexAction(index,JSyn.STOP);
            }   
        }
        catch(Exception err)
        {
            Debug.trace("UIMidiHandler: failed to handle lib sample " + name);
        }
    }



    class LibPlayControlHandler extends SFComponent
    {
        public void setValue(int value)
        {
            boolean state = (value > 0);
            
            if(state)
            {
                _ui._listPlayB.doClick();
            }
        }
    }

    class LibLoopPlayControlHandler extends SFComponent
    {
        public void setValue(int value)
        {
            boolean state = (value > 0);
            
            if(state)
            {
                _ui._listLoopB.doClick();
            }
        }
    }


    class LibLoad1ControlHandler extends SFComponent
    {
        public void setValue(int value)
        {
            boolean state = (value > 0);
            
            if(state)
            {
                _ui._listLoadOscB[0].doClick();
            }
        }
    }

    class LibLoad2ControlHandler extends SFComponent
    {
        public void setValue(int value)
        {
            boolean state = (value > 0);
            
            if(state)
            {
                _ui._listLoadOscB[1].doClick();
            }
        }
    }

    class LibStream1ControlHandler extends SFComponent
    {
        public void setValue(int value)
        {
            boolean state = (value > 0);
            
            if(state)
            {
                _ui._listStreamTB[0].doClick();
            }
        }
    }

    class LibStream2ControlHandler extends SFComponent
    {
        public void setValue(int value)
        {
            boolean state = (value > 0);
            
            if(state)
            {
                _ui._listStreamTB[1].doClick();   
            }
        }
    }

    class LibSelectHandler extends SFComponent
    {
        public void setValue(int value)
        {
            // Spreads 0..127 across the list: with 10 entries, 127 gives (int)9.92 = 9 and 64
            // gives 5, so the last entry can be reached.
            int size = _ui._list.getListData().size();
            
            double scalar = (double)size / 128.0;
            
            int val = (int)((double)value * scalar);
            
            _ui._list.getList().setSelectedIndex(val);
        }
    }

    class LibPlaylistSelectHandler extends SFComponent
    {
        public void setValue(int value)
        {
            // Same proportional mapping as LibSelectHandler, over the playlist combo box items.
            int size = _ui._listPlaylistCB.getItemCount();
            
            double scalar = (double)size / 128.0;
            
            int val = (int)((double)value * scalar);
            
            _ui._listPlaylistCB.setSelectedIndex(val);
        }
    }




    class PresetSelectHandler extends SFComponent
    {
        public void setValue(int value)
        {
            // Same proportional mapping again, over the presets combo box.
            int size = _ui._presetsCB.getItemCount();
            
            double scalar = (double)size / 128.0;
            
            int val = (int)((double)value * scalar);
            
            _ui._presetsCB.setSelectedIndex(val);
        }
    }

    class PitchFollowerIntervalHandler extends SFComponent
    {
        public void setValue(int value)
        { 
            // The value arrives unscaled because item 46 has scalar 1: 0 gives 50, 64 gives 525
            // and 127 gives (int)942.58 + 50 = 992.
            double scalar = (double)value / (128.0);
            scalar *= 950.0;    // scale over 0 - 950 ms
         
            int val = (int)scalar + 50;    // offset by 50;
            
            _ui._pitchFollowerP._pitchFollowerIntervalS.setValue(val);
        }
    }

}
