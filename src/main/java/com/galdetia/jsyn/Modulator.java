package com.galdetia.jsyn;

import com.alletro.util.Debug;
import com.softsynth.jsyn.AddUnit;
import com.softsynth.jsyn.EnvelopePlayer;
import com.softsynth.jsyn.EnvelopePoints;
import com.softsynth.jsyn.ExponentialLag;
import com.softsynth.jsyn.LinearLag;
import com.softsynth.jsyn.Synth;
import com.softsynth.jsyn.SynthContext;
import com.softsynth.jsyn.SynthEnvelope;
import com.softsynth.jsyn.SynthException;
import com.softsynth.jsyn.SynthInput;
import com.softsynth.jsyn.SynthNote;
import com.softsynth.jsyn.SynthTable;
import com.softsynth.jsyn.TableOscillator;

public class Modulator extends SynthNote
{
    public static final int     CARRIER             = 0;
    public static final int     MOD                 = 1;
    public static final double  PHASE_RESET         = -1;
    public static final double  MAX_AMP             = 1.0;
    public static final int     MAX_FRAMES          = 256;
    
    private TableOscillator[]   _osc;
    private WaveTable           _waveTable;
    private int[]               _waveType;
    
    public SynthInput           modRate;
    public SynthInput           modDepth;
    
    private AddUnit             _add;
    
    private LinearLag[]         _ampLag;
    private ExponentialLag[]    _envLag;
    
    private EnvelopePlayer      _sgEnv[];
    
    private SynthEnvelope[]     _sgEnvData;
    private SynthEnvelope       _defaultEnvelope;
    private double[]            _depthMult;
    private boolean             _envState[];        
    private boolean             _sustaining         = false;
    private short[]             _data1;
    private short[]             _data2;
    
    public Modulator()
    {
        this(Synth.getSharedContext());
    }
    
    public Modulator(SynthContext context)
    {
        super(context);
        
        _waveTable  = new WaveTable();
        _osc        = new TableOscillator[2];
        _sgEnv      = new EnvelopePlayer[2];
        _sgEnvData  = new SynthEnvelope[3];
        _ampLag     = new LinearLag[2];
        _envLag     = new ExponentialLag[2];
        _waveType   = new int[2];
        _envState   = new boolean[2];
        
        //
        // create entire unit generator chain
        //
        add(_osc[CARRIER]   = new TableOscillator(context));
        add(_osc[MOD]       = new TableOscillator(context));
                    
        // waveforms
        setWave(CARRIER, 0);
        // Both oscillators need wavetables before the chain is started.
        setWave(MOD, 0);
        
        // summation
        add(_add            = new AddUnit(context));
        
        // amplitude lag
        _ampLag[CARRIER]    = new LinearLag();
        // Amplitude steps ramp linearly over 0.02 s instead of jumping.
        _ampLag[CARRIER].time.set(.02);
        _ampLag[MOD]        = new LinearLag();
        _ampLag[MOD].time.set(.02);
        
        // envelope lag
        _envLag[CARRIER]    = new ExponentialLag();
        // Envelope output is smoothed with a 0.02 s half-life before it reaches the oscillator.
        _envLag[CARRIER].halfLife.set(.02);
        _envLag[MOD]        = new ExponentialLag();
        _envLag[MOD].halfLife.set(.02);
               
        // envelopes
        add(_sgEnv[CARRIER] = new EnvelopePlayer());
        add(_sgEnv[MOD]     = new EnvelopePlayer());
            
        _sgEnvData[CARRIER] = new SynthEnvelope(MAX_FRAMES);
        _sgEnvData[MOD]     = new SynthEnvelope(MAX_FRAMES);
        _sgEnvData[2]       = new SynthEnvelope(MAX_FRAMES);
        
        //
        // setup a generic envelope
        //
        EnvelopePoints points = new EnvelopePoints();
        // Each point is a (duration, value) pair: rise to 0.8 over 0.02 s, hold 0.8 for 1 s, then
        // fall to 0 over 0.02 s.
        points.add( 0.02, 0.8);
        points.add( 1.0, 0.8);
        points.add( 0.02, 0.0);
               
        EnvelopePoints points2 = new EnvelopePoints();
        points2.add( 0.02, 0.8);
        points2.add( 1.0, 0.8);
        points2.add( 0.02, 0.0);
            
        // The three envelopes start with identical shapes but have separate point lists.
        updateEnvelope(CARRIER, points);
        updateEnvelope(MOD, points2);
        
        EnvelopePoints points3 = new EnvelopePoints();
        points3.add(0.02, 0.8);
        points3.add(1.0, 0.8);
        points3.add(0.02, 0.0);
            
        updateEnvelope(2, points3);
        
        //
        // export ports
        //
        initPorts();
        
        //
        // start all units that are taking part in the synthesis
        //
        super.start();
    }   
    
