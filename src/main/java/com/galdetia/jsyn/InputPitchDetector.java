/*
 * Tracks the pitch and level of one audio input. A SynthMixer with one input and two outputs sends
 * a ChannelIn, or a substitute SynthOutput, both to a PitchDetector and to a PeakFollower. start()
 * runs these units and a Monitor thread that every _interval ms reads period, confidence and peak
 * level and hands frequency, confidence and level to each InputPitchListener. start() and stop()
 * also send START and STOP notices. _active and _alternateInput decide which units get started and
 * stopped, and the Monitor loop runs only while _monitor still points to it.
 */
package com.galdetia.jsyn;

import com.alletro.util.Debug;
import com.softsynth.jsyn.ChannelIn;
import com.softsynth.jsyn.PeakFollower;
import com.softsynth.jsyn.PitchDetector;
import com.softsynth.jsyn.Synth;
import com.softsynth.jsyn.SynthMixer;
import com.softsynth.jsyn.SynthOutput;

import java.util.Enumeration;
import java.util.Vector;

public class InputPitchDetector {
    private SynthMixer    _mixer;
    private ChannelIn     _channelIn;
    private PeakFollower  _inputMonitor;
    private PitchDetector _pd;
    Vector                _listeners;
    int                   _interval;
    boolean               _active;
    boolean               _alternateInput;
    SynthOutput           _alternateOutput;

    Monitor               _monitor;


    /**
     * Polling defaults to every 100 ms, and the detector begins inactive on the given channel.
     */
    public InputPitchDetector (int channel) {
        _inputMonitor = new PeakFollower();
        _pd        = new PitchDetector();
        _interval  = 100;
        _active    = false;
        _listeners = new Vector();
        _alternateInput = false;

        // Output 0 feeds the pitch detector and output 1 the peak follower.
        _mixer = new SynthMixer (1, 2);
        setActiveChannel(channel);
    }


    public void setActiveChannel (int channel) {
        // Replaces the channel input (deleting the old one) and resets both gains to 1.0; the new
        // input runs at once while detection runs on it.
        if (_channelIn != null) {
            _channelIn.delete();
        }
        _channelIn = new ChannelIn (channel);
        if (_active && !_alternateInput) {
            _channelIn.start();
        }
        _mixer.connectInput (0, _channelIn.output, 0);
        
        _mixer.connectOutput (0, _pd.input, 0);
        _mixer.connectOutput (1, _inputMonitor.input, 0);

        setInputLevel(1.0);
    }


    /**
     * Puts the given source on mixer input 0; _alternateInput is set before the restart, so
     * start() leaves the channel input unstarted and the Monitor reports level 0.
     */
    public void connectInput (SynthOutput input) throws Exception {
        Debug.trace("InputPitchDetector.connectInput()");
        _alternateInput = true;
        _mixer.connectInput (0, input, 0);

        _alternateOutput = input;

        if (_active) {
            this.stop();
            this.start();
        }
    }


    /**
     * Puts the channel input back on mixer input 0; _alternateInput is cleared first, so the
     * restart stops and starts the channel input too.
     */
    public void resetInput() throws Exception {
        Debug.trace("InputPitchDetector.resetInput()");
        _alternateInput = false;
        _mixer.connectInput (0, _channelIn.output, 0);

        if (_active) {
            this.stop();
            this.start();
        }
    }


    /**
     * Both paths get the same gain, so the pitch detector and the level meter see the signal at
     * one scale.
     */
    public void setInputLevel (double level) {
        _mixer.setGain (0, 0, level);
        _mixer.setGain (0, 1, level);
    }


    /**
     * stop(false) skips the STOP notice; an exception from any step is caught and ignored.
     */
    public void term() {
        try {
            stop(false);
            _mixer.delete();
            _channelIn.delete();
            _inputMonitor.delete();
            _pd.delete();
        }
        catch (Exception e) {
        }
    }


    public void start() throws Exception {
        Debug.trace("InputPitchDetector.start()");
        // _active is set first, so a setActiveChannel() call during detection starts its new
        // input.
        _active = true;
        // Storing a new Monitor in _monitor makes any earlier Monitor leave its loop.
        _monitor = new Monitor();
        _mixer.start();
        _inputMonitor.start();
        if (!_alternateInput) {
            _channelIn.start();
        }
        _pd.start();
        _monitor.start();
        notifyPitchListeners(InputPitchListener.START);
    }



    public void stop () throws Exception {
        this.stop(true);
    }

    public void stop (boolean notify) throws Exception {
        Debug.trace("InputPitchDetector.stop()");
        _active = false;
        _mixer.stop();
        _pd.stop();
        if (!_alternateInput) {
            _channelIn.stop();
        }
        _inputMonitor.stop();
        // The Monitor loop exits on its next check of _monitor, up to one _interval later, also
        // when start() has already put a new Monitor there.
        _monitor = null;

        if (notify) {
            notifyPitchListeners (InputPitchListener.STOP);
        }
    }


    public PeakFollower getInputMonitor()   { return _inputMonitor; }


    /**
     * Read on every Monitor pass, so a change applies to the next sleep.
     */
    public void setInterval (int time) { _interval = time; }
    public int  getInterval ()         { return _interval; }


    class Monitor extends Thread {

        public void run() {
            long   start;
            double f;
            double c;
            double rmsLevel;

            start = System.currentTimeMillis();
            Vector params = new Vector();
            try {
                while (_monitor == this) {
                    // Frequency is frames per second divided by the period in frames, e.g. 44,100
                    // / 100 gives 441 Hz.
                    f = Synth.getFrameRate() / _pd.period.get();
                    c = _pd.confidence.get();
                    rmsLevel = 0.0;
                    // With an alternate source the level is reported as 0.0.
                    if (!_alternateInput) {
                        rmsLevel = _inputMonitor.current.getCurrent();
                    }
                    updatePitchListeners (f, c, rmsLevel);
                    sleep (_interval);
                }
            }
            catch (Exception err) {
                Debug.trace(err.toString());
            }
        }
    }



    public boolean getState () { return _active; }


    public void addPitchListener (InputPitchListener l)
    {
        if (l != null) {
            _listeners.addElement (l);
        }
    }
    public void removePitchListener (InputPitchListener l)
    {
        if (l != null) {
            _listeners.removeElement (l);
        }
    }

    private void notifyPitchListeners (int type) {
        Enumeration e = _listeners.elements();
        while (e.hasMoreElements()) {
            InputPitchListener l = (InputPitchListener) e.nextElement();
            l.handlePitchInputNotify (type);
        }
    }

    private void updatePitchListeners (double frequency, double confidence, double level) {
        Enumeration e = _listeners.elements();
        while (e.hasMoreElements()) {
            InputPitchListener l = (InputPitchListener) e.nextElement();
            l.pitchPerformed (frequency, confidence, level);
        }
    }

}
