/*
 * Holds seven prebuilt filter units and makes one of them the active effect between an upstream
 * output and a downstream input. Shared lag units smooth the control values. setSettings writes
 * targets into the lags, and setFilter connects the lag outputs to the chosen filter's ports.
 * setState starts the lags and the active filter and wires that filter in, or restores the bypass
 * and stops them.
 */
package com.galdetia.jsyn.units;

import com.softsynth.jsyn.ExponentialLag;
import com.softsynth.jsyn.Filter_BandPass;
import com.softsynth.jsyn.Filter_BandStop;
import com.softsynth.jsyn.Filter_HighPass;
import com.softsynth.jsyn.Filter_HighShelf;
import com.softsynth.jsyn.Filter_LowPass;
import com.softsynth.jsyn.Filter_LowShelf;
import com.softsynth.jsyn.Filter_PeakingEQ;
import com.softsynth.jsyn.LinearLag;
import com.softsynth.jsyn.SynthFilter;
import com.softsynth.jsyn.SynthInput;
import com.softsynth.jsyn.SynthOutput;

public class FilterBank extends SFEffectBank {

    public static final int TOTAL_FILTERS = 7;
    public static final int LOW_PASS = 0;
    public static final int HIGH_PASS = 1;
    public static final int BAND_PASS = 2;
    public static final int BAND_STOP = 3;
    public static final int PEAKING_EQ = 4;
    public static final int LOW_SHELF = 5;
    public static final int HIGH_SHELF = 6;
    private SynthFilter _currFilter;
    private Filter_LowPass _lpFilter;
    private Filter_HighPass _hpFilter;
    private Filter_BandPass _bpFilter;
    private Filter_BandStop _bsFilter;
    private Filter_PeakingEQ _peqFilter;
    private Filter_LowShelf _lsFilter;
    private Filter_HighShelf _hsFilter;
    private ExponentialLag _filterLag;
    private LinearLag _ampLag;
    private LinearLag _qLag;
    private LinearLag _pgainLag;
    private double _f, _q, _glide, _amp, _pgain;
    private int _type;

    public FilterBank(SynthInput in, SynthOutput out) {
	super(in, out);
	// LOW PASS
	_lpFilter = new Filter_LowPass();
	_lpFilter.amplitude.set(1.0);
	// HIGH PASS
	_hpFilter = new Filter_HighPass();
	_hpFilter.amplitude.set(1.0);
	// BAND PASS
	_bpFilter = new Filter_BandPass();
	_bpFilter.amplitude.set(1.0);
	// BAND STOP
	_bsFilter = new Filter_BandStop();
	_bsFilter.amplitude.set(1.0);
	// PEAKING EQ FILTER
	_peqFilter = new Filter_PeakingEQ();
	_peqFilter.amplitude.set(1.0);
	// These fixed gains are starting values only. Once one of these filters is selected, setFilter
	// drives its gain port from the gain lag.
	_peqFilter.gain.set(10.0);
	// LOW SHELF FILTER
	_lsFilter = new Filter_LowShelf();
	_lsFilter.amplitude.set(1.0);
	_lsFilter.gain.set(1.0);
	// HIGH SHELF FILTER
	_hsFilter = new Filter_HighShelf();
	_hsFilter.amplitude.set(1.0);
	_hsFilter.gain.set(1.0);
	// FILTER LAG
	_filterLag = new ExponentialLag();
	// Frequency glides exponentially with a 0.1 s half-life until setSettings supplies another
	// glide. Amplitude, Q and gain move linearly over 0.02 s.
	_filterLag.halfLife.set(0.1);
	// AMPLITUDE LAG
	_ampLag = new LinearLag();
	_ampLag.time.set(0.02);
	// Q LAG
	_qLag = new LinearLag();
	_qLag.time.set(0.02);
	// GAIN LAG
	_pgainLag = new LinearLag();
	_pgainLag.time.set(0.02);
	// FILTER INITIALIZE
	setFilter(LOW_PASS);
    }

