/*
 * Plays sound files on a fixed pool of sample reader streams and routes each one through a pair of
 * pan units and adders into a stereo lag mixer. Each reader owns two adjacent mixer inputs, the
 * reader index times two and the next one. The MixerChannelInfo array marks which readers are
 * busy, and with which item ID and file. handleFile picks a free reader or takes over reader 0,
 * wires the pan chain and starts the stream; stopFile and stream stop events clear the slot. One
 * linear lag drives the pan of the pair that setPanFocus last selected, so setPanFocus must run
 * before setChannelPan moves any pan unit.
 */
package com.galdetia.jsyn;

import com.alletro.util.Debug;
import com.alletro.util.EventDispatcher;
import com.softsynth.jsyn.AddUnit;
import com.softsynth.jsyn.LinearLag;
import com.softsynth.jsyn.PanUnit;
import com.softsynth.jsyn.SynthOutput;
import com.galdetia.jsyn.units.Modulator;

import java.io.File;
import java.io.IOException;
import java.util.EventObject;
import java.util.Vector;

public class SoundFileMixer implements
                            SampleReaderStreamListener {

    public static final int STOP = 0;

    public static final int PLAY = 1;

    public static final int LOOP = 2;

    private SynthLagMixer _mixer;

    private Vector _mciVector = new Vector();

    private int _sampleChannels;

    private int _oscCount;

    private int _sampleReaders;

    private Vector _listeners = new Vector();

    /**
     * Reader chosen by the most recent handleFile call.
     */
    private int _currSampleReader = 0;

    private SampleReaderStream[] _srs;

    /**
     * Indexed by reader; a null entry marks a free reader, and handleFile takes the first null it
     * finds.
     */
    private MixerChannelInfo[] _mci;

    private LinearLag _panLag;

    private PanUnit[] _pan;

    private AddUnit[] _panAdd;

    /**
     * Stays -1 until setPanFocus runs; after that it holds the pan index of the pair that follows
     * _panLag.
     */
    private int _currSelectedMixerChan = -1;

    private Modulator _mod;

    public SoundFileMixer ( int sampleChannels ) {

        _sampleChannels = sampleChannels;
        // The reader count comes from the requested channel count before that count is raised to
        // at least 4, so a request of 2 gives one reader but four mixer inputs and pan units.
        _sampleReaders = _sampleChannels / 2;
        if ( _sampleChannels < 4 )
            _sampleChannels = 4;

        // setup mixer with 2 outputs (for stereo)
        _mixer = new SynthLagMixer(_sampleChannels, 2);
        // Sets every stereo pair to full gain, which also starts the mixer's lag units on first
        // use.
        setMasterVolume(1.0);
        _mixer.start();

        _srs = new SampleReaderStream[_sampleReaders];
        _mci = new MixerChannelInfo[_sampleReaders];
        _panAdd = new AddUnit[_sampleChannels];
        _pan = new PanUnit[_sampleChannels];

        // Registering the mixer on each reader lets that reader's stream stop events reach
        // handleStreamStop.
        for (int i = 0; i < _sampleReaders; i++) {
            _srs[i] = new SampleReaderStream();
            _srs[i].addSampleReaderStreamListener(this);
        }

        for (int i = 0; i < _sampleChannels; i++) {
            _pan[i] = new PanUnit();
            _pan[i].start();

            _panAdd[i] = new AddUnit();
            _panAdd[i].start();
        }

        // minimizes clicking on pan change...
        _panLag = new LinearLag();
        // A pan target set by setChannelPan is reached along a ramp with this time value rather
        // than in a jump.
        _panLag.time.set(0.02);
        _panLag.start();


    }

    public SynthOutput getOutput ( int outputIndex ) {
        return _mixer.getOutput(outputIndex);
    }

    public SynthLagMixer getMixer () {
        return _mixer;
    }

    public void setModulator ( Modulator m ) {
        // the Modulator supplies the stream tables for streams
        // started with a modulation part id
        _mod = m;
    }

    public SampleReaderStream getSampleReader ( int which ) {
        return _srs[which];
    }

    public void setMasterVolume ( double val ) {
        // Steps by two so each call sets one reader's left and right inputs; with 4 channels it
        // sets inputs 0,1 and then 2,3.
        for (int i = 0; i < _sampleChannels; i += 2) {
            setChannelVolume(i, val);
        }
    }

    public void setChannelVolume ( int startIndex, double val ) {
        // Only the straight gains are set, left input to output 0 and right input to output 1; the
        // cross gains are not set here.
        _mixer.setGain(startIndex, 0, val);
        _mixer.setGain(startIndex + 1, 1, val);
    }

    public void handleFile ( File file, int action, int itemID ) throws Exception {
        // A modulation part ID of -1 means no stream table is attached to the stream.
        handleFile(file, action, itemID, -1);
    }

    public void handleFile ( File file, int action, int itemID, int modPartID ) throws Exception {

        boolean loop = false;
        int evtType = PLAY;

        // STOP stops whatever stream is playing this item and returns before any reader is
        // claimed; any action other than STOP or LOOP plays once.
        if ( action == STOP ) {
            stopFile(itemID);
            return;
        } else if ( action == LOOP ) {
            evtType = LOOP;
            loop = true;
        }

        int free = -1;
        // The first free reader wins; when every reader is busy, reader 0 is reused whatever it is
        // playing.
        for (int i = 0; i < _srs.length; i++) {
            if ( _mci[i] == null ) {
                free = i;
                break;
            }
        }

        if ( free != -1 ) {
            _currSampleReader = free;
        } else {
            _currSampleReader = 0;
        }

        // A reader that is taken over has its stream stopped and gets a STOP notification carrying
        // only the displaced item ID, whereas sendNotify also adds the reader index.
        if ( _mci[_currSampleReader] != null ) {

            int uid = _mci[_currSampleReader].getID();
            if ( _srs[_currSampleReader].getPlaying() ) {
                stopStream(_currSampleReader);
            }

            Vector sparams = new Vector();
            sparams.add(new Integer(uid));
            sendNotification(STOP, sparams);

        }

        // Left mixer input of the chosen reader; for example, reader 2 uses mixer inputs 4 and 5.
        int mChanL = _currSampleReader * 2;

        if ( _mod != null && modPartID != -1 ) {

            // The stream is prepared first so that getSamplesPerBlock reflects this file when the
            // modulator sizes its table for the part.
            _srs[_currSampleReader].prepare(file, loop, itemID);
            _mod.initStreamTable(modPartID, _srs[_currSampleReader].getSamplesPerBlock());
            _srs[_currSampleReader].setStreamTable(_mod.getStreamTable(modPartID));

        } else {

            _srs[_currSampleReader].prepare(file, loop, itemID);

        }

        int chans = _srs[_currSampleReader].getNumChannels();

        // PLAY or LOOP is announced before the graph is wired and the stream started.
        sendNotify(evtType, itemID, _currSampleReader);

        // For a mono file (chans 1) both pan units take part 0; for a stereo file they take parts
        // 0 and 1, since chans - 1 is the last part.
        _pan[mChanL].input.connect(0, _srs[_currSampleReader].getOutput(), 0);
        _pan[mChanL + 1].input.connect(0, _srs[_currSampleReader].getOutput(), chans - 1);

        // Each adder merges one side: _panAdd[mChanL] sums part 0 of both pan outputs and
        // _panAdd[mChanL + 1] sums part 1, which gives one left and one right signal.
        _panAdd[mChanL].inputA.connect(0, _pan[mChanL].output, 0);
        _panAdd[mChanL].inputB.connect(0, _pan[mChanL + 1].output, 0);
        _panAdd[mChanL + 1].inputA.connect(0, _pan[mChanL].output, 1);
        _panAdd[mChanL + 1].inputB.connect(0, _pan[mChanL + 1].output, 1);

        // Each adder feeds its own mixer input, and setChannelVolume routes those two inputs to
        // outputs 0 and 1.
        _mixer.connectInput(mChanL, _panAdd[mChanL].output, 0);
        _mixer.connectInput(mChanL + 1, _panAdd[mChanL + 1].output, 0);

        // could streamTable be started with play for a stream that
        // isn't registered yet?!
        _srs[_currSampleReader].startStream();

        // The slot is marked busy only after the stream starts; its description is
        // file.toString(), which getInfoFromFile compares against.
        _mci[_currSampleReader] = new MixerChannelInfo(itemID, _currSampleReader, file.toString(), chans);

    }

    public void setPanFocus ( int chan ) {

        // The previously focused pair is unhooked from the lag and frozen at the lag's current
        // output, so it keeps the pan it had; chan and chan + 1 must both be valid pan indices.
        if ( _currSelectedMixerChan != -1 ) {
            _pan[_currSelectedMixerChan].pan.disconnect();
            _pan[_currSelectedMixerChan].pan.set(_panLag.output.get());
            _pan[_currSelectedMixerChan + 1].pan.disconnect();
            _pan[_currSelectedMixerChan + 1].pan.set(_panLag.output.get());
        }

        _pan[chan].pan.connect(_panLag.output);
        _pan[chan + 1].pan.connect(_panLag.output);

        _currSelectedMixerChan = chan;

    }

    public void setChannelPan ( double value ) {
        // Sets only the lag's target; just the pair chosen by setPanFocus follows it, and it ramps
        // there.
        _panLag.input.set(value);
    }

    public double getChannelPan ( int chan ) {
        // Reads the pan port's current value, which for the focused pair is whatever the lag is
        // outputting.
        return _pan[chan].pan.get();
    }

    public void stopFile ( int itemID ) throws IOException {

        // Does nothing when no busy reader holds this item ID; otherwise it sends STOP with the
        // item ID and the reader index.
        MixerChannelInfo info = getInfoFromIndex(itemID);
        if ( info != null ) {
            int id = info.getChannelID();
            stopStream(id);
            sendNotify(STOP, itemID, id);
        }

    }

    public void stopFile ( File file ) throws IOException {

        // Matches file.toString() against the stored descriptions, so only the first reader found
        // playing that file is stopped.
        MixerChannelInfo info = getInfoFromFile(file);
        if ( info != null ) {
            int id = info.getChannelID();
            stopStream(id);
            sendNotify(STOP, info.getID(), id);
        }

    }

    private void stopStream ( int id ) throws IOException {
        _srs[id].stopStream();
        // Clearing the slot makes the reader available to handleFile again.
        _mci[id] = null;
    }

    private void sendNotify ( int type, int itemID, int chanID ) {
        Vector v = new Vector();
        // Params are the item ID and then the reader index, both as Integer objects, in that
        // order.
        v.add(new Integer(itemID));
        v.add(new Integer(chanID));
        sendNotification(type, v);
    }

    public MixerChannelInfo getInfoFromIndex ( int itemID ) {

        MixerChannelInfo out = null;
        // Searches busy slots by item ID and returns the first match, or null when none matches.
        for (int i = 0; i < _mci.length; i++) {
            if ( _mci[i] != null ) {
                int id = _mci[i].getID();
                if ( id == itemID ) {
                    out = _mci[i];
                    return out;
                }
            }
        }

        return out;

    }

    public MixerChannelInfo getInfoFromFile ( File f ) {
        MixerChannelInfo out = null;
        // Returns the first busy slot whose description equals the file's string form, or null.
        for (int i = 0; i < _mci.length; i++) {
            if ( _mci[i] != null ) {
                String desc = _mci[i].getDescription();
                if ( desc.equals(f.toString()) ) {
                    out = _mci[i];
                    return out;
                }
            }
        }
        return out;
    }

    //------------------- EVENT HANDLER  ------------------------

    public void addMixerListener ( MixerListener listener ) {
        // Null listeners are ignored, and a listener added twice is stored twice because Vector
        // accepts duplicates.
        Debug.trace("SoundFileMixer: adding MixerListener");
        if ( listener != null )
            _listeners.addElement(listener);
    }

    public void removeMixerListener ( MixerListener listener ) {
        if ( listener != null )
            _listeners.removeElement(listener);
    }

    protected void sendNotification ( int type, Vector params ) {
        if ( _listeners == null )
            return;
        // Builds a MixerEvent from the params and picks a dispatcher by type: PLAY and LOOP map to
        // handleChannelStart, STOP maps to handleChannelStop, and any other type returns without a
        // dispatcher.
        MixerEvent event = new MixerEvent(this, type, params);
        EventDispatcher disp;
        switch (type) {
            case PLAY:
            case LOOP:
            disp = new EventDispatcher(event, _listeners) {
                protected void sendMessageTo ( EventObject event, Object listener ) {
                    ((MixerListener) listener).handleChannelStart((MixerEvent) event);
                }
            };
            break;
            case STOP:
            disp = new EventDispatcher(event, _listeners) {
                protected void sendMessageTo ( EventObject event, Object listener ) {
                    ((MixerListener) listener).handleChannelStop((MixerEvent) event);
                }
            };
            break;
            default:
            return;
        }
    }

    public void handleStreamStart ( MixerEvent e ) {
    }

    public void handleStreamLoop ( MixerEvent e ) {
    }

    public void handleStreamStop ( MixerEvent e ) {
        // Forwards the stream's params as STOP, then frees the slot for the item ID in param 0; an
        // item ID of -1, or one with no busy slot, leaves the slots unchanged.
        sendNotification(STOP, e.getAllParams());
        int itemID = ((Integer) e.getParam(0)).intValue();
        if ( itemID != -1 ) {
            MixerChannelInfo info = getInfoFromIndex(itemID);
            if ( info != null ) {
                // The slot is cleared directly, without stopping the stream, because the stream
                // has already reported its stop.
                int id = info.getChannelID();
                // in case a second Stop event was fired
                _mci[id] = null;
            }
        }
    }

    public void term () {
    }
}