    /**
     * Called in constructor to initialize the
     * input/output ports into this class. 
     */
    private void initPorts()
    {
        //
        // ex-ports
        //
            
        // frequency
        addPort(frequency = _add.inputA, "frequency");
        // The carrier runs at this frequency plus the modulator's output, so with modDepth at 50
        // and a waveform peaking at ±1, a 300 Hz setting swings between 250 and 350 Hz.
        frequency.setup(0.0, 300.0, 20000.0);         // min, cur, max
        
        // amplitude (carrier)
        addPort(amplitude = _osc[CARRIER].amplitude, "amplitude");
        amplitude.setup(0, MAX_AMP, MAX_AMP);        
        // Wire the envelope player into its lag now. setEnvelopeState only chooses which lag
        // drives the oscillator amplitude.
        _sgEnv[CARRIER].output.connect(0, _envLag[CARRIER].input, 0);
        // The exported amplitude port is this same oscillator input, which setEnvelopeState also
        // connects a lag to.
        setEnvelopeState(CARRIER, false);
        
        // carrier phase
        _osc[CARRIER].phase.set(0, PHASE_RESET);
            
        // output
        addPort(output = _osc[CARRIER].output, "output");
            
        // modulation rate
        addPort(modRate = _osc[MOD].frequency, "modRate");
        modRate.setup(0, 0, 20000.0);   // min, current, max

        // modulation depth
        addPort(modDepth = _osc[MOD].amplitude, "modDepth");
        // Depth is the modulator's amplitude and is added straight to the carrier frequency, so it
        // is a deviation in Hz. It starts at 0, which leaves the carrier unmodulated.
        modDepth.setup(0, 0, 20000.0);  // min, current, max
        // This runs after the modDepth port is set up because both act on the modulator's
        // amplitude input.
        _sgEnv[MOD].output.connect(0, _envLag[MOD].input, 0);
        setEnvelopeState(MOD, false);
       
        //
        // internal ports
        //
        
        // summation to carrier
        _add.output.connect(_osc[CARRIER].frequency);
        
        // mod oscillator phase
        _osc[MOD].phase.set(0, PHASE_RESET);
            
        // mod oscillator output
        _osc[MOD].output.connect(_add.inputB);
    }
    
    /**
     * Set the phase of a modulator oscillator.
     * This method takes care of updating the oscillator
     * with amplitudes of zero and restoring the amplitudes
     * after the phase has been set.
     *
     * @oscIdx:   The osc to act on, 0=carrier, 1=mod.
     * @value:   the value to set it to.
     */
    public void setPhase(int oscIdx, double value)
    {
        // These amplitude changes go through the linear lag. They only reach the oscillator while
        // its envelope is off, because only then is that lag wired to the amplitude input.
        double amp = _ampLag[oscIdx].input.get();
        setAmplitude(oscIdx, 0);
        // The phase change is given a time argument of 50, while both amplitude changes are set
        // without one.
        _osc[oscIdx].phase.set(50, value);
        // This restores the amplitude that was set before the call.
        setAmplitude(oscIdx, amp);
    }
        
    /**
     * Reads the current phase of the oscillator.
     */
    public double getPhase(int index)
    {
        return _osc[index].phase.get();
    }
    
