/*
 * Records one or two input channels into an in-memory SynthSample and saves the result as a WAV
 * file on request. A SynthMixer with two inputs and four outputs sends each channel both to a
 * 16-bit SampleWriter and to a PeakFollower for level display. start() sizes the sample from free
 * memory, queues it on the writer and starts a Monitor thread that posts elapsed and total seconds
 * and calls stop() when the time runs out. stop() copies the recorded frames into the short array
 * _sdata, normalized if asked. saveAs() asks for a file and a Writer thread writes _sdata there.
 * Listeners get START, STOP, TIME_REMAINING and SAVE events.
 */
package com.galdetia.jsyn;

import com.alletro.util.Debug;
import com.alletro.util.EventDispatcher;
import com.softsynth.jsyn.ChannelIn;
import com.softsynth.jsyn.PeakFollower;
import com.softsynth.jsyn.SampleWriter;
import com.softsynth.jsyn.SampleWriter_16F1;
import com.softsynth.jsyn.SampleWriter_16F2;
import com.softsynth.jsyn.SynthException;
import com.softsynth.jsyn.SynthMixer;
import com.softsynth.jsyn.SynthSample;
import com.softsynth.jsyn.util.WAVFileWriter;
import com.galdetia.util.SFFileFilter;
import com.galdetia.util.SFUtilities;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.util.EventObject;
import java.util.Vector;

/**
 * Using a SampleWriter from JSyn, write input (or possible other) sources to 
 * a temporary buffer.
 * In order to save these data to a file, use the <code>saveAs</code>
 * method.
 *
 * @see com.softsynth.jsyn.SampleWriter
 * @see com.softsynth.jsyn.util.WAVFileWriter
 */
public class InputRecorder {
    private SampleWriter      _sampleWriter;
    private ChannelIn[]       _channelIn;
    private SynthMixer        _mixer;
    private PeakFollower[]    _inputMonitor;
    SynthSample               _sample;
    double                    _frameRate, _maxSecondsToRecord;
    int                       _numChannels;
    Monitor                   _monitor;
    boolean                   _normalizeState;
    Vector                    _listeners;
    boolean                   _active;
    short []                  _sdata;
    long                      _benchStop;
    long                      _benchStart;
    String []                 _soundFileTypes;
    int                       _startNumFramesMoved;

    static final double FRAME_RATE = 22050.0;


    public InputRecorder (double secondsToRecord, int numChannels) 
    throws SynthException {
        // Defaults: no file type list, channels 0 and 1.
        this (secondsToRecord, numChannels, null, 0, 1);
    }


    public InputRecorder (double secondsToRecord, int numChannels, 
                          String [] soundFileTypes, int leftChan, int rightChan) 
                          throws SynthException {

        _frameRate = FRAME_RATE;
        _normalizeState = false;
        _active = false;
        _listeners = new Vector();
        // Always two slots; mono recording reads only slot 0.
        _channelIn = new ChannelIn [2];
        _numChannels = numChannels;
        _soundFileTypes = soundFileTypes;

        // Called while _mixer is still null, so it only builds the ChannelIn objects;
        // initSampleWriter() wires them.
        this.setActiveChannels (leftChan, rightChan);
        _maxSecondsToRecord = secondsToRecord;

        // Inputs 0 and 1 carry left and right; outputs 0 and 1 go to the sample writer and outputs
        // 2 and 3 to the peak followers.
        _mixer = new SynthMixer (2, 4);
        _inputMonitor = new PeakFollower [2];
        _inputMonitor[0] = new PeakFollower();
        _inputMonitor[1] = new PeakFollower();
        initSampleWriter();
    }


