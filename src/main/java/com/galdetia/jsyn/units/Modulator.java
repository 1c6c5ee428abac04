package com.galdetia.jsyn.units;

import com.alletro.util.Debug;
import com.softsynth.jsyn.AddUnit;
import com.softsynth.jsyn.ChannelIn;
import com.softsynth.jsyn.EnvelopePlayer;
import com.softsynth.jsyn.EnvelopePoints;
import com.softsynth.jsyn.ExponentialLag;
import com.softsynth.jsyn.LinearLag;
import com.softsynth.jsyn.PanUnit;
import com.softsynth.jsyn.SynthEnvelope;
import com.softsynth.jsyn.SynthException;
import com.softsynth.jsyn.SynthInput;
import com.softsynth.jsyn.SynthNote;
import com.softsynth.jsyn.SynthTable;
import com.softsynth.jsyn.TableOscillator;
import com.galdetia.jsyn.WaveTable;

/**
 * A two-oscillator FM note. Oscillator 1, the modulator, is added to the frequency port and drives
 * the frequency of oscillator 0, the carrier. The carrier's output is the note output.
 */
public class Modulator extends SynthNote {

    public static final double PHASE_RESET = -1.0;
    public static final double MAX_AMP = 1.0;
    public static final int MAX_FRAMES = 256;
    // OSCILLATORS
    private TableOscillator[] _osc;
    // SYNTHTABLES FOR OSCILLATORS
    private SynthTable[] _synthTable;
    private SynthTable[] _streamTable;
    private WaveTable _waveTable;
    private int[] _waveType;
    // PORTS
    public SynthInput modRate;
    public SynthInput modDepth;
    // UNITS
    private AddUnit _add;
    // LAGS
    private LinearLag[] _ampLag;
    private ExponentialLag[] _envLag;
    // ENVELOPE PLAYERS
    private EnvelopePlayer[] _sgEnv;
    // ENVELOPE DATA
    private SynthEnvelope[] _sgEnvData;
    private SynthEnvelope _defaultEnvelope;
    // OTHERS
    private double[] _depthMult;
    private boolean[] _envState;
    // PAN MODULATION
    protected PanUnit _panMod;
    private LinearLag _panLag;
    private boolean _sustaining;

    public Modulator() {
	_sustaining = false;
	// SETUP SYNTHTABLE
	_synthTable = new SynthTable[2];
	_streamTable = new SynthTable[2];
	_waveTable = new WaveTable();
	// MODULATOR/CARRIER OSCILLATORS SETUP
	_osc = new TableOscillator[2];
	// ENVELOPE PLAYERS
	_sgEnv = new EnvelopePlayer[2];
	// ENVELOPE DATA AND LAGS
	_sgEnvData = new SynthEnvelope[3];
	_ampLag = new LinearLag[2];
	_envLag = new ExponentialLag[2];
	// WAVE TYPE
	_waveType = new int[2];
	_envState = new boolean[2];
	// create new modulator
	_osc[0] = new TableOscillator();
	_osc[1] = new TableOscillator();
	_add = new AddUnit();
	_sgEnv[0] = new EnvelopePlayer();
	_sgEnv[1] = new EnvelopePlayer();
	_ampLag[0] = new LinearLag();
	_ampLag[0].time.set(0.02);
	_ampLag[1] = new LinearLag();
	_ampLag[1].time.set(0.02);
	_envLag[0] = new ExponentialLag();
	_envLag[0].halfLife.set(0.02);
	_envLag[1] = new ExponentialLag();
	_envLag[1].halfLife.set(0.02);
	// add to synth circuit
	add(_osc[0]);
	add(_osc[1]);
	add(_add);
	add(_sgEnv[0]);
	add(_sgEnv[1]);
	// SETUP ENVELOPE DATA
	_sgEnvData[0] = new SynthEnvelope(MAX_FRAMES);
	_sgEnvData[1] = new SynthEnvelope(MAX_FRAMES);
	_sgEnvData[2] = new SynthEnvelope(MAX_FRAMES);
	EnvelopePoints pts = new EnvelopePoints();
	// CONSTRUCT A BASIC ENVELOPE DATA (.02:.8)(1:.8)(.02:0)
	pts.add(0.02, 0.8);
	pts.add(1.0, 0.8);
	pts.add(0.02, 0.0);
	updateEnvelope(0, pts);
	updateEnvelope(1, pts);
	updateEnvelope(2, pts);
	// SETUP DEFAULT OSCILLATORS
	setWave(0, WaveTable.SINE);
	setWave(1, WaveTable.SINE);
	// SETUP SYNTHPORTS
	initPorts();
	// START OSC
	super.start();
    }