    /**
     * Sets the waveform type of an oscillator.
     * Creates a waveform of 1K 16 bit samples of the specified type.
     *
     * @index:   The oscillator to act on, 0=carrier, 1=mod.
     * @type:    The type of waveform to use; see the WaveType definitions.
     */
    public void setWave(int index, int type)
    {
        setWave(index, type, 1024);
    }

    public void setWave(int index, int type, int size)
    {
        // The raw samples are kept alongside the table so reverseTable and scrambleTable can
        // rebuild from them.
        short[] data = _waveTable.getSynthTableData(type, size);
        SynthTable table = _waveTable.getSynthTable(type, size);
        
        _osc[index].tablePort.setTable(table);
        setOscData(index, data);
        
        _waveType[index] = type;
    }
    
    /**
     * Sets the waveform data of an oscillator,
     * normalizing the given values.
     *
     * @index:   The oscillator to act on, 0=carrier, 1=mod.
     * @data:    The waveform data to use
     */
    public void setWave(int index, short[] data)
    {
        setWave(index, data, true);
    }
    
    public void setWave(int index, short[] data, boolean normalizeIt)
    {
        if (data != null)
        {
            if (normalizeIt)
            {
                // The stored data and the table both use the normalized copy.
                data = WaveTable.normalize(data);
            }
            setOscData(index, data);
                
            SynthTable table = new SynthTable(data.length);
            table.write(data);
            _osc[index].tablePort.setTable(table);
            
            // user-defined waveform type
            _waveType[index] = WaveTable.SAMPLE;
        }
    }
    
    /**
     * Returns the waveform type defined for the specified oscillator.
     *
     * @index:   The oscillator to act on, 0=carrier, 1=mod.
     */
    public int getWaveType(int index)
    {
        return _waveType[index];
    }
    
    /**
     * Reverse the specified oscillator's table.
     */
    public void reverseTable(int index)
    {
        // Any index other than CARRIER or MOD leaves data null, so nothing changes.
        short[] data = null;
        
        try
        {
            if (index == CARRIER)
            {
                data = WaveTable.reverse(_data1);
            }
            else if (index == MOD)
            {
                data = WaveTable.reverse(_data2);
            }
        } 
        catch (Exception err)
        {
            // Failures are only traced, and the current table is kept.
            Debug.trace("reverseTable: " + err.toString());
        }
        
        if (data != null)
        {
            // The source data was already stored after normalizing, so it is not normalized again.
            // Repeated calls work on the latest stored data.
            setWave(index, data, false);
        }
    }
    
    /**
     * Scramble the specified oscillator.
     */
    public void scrambleTable(int index, int divisions)
    {
        short[] data = null;
        
        try
        {
            if (index == CARRIER)
            {
                data = WaveTable.scramble(_data1, divisions);
            }
            else if (index == MOD)
            {
                data = WaveTable.scramble(_data2, divisions);
            }
        } 
        catch (Exception err)
        {
            Debug.trace("scrambleTable: " + err.toString());
        }
        
        if (data != null)
        {
            setWave(index, data, false);
        }
    }
    
    /**
     * DESCRIPTION    stores the waveform data of an oscillator
     * 
     * PARAMS:        which       is 0 for the carrier
     *                              1 for the mod
     */
    public void setOscData(int which, short[] data)
    {
        // Indexes other than CARRIER and MOD are ignored.
        if (which == CARRIER)
        {
            _data1 = data;
        }
        else if (which == MOD)
        {
            _data2 = data;
        }
    }
    
    /**
     * Returns a reference to the oscillator of the specified index.
     */
    public TableOscillator getOsc(int which)
    {
        return _osc[which];
    }
    
    /**
     * Sets the particular sound stage; stage 0 starts the note at the given time, any other stage
     * (the release) stops it then.
     */
    public void setStage(int time, int stage)
    {
        switch(stage)
        {
        case 0:
            start(time);
            break;
        default:
            stop(time);
            break;
        };
    }
    
    /**
     * Sets the amplitude for an oscillator.
     */
    public void setAmplitude(int index, double amp)
    {
        _ampLag[index].input.set(amp);
    }
    