    /**
     * Connects the shared lag outputs to the filter of the given type and makes it current. The
     * shelf filters take the Q lag on their slope port, and only the peaking and shelf filters use
     * the gain lag. A code outside 0 to 6 matches no case, so the current filter stays, though
     * _type still records that code.
     */
    public void setFilter(int type) {
	switch (type) {
	    case LOW_PASS:
		// FILTER PORTS
		_lpFilter.frequency.connect(_filterLag.output);
		_lpFilter.amplitude.connect(_ampLag.output);
		_lpFilter.Q.connect(_qLag.output);
		_currFilter = _lpFilter;
		break;
	    case HIGH_PASS:
		// FILTER PORTS
		_hpFilter.frequency.connect(_filterLag.output);
		_hpFilter.amplitude.connect(_ampLag.output);
		_hpFilter.Q.connect(_qLag.output);
		_currFilter = _hpFilter;
		break;
	    case BAND_PASS:
		// FILTER PORTS
		_bpFilter.frequency.connect(_filterLag.output);
		_bpFilter.amplitude.connect(_ampLag.output);
		_bpFilter.Q.connect(_qLag.output);
		_currFilter = _bpFilter;
		break;
	    case BAND_STOP:
		// FILTER PORTS
		_bsFilter.frequency.connect(_filterLag.output);
		_bsFilter.amplitude.connect(_ampLag.output);
		_bsFilter.Q.connect(_qLag.output);
		_currFilter = _bsFilter;
		break;
	    case PEAKING_EQ:
		// FILTER PORTS
		_peqFilter.frequency.connect(_filterLag.output);
		_peqFilter.amplitude.connect(_ampLag.output);
		_peqFilter.Q.connect(_qLag.output);
		_peqFilter.gain.connect(_pgainLag.output);
		_currFilter = _peqFilter;
		break;
	    case LOW_SHELF:
		// FILTER PORTS
		_lsFilter.frequency.connect(_filterLag.output);
		_lsFilter.amplitude.connect(_ampLag.output);
		_lsFilter.slope.connect(_qLag.output);
		_lsFilter.gain.connect(_pgainLag.output);
		_currFilter = _lsFilter;
		break;
	    case HIGH_SHELF:
		// FILTER PORTS
		_hsFilter.frequency.connect(_filterLag.output);
		_hsFilter.amplitude.connect(_ampLag.output);
		_hsFilter.slope.connect(_qLag.output);
		_hsFilter.gain.connect(_pgainLag.output);
		_currFilter = _hsFilter;
		break;
	}
	_type = type;
	// While the bank is on, the new filter must be started and spliced in at once; while it is
	// off, setState(true) does this later.
	if (isConnected()) {
	    resetFilter();
	}
    }

    /**
     * Each value reaches its lag only when it differs from the stored one. The fields start at 0,
     * so a first call with pgain 0.0 leaves the gain lag untouched.
     */
    public void setSettings(double freq, double glide, double q, double amp, double pgain) {
	// AVOID REPEATING IDENTICAL VALUES
	if (_f != freq) {
	    _filterLag.input.set(freq);
	    _f = freq;
	}
	if (glide != _glide) {
	    _filterLag.halfLife.set(glide);
	    _glide = glide;
	}
	if (amp != _amp) {
	    _ampLag.input.set(amp);
	    _amp = amp;
	}
	if (q != _q) {
	    _qLag.input.set(q);
	    _q = q;
	}
	if (pgain != _pgain) {
	    _pgainLag.input.set(pgain);
	    _pgain = pgain;
	}
    }

    @Override
    public void setState(boolean state) throws Exception {
	super.setState(state);
	if (state) {
	    // Units start before connectIO, so the signal is routed to a running filter. When turning
	    // off, the bypass is made before anything stops.
	    _currFilter.start();
	    _filterLag.start();
	    _ampLag.start();
	    _qLag.start();
	    _pgainLag.start();
	    connectIO();
	} else {
	    disconnectIO();
	    _currFilter.stop();
	    _filterLag.stop();
	    _ampLag.stop();
	    _qLag.stop();
	    _pgainLag.stop();
	}
    }

    public void connectIn() {
	getInput().connect(getEffectOutput());
    }

    public void connectOut() {
	_currFilter.input.connect(getOutput());
    }

    public void connectIO() {
	connectIn();
	connectOut();
    }

    /**
     * Returns the active filter's output, so connectIn routes whichever filter setFilter last
     * chose.
     */
    @Override
    public SynthOutput getEffectOutput() {
	return _currFilter.output;
    }

    /**
     * Restarts the current filter and reconnects both ends of the path to it.
     */
    private void resetFilter() {
	_currFilter.stop();
	_currFilter.start();
	connectIO();
    }
}