    private void initPorts() {
	// MAIN RUN PORT FOR ACTUAL AUDIO
	addPort(frequency = _add.inputA, "frequency");
	// With frequency at 300 and a table spanning -1..1, the carrier swings between 300 - modDepth
	// and 300 + modDepth Hz.
	frequency.setup(0.0, 300.0, 20000.0);
	addPort(amplitude = _osc[0].amplitude, "amplitude");
	amplitude.setup(0.0, 1.0, 1.0);
	_sgEnv[0].output.connect(0, _envLag[0].input, 0);
	// AMP ENVELOPE OFF BY DEFAULT
	setEnvelopeState(0, false);
	_osc[0].phase.set(0, PHASE_RESET);
	addPort(output = _osc[0].output, "output");
	// MODULATION RUN PORT FOR MODULATED/MIXED AUDIO
	addPort(modRate = _osc[1].frequency, "modRate");
	modRate.setup(0.0, 0.0, 20000.0);
	addPort(modDepth = _osc[1].amplitude, "modDepth");
	modDepth.setup(0.0, 0.0, 20000.0);
	_sgEnv[1].output.connect(0, _envLag[1].input, 0);
	// MODULATION AMP ENVELOPE OFF BY DEFAULT
	setEnvelopeState(1, false);
	// ADD CHANNEL CARRIER FREQUENCY TO MODULATION OSCILLATOR FREQUENCY
	_add.output.connect(_osc[0].frequency);
	_osc[1].phase.set(0, PHASE_RESET);
	_osc[1].output.connect(_add.inputB);
    }

    /**
     * Set phase for partial wave table index
     */
    public void setPhase(int which, double value) {
	// Amplitude ramps to 0 through the lag while the phase change is scheduled at time 50. It then
	// returns to what it was before. This only has an effect while that oscillator's envelope is
	// off.
	double amp = _ampLag[which].input.get();
	setAmplitude(which, 0.0);
	_osc[which].phase.set(50, value);
	setAmplitude(which, amp);
    }

    /**
     * Returns the phase of the given oscillator
     */
    public double getPhase(int which) {
	return _osc[which].phase.get();
    }

    public void setWave(int which, int type) {
	setWave(which, type, WaveTable.DEFAULT_SIZE);
    }

    public void setWave(int which, int type, int size) {
        short[] data = _waveTable.getSynthTableData(type, size);
	// SET SYNTHTABLE TO REFERENCED SYNTHTABLE FROM MEMORY IF ALREADY EXISTS
	_synthTable[which] = _waveTable.getSynthTable(type, size);
	// SET TABLE TO THAT OF THE MEMORY REFERENCED TABLE
	_osc[which].tablePort.setTable(_synthTable[which]);
	// SET GLOBAL DATA TO WHATEVER MEMORY WAVE IS
	setOscData(which, data);
	// SET WAVE TYPE BASED ON INPUT
	_waveType[which] = type;
    }

    public void setWave(int which, short[] data) {
	setWave(which, data, true);
    }

    /**
     * Null data is ignored. Each call builds a new table. When normalizeIt is true, reverse and
     * scramble work on the normalized data.
     */
    public void setWave(int which, short[] data, boolean normalizeIt) {
	if (data != null) {
	    if (normalizeIt) {
		// NORMALIZE WAVE
		data = WaveTable.normalize(data);
	    }
	    // SET GLOBAL WAVE DATA
	    setOscData(which, data);
	    // FILL SYNTHTABLE WITH CUSTOM DATA
	    _synthTable[which] = new SynthTable(data.length);
	    _synthTable[which].write(data);
	    // SET TABLE TO THAT OF THE MEMORY REFERENCED TABLE
	    _osc[which].tablePort.setTable(_synthTable[which]);
	    // MARK AS CUSTOM WAVE
	    _waveType[which] = WaveTable.SAMPLE;
	}
    }

    /**
     * Fill the table through setStreamTableData. Calling that first writes to a null entry. The
     * data kept for reverse and scramble stays unchanged.
     */
    public void initStreamTable(int which, int length) {
	Debug.trace("Modulator.initStreamTable: " + which + ", " + length);
	// CREATE NEW SYNTHTABLE
	_streamTable[which] = new SynthTable(length);
	// SET TABLE TO THAT OF THE MEMORY REFERENCED TABLE
	_osc[which].tablePort.setTable(_streamTable[which]);
	// MARK AS STREAM WAVE
	_waveType[which] = WaveTable.STREAM;
    }

    public void setStreamTableData(int which, short[] data) {
	_streamTable[which].write(data);
    }

    public SynthTable getStreamTable(int which) {
	return _streamTable[which];
    }

    public int getWaveType(int which) {
	return _waveType[which];
    }

    /**
     * Works on the data last stored by setOscData, not on a stream table. Errors are traced and
     * the table is left as it is. The reversed data is not normalized again.
     */
    public void reverseTable(int which) {
        short[] data = null;
	try {
	    if (which == 0) {
		data = WaveTable.reverse(_data1);
	    } else if (which == 1) {
		data = WaveTable.reverse(_data2);
	    }
	} catch (Exception err) {
	    Debug.trace("reverseTable: " + err.toString());
	}
	if (data != null) {
	    setWave(which, data, false);
	}
    }