    public void setActiveChannels (int leftChan, int rightChan) {
        // -1 keeps the current input for that side.
        if (leftChan != -1) {
            if (_channelIn[0] != null) _channelIn[0].delete();
            _channelIn[0] = new ChannelIn (leftChan);
        }

        if (rightChan != -1) {
            if (_channelIn[1] != null) _channelIn[1].delete();
            _channelIn[1] = new ChannelIn (rightChan);
        }

        // After construction the new inputs take the old ones' places at the mixer, as
        // initSampleWriter() wires them, and run at once while recording.
        if (_mixer != null) {
            _mixer.connectInput (0, _channelIn[0].output, 0);
            // Index _numChannels - 1 is 0 in mono, so both mixer inputs take the left channel, as
            // initSampleWriter() wires them.
            _mixer.connectInput (1, _channelIn[_numChannels - 1].output, 0);
            if (_active) {
                _channelIn[0].start();
                _channelIn[_numChannels - 1].start();
            }
        }
    }


    /**
     * Set up the sample writer given the specified number of channels to 
     * record.  Note that only cases 1 and 2 are currently supported.
     */
    private void initSampleWriter() {
        switch (_numChannels) {
            case 1 :  Debug.trace("* creating MONO InputRecorder");
                      _sampleWriter = new SampleWriter_16F1();
                      break;
            case 2 :  Debug.trace("* creating STEREO InputRecorder");
                      _sampleWriter = new SampleWriter_16F2();
                      break;
            // Any other count throws before the mixer is wired.
            default : throw new SynthException ("Only support 1 or 2 channel recording.");
        }

        _mixer.connectInput (0, _channelIn[0].output, 0);
        _mixer.connectOutput (0, _sampleWriter.input, 0);

        if (_numChannels == 1) {
            // In mono the second mixer input also takes the left channel, so the second peak
            // follower shows the same level, and output 1 stays unconnected.
            _mixer.connectInput (1, _channelIn[0].output, 0);
        }
        else if (_numChannels == 2) {
            _mixer.connectInput (1, _channelIn[1].output, 0);
            _mixer.connectOutput (1, _sampleWriter.input, 1);
        }

        _mixer.connectOutput (2, _inputMonitor[0].input, 0);
        _mixer.connectOutput (3, _inputMonitor[1].input, 0);

        setInputLevel(1.0);
        _mixer.start();
    }


    /** 
     * Set the record volume.
     */
    public void setInputLevel (double level) {
        // Each input goes at the same gain to its writer output (0 or 1) and its monitor output (2
        // or 3), so the meters show the recorded level.
        _mixer.setGain (0,  0, level);
        _mixer.setGain (1,  1, level);
        _mixer.setGain (0,  2, level);
        _mixer.setGain (1,  3, level);
    }


    /**
     * Get a reference to the input monitors.
     *
     * @return PeakFollowers that are updated as input data arrives
     */
    public PeakFollower[] getInputMonitor() { return _inputMonitor; }


    /**
     * Based on free memory, determine amount of time available to record
     *
     * @return # of seconds available for recording
     */
    public int getRecordTimeFromAvailMemory() {
        Runtime rt       = Runtime.getRuntime();
        double  free     = (double) rt.freeMemory();
        // 44,100 equals 22,050 frames times 2 bytes per 16-bit sample; e.g. 10,000,000 free bytes
        // in stereo gives 10,000,000 / 88,200 = 113 seconds.
        double  needed   = 44100.0 * _numChannels;
        int     recTime  = (int) (free / needed);

        Debug.trace("* available time to record: " + recTime + " seconds");
        return recTime;
    }



    /**
     * Begin recording to buffer for as long as free memory allows.
     */
    public void start() throws Exception {
        Debug.trace("* starting input record...");

        _active = true;
        // The previous recording's references are dropped before System.gc() so their memory can
        // count toward the free-memory estimate.
        _sdata = null;
        _sample= null;

        Debug.trace("-> reclaiming memory");
        System.gc();

        _inputMonitor[0].start();
        _inputMonitor[1].start();
        _channelIn[0].start();
        if (_numChannels == 2) {
            _channelIn[1].start();
        }

        int secondsAvailable = getRecordTimeFromAvailMemory();
        // The Monitor gets the same second count that sizes the sample, so it calls stop() before
        // that time is used up.
        _monitor = new Monitor (this, secondsAvailable);
        _monitor.start();

        // e.g. 113 seconds at 22,050 frames per second gives a sample of 2,491,650 frames.
        _sample = new SynthSample((int)(_frameRate * (double) secondsAvailable), _numChannels);

        _benchStart = System.currentTimeMillis();
        // The starting count is kept so stop() can subtract it and get only this recording's
        // frames.
        _startNumFramesMoved = _sampleWriter.samplePort.getNumFramesMoved();
        _sampleWriter.start();
        _sampleWriter.samplePort.queue (_sample);

        // event type 2: record stream started
        sendNotification (RecorderEvent.START, null);
    }


