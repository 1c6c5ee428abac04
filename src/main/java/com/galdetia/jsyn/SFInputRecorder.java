/*
 * Records one or two JSyn signals into an in-memory SynthSample and can save the result as a WAV
 * file. The constructor routes the outputs through a mixer into a 16-bit sample writer. start
 * sizes the sample from free heap memory, queues it, and starts a RecordMonitor thread that
 * reports elapsed time and calls stop before the sample fills. stop copies the recorded frames
 * into the short array _data, optionally normalizing them, and saveAs hands a range of that array
 * to a Writer thread. Listeners receive START, STOP, TIME_REMAINING and SAVE events through
 * sendNotification.
 */
package com.galdetia.jsyn;

import com.alletro.util.Debug;
import com.alletro.util.EventDispatcher;
import com.softsynth.jsyn.SampleWriter;
import com.softsynth.jsyn.SampleWriter_16F1;
import com.softsynth.jsyn.SampleWriter_16F2;
import com.softsynth.jsyn.SynthException;
import com.softsynth.jsyn.SynthMixer;
import com.softsynth.jsyn.SynthOutput;
import com.softsynth.jsyn.SynthSample;
import com.softsynth.jsyn.util.WAVFileWriter;
import com.galdetia.util.SFFileFilter;
import com.galdetia.util.SFUtilities;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.util.EventObject;
import java.util.Vector;

public class SFInputRecorder { 
	
	SynthSample _sample; // Store the sound here.
	short[] _data;
	private SynthMixer _mixer; 
	private SampleWriter _sampleWriter = null;
	double _frameRate;
	double _maxSecondsToRecord;
	int _numChannels = 2;
	long _benchStop, _benchStart;
	String[] _soundFileTypes;
	int _startNumFramesMoved;
	boolean _normalizeState = false;
	boolean _active = false;
	Vector _listeners = new Vector();
	
	/**
	 * Frames per second used to size the recording sample from the available seconds.
	 */
	final static double FRAME_RATE = 22050.0;
	
	RecordMonitor _monitor;
	SynthOutput _readL, _readR;
	int _numFrames;
	double _secondsLength = 0.0;
	

	public SFInputRecorder(SynthOutput readL) throws SynthException {
		this(readL, null);
	}
	
	public SFInputRecorder(SynthOutput readL, SynthOutput readR) throws SynthException {
		super();
		_readL = readL;
		_readR = readR;
		// A null right output selects mono; both constructors lead here, so _numChannels is only
		// ever 1 or 2.
		if (readR == null) { _numChannels = 1; }
		_frameRate = FRAME_RATE;
		_mixer = new SynthMixer(2, 2); 
		initSampleWriter();
   
	}

	private void initSampleWriter() {
		switch (_numChannels) {
			case 1:
				_sampleWriter = new SampleWriter_16F1();
				break;
			case 2:
				_sampleWriter = new SampleWriter_16F2();
				break;
			default:
				throw new SynthException("Only support 1 or 2 channel recording.");
		}
		_mixer.connectInput(0, _readL, 0);
		_mixer.connectOutput(0, _sampleWriter.input, 0);
		// In mono the left signal also feeds mixer input 1, but only mixer output 0 reaches the
		// one-channel writer.
		if (_numChannels == 1) {
			_mixer.connectInput(1, _readL, 0);
		} else if (_numChannels == 2) {
			_mixer.connectInput(1, _readR, 0);
			_mixer.connectOutput(1, _sampleWriter.input, 1);
		}
		setInputLevel(1.0);
	}

	public void setInputLevel(double v) {
		_mixer.setGain(0, 0, v);
		_mixer.setGain(1, 1, v);
	}

	public int getRecordTimeFromAvailMemory() {
		Runtime rt = Runtime.getRuntime();
		double free = rt.freeMemory();
		// 16 bit samples at 22050 frames/sec per channel
		double bytesNeededPerSec = 44100.0 * _numChannels;
		return (int) (free/bytesNeededPerSec);
	}
	