    public void scrambleTable(int which, int chunkCount) {
        short[] data = null;
	try {
	    if (which == 0) {
		data = WaveTable.scramble(_data1, chunkCount);
	    } else if (which == 1) {
		data = WaveTable.scramble(_data2, chunkCount);
	    }
	} catch (Exception err) {
	    Debug.trace("reverseTable: " + err.toString());
	}
	if (data != null) {
	    setWave(which, data, false);
	}
    }

    // WAVE DATA PORT - VALUES ARE 16-BIT SHORTS
    private short[] _data1 = null;
    private short[] _data2 = null;

    public void setOscData(int which, short[] data) {
	if (which == 0) {
	    _data1 = data;
	} else if (which == 1) {
	    _data2 = data;
	}
    }

    /**
     * @param which 0 for the carrier, 1 for the modulator
     */
    public TableOscillator getOsc(int which) {
	return _osc[which];
    }

    @Override
    public void setStage( int time, int stage ) {
        // Stage 0 starts the note at the given time, any other stage (the release) stops it then.
        switch( stage ) { 
            case 0:
                start(time);
                break;
            default:
                stop(time);
                break;
        }
    }
    
    /**
     * Sets amplitude using the amp lag to prevent popping Sets amplitude of
     * carrier or modulator
     */
    public void setAmplitude(int which, double value) {
	_ampLag[which].input.set(value);
    }

    // EXTERNAL USE
    public void setEnvelopeState(int which, boolean state) {
	_envState[which] = state;
	if (state) {
	    // AMPLITUDE HANDLED THROUGH ENVELOPE, BYPASS LINEAR LAG
	    _envLag[which].start();
	    _envLag[which].output.connect(0, _osc[which].amplitude, 0);
	} else {
	    // AMPLITUDE NOT HANDLED THROUGH ENVELOPE, USE DEFAULT LINEAR LAG AMPLITUDE BYPASS
	    _ampLag[which].start();
	    _ampLag[which].output.connect(0, _osc[which].amplitude, 0);
	    _envLag[which].stop();
	}
    }

    public boolean getEnvelopeState(int which) {
	return _envState[which];
    }

    /**
     * Replaces the envelope object rather than editing it, so an envelope already queued keeps its
     * old data. At most MAX_FRAMES points fit.
     */
    public void updateEnvelope(int which, EnvelopePoints points) throws SynthException {
	int numFrames = points.size();
	_sgEnvData[which] = new SynthEnvelope(MAX_FRAMES);
	for (int i = 0; i < numFrames; i++) {
	    double point[] = points.getPoint(i);
	    _sgEnvData[which].write(i, point, 0, 1);
	}
    }

    public void setSustain(boolean state) {
	// Turning sustain off stops the note at once. Turning it on only records the flag.
	_sustaining = state;
	if(!_sustaining) {
	    stop();
	}
    }

    /**
     * With the carrier envelope on, both envelopes play once together. Otherwise the modulator
     * envelope, if enabled, loops on its own.
     */
    public void play() {
	// PLAY ENVELOPE CORRESPONDING TO CARRIER IF SET
	if (_envState[0]) {
	    // ENQUEUE ENVELOPE PROGRAMMING PORT
	    _sgEnv[0].envelopePort.queueOn(_sgEnvData[0]);
	    // TRIGGER MOD
	    if (_envState[1]) {
		_sgEnv[1].envelopePort.queueOn(_sgEnvData[1]);
	    }
	} else {
	    triggerModEnvelope();
	}
    }

    public void triggerModEnvelope() {
	// Clearing the queue first stops repeated calls from stacking loops.
	if (!_envState[0] && _envState[1]) {
	    // CLEAR PREVIOUS QUEUES
	    _sgEnv[1].envelopePort.clear();
	    // SET TO LOOP INSTEAD
	    _sgEnv[1].envelopePort.queueLoop(0, _sgEnvData[1]);
	}
    }

    @Override
    public void start() {
	// Without a carrier envelope, note on and note off are a 0.02 s amplitude ramp through the
	// lag.
	if (!_envState[0]) {
	    setAmplitude(0, MAX_AMP);
	} else {
	    _sgEnv[0].start();
	    _sgEnv[1].start();
	}
    }

    @Override
    public void stop() {
	if (!_envState[0]) {
	    setAmplitude(0, 0.0);
	} else {
	    // DEQUEUE ENVELOPE PROGRAMMING PORT
	    _sgEnv[0].envelopePort.queueOff(_sgEnvData[0]);
	    _sgEnv[1].envelopePort.queueOff(_sgEnvData[1]);
	}
    }

    public void connectLiveModInput() {
	Debug.trace("connectLiveModInput()");
	ChannelIn in = new ChannelIn(0);
	in.start();
    }

    public void resetConnections() {
	// ADD MODULATION AND CONSTANT INPUT
	_osc[1].output.connect(_add.inputB);
    }

    @Override
    public void delete() {
	super.stop();
	super.delete();
    }
}