    /**
     * Convenience method for stop(true)
     */
    public void stop () throws Exception {
        this.stop(true);
    }


    /**
     * Stop recording.
     *
     * @param sendNotification        if <code>true</code>, send a 
     * recording done notification to listeners
     */
    public synchronized void stop (boolean sendNotification) throws Exception {
        Debug.trace("* stopping input record...");
        if (_active) {
            _active = false;
            _channelIn[0].stop();
            if (_numChannels == 2) {
                _channelIn[1].stop();
            }
            _sampleWriter.samplePort.clear();
            _sampleWriter.stop();
            _inputMonitor[0].stop();
            _inputMonitor[1].stop();
            _monitor = null;

            // e.g. 3 seconds of stereo gives 66,150 frames, so _sdata gets 132,300 shorts.
            int numFrames = _sampleWriter.samplePort.getNumFramesMoved() - _startNumFramesMoved;

            _benchStop = System.currentTimeMillis();
            double recordTime = (double)(_benchStop - _benchStart);
            recordTime *= 0.001;

            Debug.trace("* recorded " + recordTime + " seconds -- " + numFrames + " frames writted");

            _sdata = new short[numFrames * _numChannels];
            Debug.trace("* reading data (length = " + _sdata.length + ")");

            try {
                // A failed read is only traced; _sdata then keeps whatever the read left, zeros by
                // default.
                _sample.read(_sdata);
            } catch (SynthException err) {
                Debug.trace("ERROR reading data: " + err.toString());
            }

            if (_normalizeState) {
                // _sdata is replaced by the array that WaveTable.normalize returns.
                _sdata = WaveTable.normalize(_sdata);
            }

            _sampleWriter.samplePort.clear();

            if (sendNotification) {
                // event type 3: record stream done
                this.sendNotification(RecorderEvent.STOP, null);
            }
        }
    }


    /**
     * Save recorded data to a wave file.
     */
    public void saveAs(String defaultFileName) throws Exception {
        // The file dialog runs on the caller's thread; a null file writes nothing, otherwise a
        // Writer thread does the writing.
        File       file;
        
        file = SFUtilities.putFile("", new SFFileFilter(_soundFileTypes), 
                                   defaultFileName);

        if (file != null) {
            Debug.trace("* writing " + file.getName());

            Writer w = new Writer(file);
            w.start();
        }
    }


    /**
     * Writes _sdata to a WAV file away from the caller's thread; it reads the outer fields when it
     * runs, so if start() has set _sdata to null by then it only traces that.
     */
    class Writer extends Thread {
        File _file;


        public Writer(File file) {
            _file = file;
        }



        public void run() {
            RandomAccessFile rfile = null;
            try {
                if (_sdata != null) {
                    long start = System.currentTimeMillis();

                    rfile = new RandomAccessFile(_file, "rw");
                    rfile.setLength(0);

                    WAVFileWriter writer = new WAVFileWriter(rfile);
                    // The header rate is taken from the sample, not from FRAME_RATE.
                    writer.writeHeader(_numChannels, (int) _sample.getSampleRate());

                    BufferedOutputStream outStream = new BufferedOutputStream(writer);
                    // Each 16-bit sample goes out low byte first, since write(int) keeps only the
                    // low eight bits; e.g. 0x1234 is written as 0x34 then 0x12, the little-endian
                    // order WAV uses.
                    for (int i=0; i<_sdata.length; i++) {
                        outStream.write(_sdata[i]);
                        outStream.write(_sdata[i] >> 8);
                    }

                    outStream.flush();
                    // fixSizes() runs after the flush so the header's length fields count every
                    // written byte.
                    writer.fixSizes();

                    rfile.close();
                    outStream.close();

                    Debug.trace("DONE");
                    Vector params = new Vector();
                    params.add(_file);
                    // SAVE parameters: index 0 is the file, index 1 the sample.
                    params.add(_sample);
                    // event type 1: recording saved
                    sendNotification(RecorderEvent.SAVE, params);

                    long stop = System.currentTimeMillis();
                    double writeTime = (double)(stop - start);
                    writeTime *= 0.001;
                    Debug.trace("* write took " + writeTime + " seconds");
                }
                else {
                    Debug.trace("sample data is null");
                }
            }
            catch (Exception err) {
                Debug.trace(err.toString());
            }
            finally {
                // An error before the closes above must not leave the file open.
                try {
                    if (rfile != null) rfile.close();
                }
                catch (Exception err) {
                }
            }
        }
    }