	public void start(int time) throws Exception {
		_active = true;
		_data = null; // clear any old refs.
		_sample = null;
		
		int secondsAvailable = getRecordTimeFromAvailMemory();
		
		_monitor = new RecordMonitor(this, secondsAvailable);
		_monitor.start();
		// At 500 available seconds this sample holds 22050 * 500 = 11,025,000 frames per channel.
		_sample = new SynthSample((int)(_frameRate * secondsAvailable), _numChannels);
		_benchStart = System.currentTimeMillis();
		// The writer's frame counter is cumulative, so its value here is the baseline that stop
		// subtracts.
		_startNumFramesMoved = _sampleWriter.samplePort.getNumFramesMoved();
		_mixer.start(time);
		_sampleWriter.start(time);
		_sampleWriter.samplePort.queue(_sample);
		
		sendNotification(RecorderEvent.START, null);
	}

	public void stop() throws Exception {
		stop(true);
	}
	
	/**
	 * Reached from the caller and also from the RecordMonitor thread. The _active check, made under
	 * the lock, makes a second call do nothing.
	 */
	public synchronized void stop(boolean notify) throws Exception {
		if (_active) {
			_active = false;
			_sampleWriter.samplePort.clear();
			_sampleWriter.stop();
			_mixer.stop();
			_monitor = null;
			// Counts only the frames moved since start; for example, 44,100 frames in stereo gives
			// a _data array of 88,200 interleaved shorts.
			_numFrames = _sampleWriter.samplePort.getNumFramesMoved() - _startNumFramesMoved;
			_benchStop = System.currentTimeMillis();
			// The length in seconds comes from wall-clock time, not from the frame count.
			_secondsLength = 0.001 * (_benchStop - _benchStart);
			_data = new short[_numFrames * _numChannels];
			try {
				_sample.read(_data);
			} catch (SynthException err) {
				Debug.trace("ERROR reading data: " + err.toString());
			}
		
			// With normalizing on, the normalized values replace both _data and the sample
			// contents.
			if (_normalizeState) {
				_data = WaveTable.normalize(_data);
				_sample.write(_data);
			}
			_sampleWriter.samplePort.clear();
			if (notify) sendNotification(RecorderEvent.STOP, null);
		}
	}

	public void clear() {
		_data = null;
		_sample = null;
		_secondsLength = 0.0;
	}
	
	public void saveAs(String name) throws Exception {
		// The range bounds are positions in _data, which holds interleaved shorts rather than
		// frames.
		saveAs(name, 0, _data.length);
	}
	
	public void saveAs(String name, int dstart, int dend) throws Exception {
		// Nothing is saved until a recording has been stopped, because only stop sets the length;
		// clear resets it to zero.
		if (_secondsLength == 0.0) {
			return;
		} 
		File file = SFUtilities.putFile("", new SFFileFilter(_soundFileTypes), name);
		if (file != null) {
			// Writing happens on its own thread, so saveAs returns before the file is complete;
			// listeners learn of completion through a SAVE event carrying the File at index 0.
			Writer w = new Writer(file, dstart, dend);
			w.start();		
		}
	}
	
	public void setNormalizeState(boolean state) { _normalizeState = state; }
	public void setSample(SynthSample s) { _sample = s; }
	public void setData(short[] data) { _data = data; }
	
	public SynthSample getSample() { return _sample; }
	public short[] getData() { return _data; }
	public int getNumFramesRecorded() { return _numFrames; }
	public double getNumSecondsRecorded() { return _secondsLength; }
	public int getNumChannels() { return _numChannels; }
	
	class Writer extends Thread {
	
		File _file;
		int _start;
		int _end;
		
		public Writer(File file) {
			this(file, 0, _data.length);
		}
		
		public Writer(File file, int start, int end) {
			_file = file;
			_start = start; 
			_end = end;
		}
	