    /**
     * DESCRIPTION    Sets the envelope state on for a particular oscillator.
     */
    public void setEnvelopeState(int which, boolean onOff)
    {
        
        _envState[which] = onOff;
        
        // The lags are not added to the note, so each one is started here when it takes over the
        // amplitude input. Turning the envelope off also stops the envelope lag.
        if (onOff)
        {
            _envLag[which].start();
            _envLag[which].output.connect(0, _osc[which].amplitude, 0);
        } 
        else
        {
            _ampLag[which].start();
            _ampLag[which].output.connect(0, _osc[which].amplitude, 0);
            
            _envLag[which].stop();
        }
    }
    
    /**
     * Returns a boolean on whether the envelope is enabled.
     */
    public boolean getEnvelopeState(int index)
    {
        return _envState[index];
    }
    
    /**
     * DESCRIPTION    Update the envelope for a particular osc of this sound
     * 
     * PARAMS: i       The osc to modify
     * 
     * @points The array of points to define the attack, decay, sustain, release
     */
    public void updateEnvelope(int i, EnvelopePoints points) 
        throws SynthException
    {
        // numFrames must not exceed MAX_FRAMES, the capacity of the envelope allocated below.
        int numFrames = points.size();
        
        // This replaces any earlier envelope for this index, so a player only picks it up the next
        // time it is queued.
        _sgEnvData[i] = new SynthEnvelope(MAX_FRAMES);
        
        for (int j = 0; j < numFrames; j++ )
        {
            double[] p = points.getPoint(j);
            _sgEnvData[i].write(j, p, 0, 1);
        }
    }
    
    /**
     * Sets the class to sustain or release mode based on
     * the boolean value.
     *
     * @sustaining     true=sustain; false=release
     */
    public void setSustain(boolean state)
    {
        _sustaining = state;
        // Passing true only records the state. Passing false releases the note right away.
        if (!_sustaining)
        {
            stop();
        }
    }
    
    /**
     * Queues the carrier to play.  In the case of an unenveloped
     * carrier only the mod envelope is triggered.
     */
    public void play()
    {
        // Without a carrier envelope, the mod envelope is looped rather than queued once.
        if (_envState[CARRIER])
        {
            _sgEnv[CARRIER].envelopePort.queueOn(_sgEnvData[CARRIER]);
            
            if (_envState[MOD])
            {
                _sgEnv[MOD].envelopePort.queueOn(_sgEnvData[MOD]);
            }
        }
        else
        {
            triggerModEnvelope();
        }
    }
    
    /**
     * Only queues the mod envelope to play.
     *
     */
    public void triggerModEnvelope()
    {
        if (!_envState[CARRIER] && _envState[MOD])
        {
            // Pending frames are cleared first so the new loop is not queued behind them.
            _sgEnv[MOD].envelopePort.clear();
            _sgEnv[MOD].envelopePort.queueLoop(0, _sgEnvData[MOD]);
        }
    }
    
    /**
     * DESCRIPTION    Raises the carrier amplitude, or starts the envelopes when enabled
     */
    public void start()
    {
        // Without a carrier envelope, sound is gated by the amplitude lag. With one, both players
        // are started whether or not the mod envelope is enabled.
        if (!_envState[CARRIER])
        {
            setAmplitude(CARRIER, MAX_AMP);
                
        } 
        else
        {
            _sgEnv[CARRIER].start();
            _sgEnv[MOD].start();
        }
    }
    
    /**
     * DESCRIPTION    Stop and go to release mode
     */
    public void stop()
    {
        if (!_envState[CARRIER]) 
        {
            setAmplitude(CARRIER, 0.0);
        } 
        else
        {
            // Queueing off lets each envelope play its release segment.
            _sgEnv[CARRIER].envelopePort.queueOff(_sgEnvData[CARRIER]);
            _sgEnv[MOD].envelopePort.queueOff(_sgEnvData[MOD]);
        }
    }
    
    /**
     * Stops the synth chain and deletes this note's units.
     */
    public void delete()
    {
        super.stop();
        super.delete();
    }
}