    /**
     * Sends elapsed record time ticks and stops the recorder once the
     * available recording time is used up.
     */
    class Monitor extends Thread {
        boolean _do = true;
        int     _time = 1000;
        /**
         * _ir is the recorder to stop; _deathTime is the available recording time in seconds.
         */
        InputRecorder _ir;
        int _deathTime;

        Monitor (InputRecorder ir, int timeTillDisable) {
            _deathTime = timeTillDisable;
            _ir = ir;
        }

        public void setState(boolean flag) { _do = flag; }
        public boolean getActive() { return _do; }
        public void setTime(int milisec) { _time = milisec; }

        public void run() {
            long start = System.currentTimeMillis();
            int  currTime;
            Vector params = new Vector();

            try {
                while (_monitor == this) {
                    if (_do) {
                        currTime = (int)((System.currentTimeMillis() - start) / 1000);
                        params.add(0, new Integer(currTime));
                        // Index 0 holds the elapsed whole seconds and index 1 the limit.
                        params.add(1, new Integer(_deathTime));
                        // event type 4: elapsed record time tick
                        sendNotification(RecorderEvent.TIME_REMAINING, params);
                        // Stops one second early: with _deathTime 113 the stop comes at 112
                        // elapsed seconds, before the 113-second sample is full.
                        if (currTime >= (_deathTime - 1) ) {
                            // stop() clears _monitor, which ends this loop after the current
                            // sleep, as does a new start() that replaces it.
                            _ir.stop();
                        }
                    }

                    sleep(_time);
                }
            }
            catch (Exception err) {
                Debug.trace(err.toString());
            }
        }
    }


    /**
     * stop(false) ends any recording without a STOP event; an exception from any step is caught
     * and ignored.
     */
    public void term() {
        try {
            stop(false);
            _mixer.delete();
            _channelIn[0].delete();
            _channelIn[1].delete();
            _inputMonitor[0].delete();
            _inputMonitor[1].delete();
            _sampleWriter.delete();
        }
        catch (Exception e) {
        }
    }


    public void    setNormalizeState(boolean flag){ _normalizeState = flag; }
    public SynthSample getSample()               { return _sample; }
    public short   []  getData()                 { return _sdata; }


    /**
     * Bean management
     */
    public void addInputRecorderListener (InputRecorderListener l) {
        Debug.trace("InputRecorder: adding InputRecorderListener");
        if (l != null) {
            _listeners.addElement (l);
        }
    }

    public void removeInputRecorderListener (InputRecorderListener l) {
        if (l != null) {
            _listeners.removeElement (l);
        }
    }


    /**
     * Fire off a recorder event to all listeners <br>
     * Uses EventDispatcher to hand-off Events to listeners.
     */
    protected void sendNotification(int eventType, Vector params) {
        if (_listeners == null) return;

        RecorderEvent theEvent = new RecorderEvent(this, eventType, params);

        // This override casts each listener to InputRecorderListener and calls its handler.
        new EventDispatcher(theEvent, _listeners) {
            protected void sendMessageTo(EventObject event, Object o) {
                ((InputRecorderListener)o).handleInputRecorderStatus((RecorderEvent)event);
            }
        };
    }


}