		/**
			Writes the recorded data in the given range to a WAV file, then notifies listeners.
		*/
		 public void run()  {
			RandomAccessFile rfile = null;
			try {
				if (_data != null) {
					long start = System.currentTimeMillis();
					rfile = new RandomAccessFile(_file,"rw");
					rfile.setLength(0);
					// once it's positioned there, write the header.
					WAVFileWriter writer = new WAVFileWriter(rfile);
					// The header takes the channel count and the sample's own rate.
					writer.writeHeader(_numChannels, (int)_sample.getSampleRate());
					BufferedOutputStream outStream = new BufferedOutputStream(writer);
					
					for(int i=_start; i<_end; i++) {
						// Each 16-bit value is written low byte first, the little-endian order of
						// WAV sample data; BufferedOutputStream.write keeps only the low eight
						// bits of its int argument.
						outStream.write(_data[i]); // low byte 
						outStream.write(_data[i]>>8); // high byte.
					}
					outStream.flush();    // write remaining bytes
					// fixSizes runs after the flush so that the header sizes reflect all bytes
					// written.
					writer.fixSizes();
					rfile.close();
					outStream.close();
					Vector v = new Vector();
					v.add(0, _file);
					sendNotification(RecorderEvent.SAVE, v);
						
					long stop = System.currentTimeMillis();
					double realSeconds = 0.001 * (stop - start);
				}
			} catch (Exception err) {
				Debug.trace(err.toString());
			} finally {
				// An error before the closes above must not leave the file open.
				try {
					if (rfile != null) rfile.close();
				} catch (Exception err) { }
			}
		}
	} // class Writer
	
	class RecordMonitor extends Thread {
		boolean _do = true;
		int _time = 1000; // one second resolution
		SFInputRecorder _ir;
		int _deathTime;
		
		/**
		 * timeTillDisable is the memory-based limit, in seconds, counted from start.
		 */
		RecordMonitor(SFInputRecorder ir, int timeTillDisable) {
			_deathTime = timeTillDisable;
			_ir = ir;
		}

		public void setState(boolean state) { _do = state; }
		public boolean getActive() { return _do; }
		public void setTime(int ms) { _time = ms; }
		
		public void run() {
			long start = System.currentTimeMillis();
			int currTime = 0;
			Vector params = new Vector();
			try {
				while (_monitor == this) { // runs until stop() clears or start() replaces _monitor
					if (_do) {
						currTime = (int)((System.currentTimeMillis() - start) / 1000);
						params.add(0, new Integer(currTime));
						params.add(1, new Integer(_deathTime));
						sendNotification(RecorderEvent.TIME_REMAINING, params);
						// Recording stops one second before the limit: with a 500 second limit,
						// stop is called once 499 seconds have passed. That stop clears _monitor,
						// which ends this loop.
						if (currTime >= (_deathTime - 1)) { 
							_ir.stop();
						}
					}
					sleep(_time);
				}
			} catch (Exception err) {
				Debug.trace(err.toString());
			}
		}
	} // class RecordMonitor
	
	
	/**
	 * Adds a recorder listener to this class's list
	 * @param listener The class to be registered
	 */
    public void addInputRecorderListener(InputRecorderListener listener) {
        if (listener != null) _listeners.addElement(listener);
    }
	
	/**
	 * Removes a recorder listener from this class's list
	 * @param listener The class to be unregistered
	 */
    public void removeInputRecorderListener(InputRecorderListener listener) {
        if (listener != null) _listeners.removeElement(listener);
    }
	
	
	/**
	 * Each event has this recorder as its source; the anonymous EventDispatcher delivers it to
	 * every listener in _listeners as an InputRecorderListener.
	 */
	protected void sendNotification(int type, Vector params) {
		if (_listeners == null) return;
		final RecorderEvent event = new RecorderEvent(this, type, params);
		new EventDispatcher(event, _listeners) {
			protected void sendMessageTo(EventObject event, Object listener) {
				((InputRecorderListener)listener).handleInputRecorderStatus((RecorderEvent)event);
			}
		};
	}


	
	/**
	 * Stops without sending a STOP event and ignores any error.
	 */
	public void term() 
	{ 
		try {
			stop(false); 
		} catch (Exception err) { }
	}
	
} // SFInputRecorder
