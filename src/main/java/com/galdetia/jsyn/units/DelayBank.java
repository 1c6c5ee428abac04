/*
 * Wraps an SFDelay as an effect that can be switched on and off. The upstream output feeds a
 * BusWriter, whose bus drives the delay's bus input, and the delay's output feeds the downstream
 * input. Turning the bank off restores the direct bypass link. It then rebuilds the delay and
 * carries its settings over.
 */
package com.galdetia.jsyn.units;

import com.softsynth.jsyn.BusWriter;
import com.softsynth.jsyn.ExponentialLag;
import com.softsynth.jsyn.LinearLag;
import com.softsynth.jsyn.SynthInput;
import com.softsynth.jsyn.SynthOutput;

public class DelayBank extends SFEffectBank {

    private ExponentialLag _filterLag;
    private LinearLag _wetLag;
    private SFDelay _currDelay;
    private BusWriter _rbus;
    private double[] _maxTimes = {1, 2, 4, 8, 16};

    public DelayBank(SynthInput in, SynthOutput out) throws Exception {
	super(in, out);
	_rbus = new BusWriter();
	setEffectInput(_rbus.input);
	initDelay();
    }

    /**
     * On the first call there is nothing to copy, so SFDelay's defaults apply. Later calls
     * snapshot the times, feedbacks, gain and dry level. They delete the old circuit and replay
     * the snapshot onto a new one built from _maxTimes, then rewire the effect output and bus to
     * it.
     */
    public void initDelay() throws Exception {
	SFDelayDescriptor desc = null;
	if (_currDelay != null) {
	    desc = _currDelay.getDescriptor();
	    _currDelay.delete();
	}
	_currDelay = new SFDelay(_maxTimes);
	if (desc != null) {
	    _currDelay.setStateFromDescriptor(desc);
	}
	setEffectOutput(_currDelay.output);
	_rbus.busOutput.connect(_currDelay.busInput);
    }

    public void setDry(double dry) {
	_currDelay.setDryLevel(dry);
    }

    public void setTime(int which, double time) {
	_currDelay.setDelayTime(which, time);
    }

    public void setFeedback(int which, double feedback) {
	_currDelay.setFeedback(which, feedback);
    }

    public void setGain(double gain) {
	_currDelay.setGain(gain);
    }

    @Override
    public void setState(boolean state) throws Exception {
	super.setState(state);
	if (state) {
	    _currDelay.start();
	    _rbus.start();
	    connectIO();
	} else {
	    // The bypass is restored before the units stop, so the downstream input is fed directly
	    // while the delay is stopped and rebuilt.
	    disconnectIO();
	    _rbus.stop();
	    _currDelay.stop();
	    // free resources
	    initDelay();
	}
    }

    public void reset() throws Exception {
	setState(false);
	setState(true);
    }

    public void connectOut() {
	_rbus.input.connect(getOutput());
    }

    public void connectIn() {
	getInput().connect(getEffectOutput());
    }

    public void connectIO() {
	connectIn();
	connectOut();
    }

    public double[] getMaxTimes() {
	return _maxTimes;
    }
}
