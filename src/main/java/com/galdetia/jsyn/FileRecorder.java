/*
 * Records two JSyn signals into a WAV file while they play. start() empties the file, writes a WAV
 * header and chains a StreamRecorder fed by the two sources into a BufferedOutputStream over a
 * WAVFileWriter. It also starts a Monitor thread that posts elapsed seconds. stop() stops the
 * recorder, flushes, patches the header sizes and closes the streams. Listeners get START, STOP
 * and TIME_ELAPSED RecorderEvents through sendNotification. The Monitor loop runs until _monitor
 * is cleared or replaced, and _isActive makes stop() act only once per start().
 */
package com.galdetia.jsyn;

import com.alletro.util.Debug;
import com.alletro.util.EventDispatcher;
import com.softsynth.jsyn.Synth;
import com.softsynth.jsyn.SynthInput;
import com.softsynth.jsyn.SynthOutput;
import com.softsynth.jsyn.util.StreamRecorder;
import com.softsynth.jsyn.util.WAVFileWriter;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.util.EventObject;
import java.util.Vector;

/**
 * Using a StreamRecorder from JSyn, write input (or possible other) sources to 
 * a file.  Also makes available a StreamRecorder that can be hooked to other 
 * sources.
 *
 * @see com.softsynth.jsyn.util.StreamRecorder
 * @see com.softsynth.jsyn.util.WAVFileWriter
 */
public class FileRecorder {

    /**
     * Frame rate written into the WAV header, cast to int as 44100.
     */
    static final double FRAME_RATE = 44100.0;
    static final int NUM_REC_CHANNELS = 2;
    static final int FRAMES_PER_BUFFER = 16384;

    private StreamRecorder      _recorder;
    private WAVFileWriter       _writer;
    private BufferedOutputStream _outStream;
    private RandomAccessFile    _rfile;
    private long _benchStart;
    private long _benchStop;
    private int _leftNum, _rightNum;
    private SynthLagMixer _mixer;
    private boolean             _isActive;
    private int                 _recordType;
    private File                _file;
    private Vector              _listeners = new Vector();
    private Monitor             _monitor;
    private SynthOutput _leftChan, _rightChan;


    /**
     * Only stores the two sources; nothing is connected or opened until start().
     */
    public FileRecorder(SynthOutput leftChan, SynthOutput rightChan) {
        _leftChan  = leftChan;
        _rightChan = rightChan;
    }


    public void start(File file) throws Exception {
        _file = file;
        // setLength(0) drops any earlier content, so a shorter recording leaves no old bytes after
        // the new data.
        _rfile = new RandomAccessFile(file, "rw");
        _rfile.setLength(0);
        _writer = new WAVFileWriter(_rfile);
        _outStream = new BufferedOutputStream(_writer);
        // Samples flow from the recorder through the buffered stream into the WAV writer and the
        // file; the recorder takes two channels to match the header.
        _recorder = new StreamRecorder(_outStream, FRAMES_PER_BUFFER, 4, NUM_REC_CHANNELS);

        // connect left and right signals into the recorder
        _leftChan.connect(0, _recorder.input, 0);
        // Output 0 of each source goes to recorder input part 0 (left) or 1 (right).
        _rightChan.connect(0, _recorder.input, 1);

        
        // The header is written before the recorder starts, so it comes before every sample;
        // stop() corrects its size fields with fixSizes().
        _writer.writeHeader(NUM_REC_CHANNELS, (int) FRAME_RATE);
        _benchStart = System.currentTimeMillis();
        _monitor = new Monitor();
        _monitor.start();

        // Both start here and stop in stop() are scheduled 50 synth ticks after the current tick.
        _recorder.start(Synth.getTickCount() + 50);
        _isActive = true;
        Vector notifyVector = new Vector();
        notifyVector.add(_file);
        // event type 2: file stream started
        sendNotification(RecorderEvent.START, notifyVector);
    }


    /**
     * Valid only between start() and stop(), since _recorder is created in start() and set to null
     * in stop().
     */
    public SynthInput getInput() { return _recorder.input; }


    public void stop() throws Exception {
        // A second stop(), or a stop() before any start(), does nothing here, so the null stream
        // fields are never touched.
        if (_isActive) {
            _recorder.stop(Synth.getTickCount() + 50);
            _outStream.flush();
            // The flush comes first so every buffered byte reaches the writer before fixSizes()
            // writes the final lengths into the header.
            _writer.fixSizes();
            _outStream.close();
            _rfile.close();

            // Clearing _monitor ends the Monitor loop after its current sleep.
            _monitor  = null;
            _recorder = null;
            _writer   = null;
            _rfile    = null;
            _isActive = false;

            _benchStop = System.currentTimeMillis();
            double recordTime = (double)(_benchStop - _benchStart);
            recordTime *= 0.001;

            Vector notifyVector = new Vector();
            notifyVector.add(_file);
            // event type 3: file stream done
            sendNotification(RecorderEvent.STOP, notifyVector);
        }
    }



    public File getRecordFile() { return _file; }


    public boolean getState() { return _isActive; }


    public void addFileRecorderListener(FileRecorderListener l) {
        if (l != null) {
            _listeners.addElement (l);
        }
    }


    public void removeFileRecorderListener(FileRecorderListener l) {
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

        // EventDispatcher gets the event and the listener Vector; this override casts each
        // listener to FileRecorderListener and calls its handler.
        new EventDispatcher(theEvent, _listeners) {
            protected void sendMessageTo(EventObject event, Object o) {
                ((FileRecorderListener)o).handleFileRecorderStatus((RecorderEvent)event);
            }
        };
    }


    /**
     * Posts elapsed whole seconds (event 5) every _time ms while _do is set, until the recorder
     * clears _monitor or a new start() replaces it.
     */
    class Monitor extends Thread {
        boolean _do = true;
        int     _time = 1000;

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
                        // Whole seconds since the thread began, e.g. 2,500 ms gives 2; the value
                        // is inserted at index 0 of the same Vector on every pass.
                        params.add(0, new Integer(currTime));
                        // event type 5: elapsed record time tick
                        sendNotification(RecorderEvent.TIME_ELAPSED, params);
                    }
                    // Sleeps _time ms, 1,000 by default, so ticks come no more often than that.
                    sleep(_time);
                }
            }
            catch (Exception err) {
                Debug.trace(err.toString());
            }
        }
    }



}
